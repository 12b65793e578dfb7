/*
 * Lists the POS menu items of the category chosen in Fragment_POSMenu and lets the user add one,
 * or open edit, branch, printer or remove actions for a tapped one. onResume calls makeRequest,
 * whose reply goes through createList into newList, is bound by MyListAdapter, and then gets a tap
 * handler from onitemclick, in that order. A tapped item's values are copied into the public
 * static posMenu* fields, which the pushed screens and removeMenuItem read. A posMenuId of "0"
 * marks a new item. After a removal the list is fetched again.
 */
package garvevio.growsafe.pos;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class Fragment_POSMenu_Categories extends BaseFragment {
    /**
     * Filled from the tapped row in onitemclick and read by Fragment_POSMenu_Details and
     * removeMenuItem; being static, they keep their values across instances until overwritten.
     */
    public static String posMenuId;
    public static String posMenuName;
    public static String posMenuPrice;
    public static String posMenuOpenPrice;
    public static String posMenuVat;
    public static String posMenuK1;
    public static String posMenuK2;
    public static String posMenuK3;
    public static String posMenuK4;
    public static String posMenuK5;
    View mainview;
    /**
     * Latest parsed server reply; createList reads it, so it must be assigned before that call.
     */
    public JSONArray jsonArray;
    /**
     * Backing list shared with MyListAdapter; tap positions index into it directly.
     */
    private List<Items_possetMenu> newList;
    ArrayAdapter<Items_possetMenu> adapter;
    SharedPreferences shared;

    /**
     * Stores the navigation depth under the argsInstance key; the pushes in this class pass mInt+1
     * for the next screen.
     */
    public static Fragment_POSMenu_Categories newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);

        Fragment_POSMenu_Categories fragment = new Fragment_POSMenu_Categories();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainview=inflater.inflate(R.layout.fragment_posmenu, container, false);
        // Each request below reads the session values "Database" and "Id" from this store as POST
        // parameters.
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);


        ((TextView) mainview.findViewById(R.id.pos_menuHead)).setText("Menu Items in "+Fragment_POSMenu.posMenuCatName);


        RelativeLayout add_btn = mainview.findViewById(R.id.posset_catgories_add);

        add_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Resetting to "0" makes the details screen open in create mode, with blank
                    // fields and the default button label.
                    posMenuId="0";
                mFragmentNavigation.pushFragment(Fragment_POSMenu_Details.newInstance(mInt+1));
            }
        });



        return mainview;
    }

    /**
     * Installs the row tap handler; makeRequest re-runs it after each successful load so it works
     * against the rebuilt newList.
     */
    private void onitemclick(){
        ListView listView = mainview.findViewById(R.id.categList);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                // The position matches newList because the adapter is backed by that same list.
                Items_possetMenu clickedObj = newList.get(position);

                posMenuId=clickedObj.getId();
                posMenuName=clickedObj.getName();
                posMenuPrice=clickedObj.getPrice();
                posMenuOpenPrice=clickedObj.getOpenprice();
                posMenuVat=clickedObj.getVat();
                posMenuK1=clickedObj.getK1();
                posMenuK2=clickedObj.getK2();
                posMenuK3=clickedObj.getK3();
                posMenuK4=clickedObj.getK4();
                posMenuK5=clickedObj.getK5();

                // The action dialog offers edit, branches, printers and remove; each button
                // dismisses it after acting.
                AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext());
                View mView = getActivity().getLayoutInflater().inflate(R.layout.dialog_pos_menu_edits, null);


                mBuilder.setView(mView);
                final AlertDialog dialog = mBuilder.create();
                ((TextView) mView.findViewById(R.id.heading)).setText("Select action for "+posMenuName);
                ((Button) mView.findViewById(R.id.pos_menu_edit)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFragmentNavigation.pushFragment(Fragment_POSMenu_Details.newInstance(mInt+1));
                        dialog.dismiss();
                    }
                });
                ((Button) mView.findViewById(R.id.pos_menu_hide)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFragmentNavigation.pushFragment(Fragment_POSMenu_Branches.newInstance(mInt+1));


                        dialog.dismiss();
                    }
                });

                ((Button) mView.findViewById(R.id.pos_menu_printer)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFragmentNavigation.pushFragment(Fragment_POSMenu_Printers.newInstance(mInt+1));


                        dialog.dismiss();
                    }
                });

                ((Button) mView.findViewById(R.id.pos_menu_remove)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removal needs a second confirmation; only "Yes" calls removeMenuItem,
                        // which sends the posMenuId set above.
                        AlertDialog.Builder confirmBuilder=new AlertDialog.Builder(getActivity());

                        confirmBuilder.setTitle("Alert");
                        confirmBuilder.setMessage("Are you sure you want to remove this item?");

                        confirmBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                removeMenuItem();
                                dialogInterface.dismiss();
                            }
                        });

                        confirmBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                        confirmBuilder.create().show();

                        // The action dialog closes at once, while the confirmation dialog stays up
                        // on its own.
                        dialog.dismiss();
                    }
                });

                dialog.show();


            }
        });

    }
    @Override
    public void onResume(){
        super.onResume();
        // newList is created before makeRequest because the response paths call clear on it.
        // posMenuId is reset so that a selection made before leaving the screen is not carried
        // back.
        newList = new ArrayList<>();
        newList.clear();
        posMenuId="0";
        makeRequest();
    }


    /**
     * Rebuilds newList from jsonArray. An entry missing any of the ten string keys throws
     * JSONException, is logged and skipped, so three entries with one bad gives two rows.
     */
    public void createList() {
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_possetMenu(jsonObject.getString("name"), jsonObject.getString("id"), jsonObject.getString("price"), jsonObject.getString("vat"), jsonObject.getString("openprice"), jsonObject.getString("k1"), jsonObject.getString("k2"), jsonObject.getString("k3"), jsonObject.getString("k4"), jsonObject.getString("k5")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * A new adapter is set on each load rather than notifying the old one.
     */
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView lstData = mainview.findViewById(R.id.categList);
            lstData.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void makeRequest() {

        // The list stays hidden and the loading panel shown until one of the response paths runs.
        mainview.findViewById(R.id.categList).setVisibility(View.GONE);
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url =MainActivity.serverURL+"v3/posMenuItems.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("posdebug", response);
                try {
                    mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    // Only the exact text "[]" counts as empty. Another empty array such as "[ ]"
                    // takes the else branch, parses to zero entries and shows an empty list.
                    if(response.equals("[]")){
                        Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                        newList.clear();

                        ListView lstData = mainview.findViewById(R.id.categList);
                        // Dropping the adapter clears rows left over from an earlier load.
                        lstData.setAdapter(null);
                        lstData.setVisibility(View.GONE);
                    }else{
                        mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                        try {
                            mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                            newList.clear();
                            // Order matters: parse, fill newList, bind the adapter, then attach
                            // the tap handler.
                            jsonArray = new JSONArray(response);
                            createList();
                            insertintoList();
                            onitemclick();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error or timeout only the loading panel is hidden; the list stays
                // hidden and no message is shown.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("database", shared.getString("Database",""));
                params.put("id", shared.getString("Id",""));
                // CatId is the category chosen on the parent screen.
                params.put("CatId",Fragment_POSMenu.posMenuCatId);
                return params;
            }
        };

        // 5000 ms timeout with 0 retries, so a slow server fails after a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }
    /**
     * Posts posMenuId to the remove endpoint. The reply is read as a JSON object whose status and
     * message are shown in an alert.
     */
    private void removeMenuItem() {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url =MainActivity.serverURL+"v3/posMenuRemove.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);

                    MainActivity.showAlert(getActivity(), jsonObject.getString("status"), jsonObject.getString("message"), "OK");

                    // Reloads the list after any parsed reply, whatever status it reports.
                    makeRequest();

                } catch (Exception e) {
                    // A reply that is not a JSON object, or lacks status or message, lands here:
                    // no alert is shown and the list is not reloaded.
                    e.printStackTrace();

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // the POST parameters:
                params.put("database", shared.getString("Database",""));
                params.put("id", shared.getString("Id",""));
                params.put("MenuId",posMenuId);
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Renders only the item name in each row, reading from newList so that positions agree with
     * the tap handler.
     */
    private class MyListAdapter extends ArrayAdapter<Items_possetMenu> {

        MyListAdapter() {
            super(getActivity(), R.layout.fragment_poscategories_items, newList);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            // Reuses convertView when one is given and inflates a new row only otherwise.
            if (itemView == null)
                itemView = getLayoutInflater().inflate(
                        R.layout.fragment_poscategories_items, parent, false);

            try {
                Items_possetMenu obj  = newList.get(position);
                TextView head=itemView.findViewById(R.id.pos_cat_head);
                head.setText(obj.getName());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return itemView;
        }
    }



}
