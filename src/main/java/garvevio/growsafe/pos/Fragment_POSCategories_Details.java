/*
 * Shows the form for creating or editing one POS category, plus a list of branches that each have
 * a switch for whether the category is visible there. The category being edited comes from the
 * static Fragment_POSCategories.posCatId and posCatName, which are read on view creation and again
 * in every request; an id of "" or "0" means a new category. onCreateView prefills the name and
 * starts bringBranches, whose JSON reply fills newList through createList and is bound to
 * MyListAdapter by insertintoList. Toggling a row switch calls updateBranch at once, while the
 * Save button sends the name through saveCategory and pops back on success.
 */
package garvevio.growsafe.pos;

import android.content.Context;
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

public class Fragment_POSCategories_Details extends BaseFragment {
    View mainview;
    SharedPreferences shared;
    /**
     * Backing list shared by reference with MyListAdapter, so createList's clear and refill change
     * what the adapter shows; updateBranch's error path also passes it to
     * Fragment_POSSettings.branchNotUpdated.
     */
    private List<Items_POS_Branches> newList = new ArrayList<>();
    ArrayAdapter<Items_POS_Branches> adapter;
    /**
     * Stores i under the argsInstance key in the arguments bundle; the category itself is not
     * passed here but through Fragment_POSCategories' static fields.
     */
    public static Fragment_POSCategories_Details newInstance(int i) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", i);
        Fragment_POSCategories_Details fragment = new Fragment_POSCategories_Details();
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Last parsed branch reply; createList reads it, so it must be assigned before that call.
     */
    public JSONArray jsonArray;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_poscategories_details, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        // Only an existing category (id neither empty nor "0") has a name to prefill; a new one
        // leaves the field blank.
        if(!Fragment_POSCategories.posCatId.equals("") && !Fragment_POSCategories.posCatId.equals("0")){
            EditText catname=mainview.findViewById(R.id.posEditCatName);
            catname.setText(Fragment_POSCategories.posCatName);
        }
        bringBranches();
        Button save = mainview.findViewById(R.id.savePosCatButton);
        // The same existing-category test switches the button label; saveCategory repeats it to
        // send update as 1 or 0.
        if(!Fragment_POSCategories.posCatId.equals("") && !Fragment_POSCategories.posCatId.equals("0")){
            save.setText("Update");
        }
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText catname=mainview.findViewById(R.id.posEditCatName);
                // Whitespace-only names are rejected, but the untrimmed text is what gets sent.
                if(catname.getText().toString().trim().length()>0) {
                    saveCategory(catname.getText().toString());
                }else{
                    MainActivity.showAlert(getActivity(),"Alert","Category name cannot be empty","OK");
                }
            }
        });
        return mainview;
    }

    private void bringBranches(){
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        // Posts database, user id and CatId, and fills the branch list from the JSON array in the
        // reply.
        String URL =  MainActivity.serverURL +"v3/posCategoriesBranches.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try{
                    mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                    // An empty array "[]" leaves newList untouched and sets no adapter, so the
                    // list stays empty; a reply that is not JSON throws and is only printed by the
                    // catch.
                    if(!response.equals("[]")){
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("CatId", Fragment_POSCategories.posCatId);
                return params;
            }
        };
        // 5000 ms timeout and 0 retries, so a slow or failed request goes straight to the error
        // listener instead of being sent again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    //create our list
    public void createList(){
        // Clearing first keeps a reload from appending duplicates; an object missing name, id or
        // visible is skipped with a stack trace while the rest are still added.
        newList.clear();
        for(int i = 0; i<jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                newList.add(new Items_POS_Branches(object.getString("name"),object.getString("id"),object.getString("visible")) );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    //we create our ListView or custom row adapter
    private void insertintoList(){
        try{
            // A new adapter is built for each load over the same newList and replaces the previous
            // one on the ListView.
            adapter = new MyListAdapter();
            ListView listView = mainview.findViewById(R.id.branchesList);
            listView.setAdapter(adapter);
        }catch(Exception e){e.printStackTrace();}
    }

    private class MyListAdapter extends ArrayAdapter<Items_POS_Branches> {

        MyListAdapter() {
            super(Fragment_POSCategories_Details.this.getActivity(), R.layout.items_pos_branches, newList);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are reused when convertView is not null, so every view state below is set again
            // for each position.
            View itemView = convertView;
            if(itemView==null)
                itemView = getLayoutInflater().inflate(R.layout.items_pos_branches, parent, false);
            try{
                final Items_POS_Branches currentitem = newList.get(position);
                TextView name =  itemView.findViewById(R.id.ua_username);
                final Switch mySwitch= itemView.findViewById(R.id.ua_switch);
                // a recycled row still carries the previous item's listener
                mySwitch.setOnCheckedChangeListener(null);
                // Any active value other than "1" shows as off; the state is set while no listener
                // is attached, so binding a row sends no update.
                if(currentitem.getActive().equals("1")){
                    mySwitch.setChecked(true);
                } else{
                    mySwitch.setChecked(false);
                }
                name.setText(currentitem.getName());
                mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String isactive = isChecked ? "1" : "0";
                        // A branch row whose id is "0" has nothing saved to update, so the switch
                        // is forced back off; for example, switching on such a row shows the alert
                        // and sends no request.
                        if(currentitem.getId().equals("0")) {
                            MainActivity.showAlert(getActivity(),"Alert","Category is not yet saved, please save before changing branch visibility","OK");
                            mySwitch.setChecked(false);
                        }else{
                            // The item is changed before the request so a rebound row shows the
                            // new state; on failure updateBranch hands the same branch and visible
                            // values to branchNotUpdated.
                            currentitem.setActive(isactive);
                            updateBranch(currentitem.getId(),isactive);
                        }
                    }
                });
            }catch(Exception e){e.printStackTrace();}
            return itemView;
        }
    }

    /**
     * Posts one branch row's visibility as a table update: TableName assigncategory, column
     * visible, value "1" or "0". A successful reply is ignored, and only the error path acts.
     */
    private void updateBranch(String branch, String visible){
        String URL =  MainActivity.serverURL +"v3/posUpdateBranches.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley can call back after the fragment has left its activity; returning then
                // avoids touching a detached view with a null activity.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
                Fragment_POSSettings.branchNotUpdated(getActivity(), newList, adapter, branch, visible);
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("TableId", branch);
                params.put("Visibility", visible);
                params.put("TableName", "assigncategory");
                params.put("VisibleColumn", "visible");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Sends the name and the current posCatId, and the update flag tells create from edit:
     * posCatId "12" sends update=1, while "0" or "" sends update=0.
     */
    private void saveCategory(final String CatName){
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        String URL =  MainActivity.serverURL +"v3/posCategoriesCreate.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                // Fragment_POSSettings.saved decides from the reply whether to go on; when it
                // returns false, the screen stays open without the success alert.
                if (!Fragment_POSSettings.saved(getActivity(), response)) return;
                MainActivity.showAlert(getActivity(),"Success","Category updated","Done");
                // Returns to the previous screen only after a save has been accepted.
                mFragmentNavigation.popFragment();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the loader is hidden and the form stays filled, so Save can be
                // pressed again.
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("CatName", CatName);
                params.put("catId", Fragment_POSCategories.posCatId);
                if(!Fragment_POSCategories.posCatId.equals("") && !Fragment_POSCategories.posCatId.equals("0")) {
                    params.put("update", "1");
                }else{
                    params.put("update", "0");
                }
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
