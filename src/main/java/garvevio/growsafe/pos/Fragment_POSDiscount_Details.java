/*
 * Edits one POS discount. When Fragment_POSDiscount.posDisId holds an id other than "" or "0", the
 * name and percent fields are prefilled and the button reads Update; otherwise a new discount is
 * entered. On view creation it asks the server for the discount's branch rows and shows each one
 * as a named switch, and toggling a switch posts that branch's visibility at once through
 * updateBranch. The save button checks both fields, then posts them with an update flag based on
 * the same posDisId test. The screen closes only when Fragment_POSSettings.saved accepts the
 * reply. Every request reads Database and Id from the "session" preferences, so shared must be set
 * before any of them runs.
 */
package garvevio.growsafe.pos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class Fragment_POSDiscount_Details extends BaseFragment {
    View mainview;
    /**
     * Stays null until the branch list arrives. It is also handed to
     * Fragment_POSSettings.branchNotUpdated when a visibility post fails.
     */
    ArrayAdapter<Items_POS_Branches> adapter;
    SharedPreferences shared;
    /**
     * Backing list of the adapter. createList refills this same instance, so the adapter and the
     * switch listeners read the rows the server last returned.
     */
    private List<Items_POS_Branches> newList = new ArrayList<Items_POS_Branches>();

    /**
     * The instance number is stored in the arguments bundle, which Android keeps when the fragment
     * is re-created.
     */
    public static Fragment_POSDiscount_Details newInstance(int instanceNum) {
        Bundle b = new Bundle();
        b.putInt("garvevio.growsafe.argsInstance", instanceNum);
        Fragment_POSDiscount_Details newObj = new Fragment_POSDiscount_Details();
        newObj.setArguments(b);
        return newObj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_posdiscounts_details, container, false);
        // Must be assigned before bringBranches, because its request params read it.
        shared = getContext().getSharedPreferences("session", 0);

        // An empty id or "0" marks a discount that has not been saved yet, so only a stored
        // discount gets its name and percent copied in.
        if(!Fragment_POSDiscount.posDisId.equals("") && !Fragment_POSDiscount.posDisId.equals("0")){
            EditText name = mainview.findViewById(R.id.posEditName);
            name.setText(Fragment_POSDiscount.posDisName);

            EditText percent = mainview.findViewById(R.id.posEditPercent);
            percent.setText(Fragment_POSDiscount.posDisPercent);
        }

        // Runs for new discounts too, sending posDisId as it is, for example "0".
        bringBranches();



        Button saveCatButton = mainview.findViewById(R.id.savePosCatButton);

        if(!Fragment_POSDiscount.posDisId.equals("") && !Fragment_POSDiscount.posDisId.equals("0")){
            saveCatButton.setText("Update");
        }
        saveCatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText name = mainview.findViewById(R.id.posEditName);
                EditText percent = mainview.findViewById(R.id.posEditPercent);

                // Name is checked before percent, so at most one alert shows per tap. A field of
                // only spaces counts as empty, but the untrimmed text is what gets sent.
                if(name.getText().toString().trim().length() > 0){
                    if(percent.getText().toString().trim().length() > 0){
                        saveDiscount(name.getText().toString(), percent.getText().toString());
                    }else{
                        MainActivity.showAlert(getActivity(),"Alert","Percent cannot be empty", "OK");
                    }
                }else{
                    MainActivity.showAlert(getActivity(),"Alert","User name cannot be empty", "OK");
                }
            }
        });

        return mainview;
    }

    /***** Bring branches for this discount *******/
    public JSONArray jsonArray;
    /**
     * Shows the branch spinner and posts the database, user id and discount id. Any reply other
     * than the exact text "[]" is parsed and bound to the list; an empty reply leaves the list
     * unbound. Parse failures are only printed, after the spinner has been hidden.
     */
    private void bringBranches(){
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3/posDiscountBranches.php";
        RequestQueue queue = MainActivity.requestQueue(getContext());
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);

                    if(!response.equals("[]")){
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("DiscountId", Fragment_POSDiscount.posDisId);
                return params;
            }
        };
        int socketTimeout = 5000;
        // 5000 ms timeout with zero retries, so the request is tried once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }
    /**
     * Rebuilds newList from jsonArray. An element missing name, id or visible is skipped with its
     * exception printed, and the rest are still added.
     */
    public void createList(){
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json_data = jsonArray.getJSONObject(i);
                newList.add(new Items_POS_Branches(json_data.getString("name"),json_data.getString("id"),
                        json_data.getString("visible")));
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Creates a new adapter on each load instead of notifying the old one.
     */
    private void insertintoList(){
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.branchesList);
            list.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
    private class MyListAdapter extends ArrayAdapter<Items_POS_Branches> {
        MyListAdapter() {
            super(getActivity(), R.layout.items_pos_branches, newList);
        }
        /**
         * Reuses convertView when one is given. The row's switch then gets a fresh listener bound
         * to the item at this position.
         */
        @Override
        public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_pos_branches, parent, false);
            }
            try {
                final Items_POS_Branches currentitem = newList.get(position);

                TextView branchname = itemView.findViewById(R.id.ua_username);
                final Switch mySwitch = itemView.findViewById(R.id.ua_switch);
                // a recycled row still carries the previous item's listener
                mySwitch.setOnCheckedChangeListener(null);

                // Only the exact string "1" turns the switch on; any other value shows it off.
                if (currentitem.getActive().equals("1")) {
                    mySwitch.setChecked(true);
                } else {
                    mySwitch.setChecked(false);
                }

                branchname.setText(currentitem.getName());

                // Set after setChecked, so restoring the state above does not post an update.
                mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String checkedStr = "0";
                        if (isChecked) {
                            checkedStr = "1";
                        }

                        // A branch id of "0" has no stored row to update, so the toggle is refused
                        // and the switch is forced back off.
                        if(currentitem.getId().equals("0")){
                            MainActivity.showAlert(
                                    getActivity(),
                                    "Alert",
                                    "Discount is not yet saved, please save before changing branch visibility",
                                    "OK");
                            mySwitch.setChecked(false);
                        }else{
                            // The item changes before the post, so a recycled row redraws with the
                            // new state. updateBranch receives the same id and value for its error
                            // path.
                            currentitem.setActive(checkedStr);
                            updateBranch(currentitem.getId(), checkedStr);
                        }
                    }
                });
            }catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }


    /***** Update branch visibility of this discount *******/
    private void updateBranch(final String id, final String visible){
        // Posts the visibility to a general endpoint, naming the assigndiscount table and its
        // visible column. The reply body is ignored.
        String url = MainActivity.serverURL+"v3/posUpdateBranches.php";
        RequestQueue queue = MainActivity.requestQueue(getContext());
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Stops if the fragment is no longer attached, because the calls below need its
                // activity and view.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
                // Hands the failed id and value, together with the list and adapter, to
                // Fragment_POSSettings.branchNotUpdated.
                Fragment_POSSettings.branchNotUpdated(getActivity(), newList, adapter, id, visible);
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("TableId", id);
                params.put("Visibility", visible);
                params.put("TableName", "assigndiscount");
                params.put("VisibleColumn", "visible");
                return params;
            }
        };
        int socketTimeout = 5000;
        // Same single-attempt policy as the branch load: 5000 ms, no retries.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    /***** Save or update discount *******/
    private void saveDiscount(final String Name, final String percents){
        // Reuses the branch list's spinner while the save is in flight.
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3/posDiscountsCreate.php";
        RequestQueue queue = MainActivity.requestQueue(getContext());
        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                // Fragment_POSSettings.saved decides from the reply whether the save went through.
                // When it returns false, the screen stays open.
                if (!Fragment_POSSettings.saved(getActivity(), response)) return;
                MainActivity.showAlert(getActivity(),"Success","Discount updated","Done");
                // Leaves the detail screen after a successful save.
                mFragmentNavigation.popFragment();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed save only hides the spinner and logs, leaving the entered values in
                // place.
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("Name", Name);
                params.put("Percent", percents);
                params.put("catId", Fragment_POSDiscount.posDisId);
                // update is "1" for a stored discount and "0" for a new one; catId carries
                // posDisId in both cases.
                if(!Fragment_POSDiscount.posDisId.equals("") && !Fragment_POSDiscount.posDisId.equals("0")){
                    params.put("update", "1");
                }else{
                    params.put("update", "0");
                }
                return params;
            }
        };
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }
}
