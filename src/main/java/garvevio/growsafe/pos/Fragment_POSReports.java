/*
 * Shows the POS report menu. Once per fragment instance it posts the session's database and id to
 * the branch endpoint and parses the returned JSON array into branch items. It then enables the
 * three report buttons and wires each to a branch-picker dialog. Picking a branch stores its id
 * and name in public static fields and pushes the DSR1, Categ1 or Menu1 report fragment; the
 * category screen reads these fields instead of receiving arguments. Every onCreateView resets all
 * the static selection fields, and a failed request sets doReload so that the next view creation
 * retries.
 */
package garvevio.growsafe.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.BaseFragment;
import garvevio.growsafe.MainActivity;
import garvevio.growsafe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_POSReports extends BaseFragment{

    /**
     * Inflated only once and then reused by later onCreateView calls, so the click listeners set
     * after the branch response stay attached when the fragment's view is recreated.
     */
    View mainview;
    SharedPreferences shared;
    /**
     * Selection shared across the report screens through static state. The branch fields are set
     * here when a dialog row is picked, and the category fields by the category screen. Here
     * month, year and date are only reset to empty strings.
     */
    public static String  posCatBranchId, posCatBranchName, posCatCatId,
                            posCatCatName ,posCatMonth, posCatYear, posCatDate ;

    ArrayAdapter<Branches_Items> adapter;

    /**
     * Backs each dialog's adapter directly, with no filtering, so a tapped row position is also
     * the index into this list.
     */
    private List<Branches_Items> branches = new ArrayList<>();
    JSONArray branchesArray;
    /**
     * True after onCreate and false once the branch request has been queued. It becomes true again
     * if that request fails, so only the first view creation, or one following an error, fetches
     * branches.
     */
    Boolean doReload;

    /**
     * Puts the instance number into the fragment's arguments; the report buttons pass mInt + 1 to
     * the next screen's factory in the same way.
     */
    public static Fragment_POSReports newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSReports fragment = new Fragment_POSReports();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload =  true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mainview == null) {
            mainview = inflater.inflate(R.layout.fragment_posreport, container, false);
        }
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        // Clears the selection each time the view is created, including on returning to this menu,
        // so an earlier branch or category choice does not carry over. Ids go back to "0" and
        // names and dates to empty strings.
        posCatBranchId = "0";       posCatBranchName = "";                  posCatCatId = "0";
        posCatCatName = "";         posCatMonth = "";                       posCatYear = "";
        posCatDate = "";

        // The flag is cleared right after the asynchronous request is queued, not after it
        // succeeds; only the error listener sets it again.
        if(doReload){
            getBranches();
            doReload = false;

        }

        return mainview;
    }

    /**
     * Rebuilds branches from branchesArray in response order, and clearing first means a repeated
     * response replaces entries rather than appending them. An element lacking branchId or
     * branchName throws JSONException and is skipped, so dialog positions then follow only the
     * parsed entries.
     */
    public void createList(){
        branches.clear();
        for (int i = 0; i < branchesArray.length(); i++){
            try {
                JSONObject obj = branchesArray.getJSONObject(i);
                branches.add(new Branches_Items(
                        obj.getString("branchId"),
                        obj.getString("branchName")
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }




    /**
     * Posts to the branch endpoint. On success the response drives createList, enableButtons and
     * the button listeners in that order, so the listeners are attached only after branches is
     * filled.
     */
    void getBranches() {
        String URL = MainActivity.serverURL + "v3/posReportBranches.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON array throws here and jumps to the catch, leaving
                    // the buttons without these listeners; doReload stays false in that case.
                    branchesArray = new JSONArray(response);
                    createList();
                    enableButtons();



                    // Each report button asks for a branch first, then opens its report
                    final RelativeLayout dsr_report = mainview.findViewById(R.id.posre_dsr);
                    dsr_report.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The three button handlers are identical apart from the fragment they
                            // push, and each builds a fresh dialog from dialog_branches on every
                            // tap.
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_branches, null);
                            builder.setView(dialogView);

                            final AlertDialog dialog = builder.create();
                            // Not cancelable, so back or an outside tap does not close it; only
                            // the close icon or picking a row dismisses it.
                            dialog.setCancelable(false);

                            final ImageView close = dialogView.findViewById(R.id.closeDialog);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });


                            dialog.show();
                            // A new adapter over the same branches list is created for each dialog
                            // and overwrites the field, which therefore refers to the most recent
                            // dialog's adapter.
                            adapter = new ListAdapter();
                            final ListView branchList = dialogView.findViewById(R.id.mi_ListView);
                            branchList.setAdapter(adapter);

                            branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    dialog.dismiss();

                                    // The row position indexes branches directly because the
                                    // adapter shows that list unfiltered and in order.
                                    posCatBranchId = branches.get(i).getBranchId();
                                    posCatBranchName = branches.get(i).getBranchName();

                                    // The static branch fields are set before this push so the new
                                    // screen can read them when it is created; the instance number
                                    // grows by one level.
                                    mFragmentNavigation.pushFragment(Fragment_POSReportsDSR1.newInstance(mInt + 1));
                                }
                            });

                        }
                    });

                    final RelativeLayout categ_re = mainview.findViewById(R.id.posre_categ);
                    categ_re.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_branches, null);
                            builder.setView(dialogView);

                            final AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);

                            final ImageView close = dialogView.findViewById(R.id.closeDialog);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });


                            dialog.show();
                            adapter = new ListAdapter();
                            final ListView branchList = dialogView.findViewById(R.id.mi_ListView);
                            branchList.setAdapter(adapter);

                            branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    dialog.dismiss();

                                    posCatBranchId = branches.get(i).getBranchId();
                                    posCatBranchName = branches.get(i).getBranchName();

                                    // Same flow as the DSR button, but opens the category report,
                                    // which reads posCatBranchId for its request and
                                    // posCatBranchName for its header.
                                    mFragmentNavigation.pushFragment(Fragment_POSReportsCateg1.newInstance(mInt + 1));
                                }
                            });

                        }
                    });

                    final RelativeLayout item_cr = mainview.findViewById(R.id.posre_item);
                    item_cr.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_branches, null);
                            builder.setView(dialogView);

                            final AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);

                            final ImageView close = dialogView.findViewById(R.id.closeDialog);
                            close.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    dialog.dismiss();
                                }
                            });


                            dialog.show();
                            adapter = new ListAdapter();
                            final ListView branchList = dialogView.findViewById(R.id.mi_ListView);
                            branchList.setAdapter(adapter);

                            branchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                                    dialog.dismiss();

                                    posCatBranchId = branches.get(i).getBranchId();
                                    posCatBranchName = branches.get(i).getBranchName();

                                    // Same flow again, ending on the Menu1 report screen.
                                    mFragmentNavigation.pushFragment(Fragment_POSReportsMenu1.newInstance(mInt + 1));
                                }
                            });
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
                // Re-arms the fetch so the next onCreateView sends the branch request again.
                doReload = true;
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the request body; an absent Database or Id is sent as ""
                // or "0".
                SharedPreferences prefs = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);

                Map<String, String> params = new HashMap<String, String>();
                params.put("database", prefs.getString("Database", ""));
                params.put("id",  prefs.getString("Id", "0"));

                return params;
            }
        };
        // 5000 ms timeout with zero retries, so a slow server goes once into the error listener
        // rather than being posted again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Makes the three report buttons clickable and fully opaque once branches have loaded.
     */
    void enableButtons() {
        RelativeLayout dsr = mainview.findViewById(R.id.posre_dsr);
        dsr.setClickable(true);
        dsr.setAlpha(1);

        RelativeLayout item = mainview.findViewById(R.id.posre_item);
        item.setClickable(true);
        item.setAlpha(1);

        RelativeLayout categ = mainview.findViewById(R.id.posre_categ);
        categ.setClickable(true);
        categ.setAlpha(1);
    }

    /**
     * Renders each branch as a named panel. It is constructed over branches itself, so clearing or
     * refilling that list changes what the adapter shows.
     */
    private class ListAdapter extends ArrayAdapter<Branches_Items> {
        ListAdapter() {
            super(getActivity(), R.layout.items_posbranches_dash, branches);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Reuses a recycled row when one is given; the background is set on both paths below,
            // so a reused row does not keep the previous branch's colour.
            if (view == null) view = getLayoutInflater().inflate(R.layout.items_posbranches_dash, parent, false);
            Branches_Items branch = branches.get(position);

              ((TextView)view.findViewById(R.id.posbranchname)).setText(branch.getBranchName());

              // The entry with id "-1" gets a green panel, all others blue
              if(branch.getBranchId().equals("-1")){
                  view.findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.greenpanel_gradient);
              }else{
                  view.findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.bluepanel_gradient);
              }
            return view;
        }
    }
}
