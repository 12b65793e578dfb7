/*
 * Lists the branches for the menu id held in Fragment_POSMenu_Categories.posMenuId, each with a
 * switch for its visibility. onCreateView calls bringBranches once, which POSTs the session values
 * and menu id to posMenuBranches.php; a non-empty reply is parsed into newList by createList and
 * bound through MyListAdapter. Flipping a switch sets the item's flag locally, then updateBranch
 * POSTs the branch id, new value and table and column names to posUpdateBranches.php. A success
 * reply is ignored, while a failure hands the list, adapter, id and value to
 * Fragment_POSSettings.branchNotUpdated.
 */
package garvevio.growsafe.pos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.BaseFragment;
import garvevio.growsafe.MainActivity;
import garvevio.growsafe.R;
import garvevio.growsafe.listviewitems.Items_POS_Branches;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_POSMenu_Branches extends BaseFragment {
    public JSONArray jsonArray;
    ArrayAdapter<Items_POS_Branches> adapter;
    /**
     * Allocated once and cleared on each parse, so the adapter and the callbacks all share this
     * same list instance.
     */
    private List<Items_POS_Branches> newList = new ArrayList<>();
    View mainview;
    SharedPreferences shared;

    public static Fragment_POSMenu_Branches newInstance(int instanceNumber) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instanceNumber);
        Fragment_POSMenu_Branches fragment = new Fragment_POSMenu_Branches();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainview = inflater.inflate(R.layout.fragment_posmenu_branches, container, false);
        shared =getContext().getSharedPreferences("session", 0);
        // Branches are fetched only when the view is created, not on resume.
        bringBranches();

        return mainview;
    }

    private void bringBranches() {
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        String urlJsonObj = MainActivity.serverURL + "v3/posMenuBranches.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlJsonObj, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                    // A "[]" reply sets no adapter, so the list stays blank with only the spinner
                    // hidden.
                    if (!response.equals("[]")) {
                        // Invalid JSON throws here, and the outer catch only logs it.
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                // Read from the static field at send time, so the categories screen must set it
                // before this request is queued.
                params.put("MenuId",Fragment_POSMenu_Categories.posMenuId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Each object needs "name", "id" and "visible" as strings; an object missing any of them is
     * logged and skipped.
     */
    public void createList() {
        newList.clear();
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_POS_Branches(jsonObject.getString("name"), jsonObject.getString("id"),
                        jsonObject.getString("visible")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.branchesList);
            list.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * id is the branch id and vis is "1" or "0". The item's flag has already changed before the
     * call, so the error path gets both values along with the list and adapter.
     */
    private void updateBranch(String id,String vis){
        String urlJsonObj = MainActivity.serverURL + "v3/posUpdateBranches.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlJsonObj, new Response.Listener<String>() {
                // The server's reply is not checked; any success response is treated as done.
                @Override
                public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // If the fragment is no longer attached when the error arrives, it returns
                        // before touching views or the activity.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                        Fragment_POSSettings.branchNotUpdated(getActivity(), newList, adapter, id, vis);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("TableId", id);
                params.put("Visibility", vis);
                // The table and column names travel as parameters, so the server script is told
                // what to update.
                params.put("TableName", "assignproduct");
                params.put("VisibleColumn", "visible");
                return params;
            }
        };
        // A single 5000 ms attempt with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private class MyListAdapter extends ArrayAdapter<Items_POS_Branches> {

        public MyListAdapter() {
            super(getActivity(), R.layout.items_pos_branches, newList);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            View itemView = view;
            if (view == null)
                itemView = getLayoutInflater().inflate(R.layout.items_pos_branches, parent, false);
            try {
                final Items_POS_Branches currentitem = newList.get(position);
                TextView name = itemView.findViewById(R.id.ua_username);
                final Switch mySwitch = itemView.findViewById(R.id.ua_switch);

                // a recycled row still carries the listener of its previous item
                mySwitch.setOnCheckedChangeListener(null);
                // Only "1" shows as on; any other value, including an empty string, shows as off.
                if(currentitem.getActive().equals("1")){
                    mySwitch.setChecked(true);
                }else{
                    mySwitch.setChecked(false);
                }

                name.setText(currentitem.getName());
                // The listener is set after setChecked, so setting the row's initial state does
                // not send an update.
                mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
                        String newVal = "0";
                        if (isChecked) {
                            newVal = "1";
                        }
                        // A branch whose id is "0" is never sent to the server: an alert is shown,
                        // the switch is turned back off and the item's flag is left unchanged.
                        if (currentitem.getId().equals("0")) {
                            MainActivity.showAlert(getActivity(), "Alert", "Payment is not yet saved, please save before changing branch visibility", "OK");
                            mySwitch.setChecked(false);
                        }
                        else{
                            // The local flag is updated first, so a row scrolled away and back
                            // shows the new state without waiting for the server.
                            currentitem.setActive(newVal);
                            updateBranch(currentitem.getId(),newVal);
                        }
                    }
                });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return itemView;
        }
    }
}
