/*
 * Lists POS licences per branch. On view creation it posts the session's database and id to the
 * licence endpoint and shows each returned row's branch, licence, last sync and status. Every row
 * is parsed into two lists: newList backs the adapter, and anotherlist keeps the full set. This
 * lets the search filter match branch names against all rows and publish the matches back into the
 * adapter. An empty "[]" reply clears both lists, detaches the adapter and shows a toast.
 */
package garvevio.growsafe.pos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_POSLicense extends BaseFragment {
    View mainview;
    /**
     * Rows currently shown. The filter replaces this reference with its results.
     */
    private List<Items_mis_first> newList = new ArrayList<Items_mis_first>();
    /**
     * Full copy of the last reply. The filter searches it and never narrows it.
     */
    private List<Items_mis_first> anotherlist = new ArrayList<Items_mis_first>();
    ArrayAdapter<Items_mis_first> adapter;
    SharedPreferences session;

    /**
     * The instance number goes into the arguments bundle, which survives fragment re-creation.
     */
    public static Fragment_POSLicense newInstance(int instanceNum) {
        Bundle b = new Bundle();
        b.putInt("garvevio.growsafe.argsInstance", instanceNum);
        Fragment_POSLicense newObj = new Fragment_POSLicense();
        newObj.setArguments(b);
        return newObj;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_pos_license, container, false);
        // Set before makeRequest, which reads it in its request params.
        session = getContext().getSharedPreferences("session", 0);
        makeRequest();
        return mainview;
    }

    public JSONArray jsonArray;
    /**
     * Adds a separate object to each list for every row, so changes to the shown list do not touch
     * the full copy. A row missing any of the four keys is skipped in both lists.
     */
    public void createList(){
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json_data = jsonArray.getJSONObject(i);
                newList.add(new Items_mis_first(json_data.getString("Branch"),json_data.getString("License"),
                        json_data.getString("LastSync"), json_data.getString("Status")));
                anotherlist.add(new Items_mis_first(json_data.getString("Branch"),json_data.getString("License"),
                        json_data.getString("LastSync"), json_data.getString("Status")));
            }catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a fresh adapter over newList each time a reply is parsed.
     */
    private void insertintoList(){
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.mis_lv);
            list.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyListAdapter extends ArrayAdapter<Items_mis_first> {
        private searchFilter filter;
        MyListAdapter() {
            super(getActivity(), R.layout.items_pos_license, newList);
        }
        /**
         * Creates the filter on first request and reuses that instance afterwards.
         */
        public Filter getFilter() {
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        @Override
        public @NonNull
        View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_pos_license, parent, false);
            }
            try {
                // Reads from the newList field, which points at the filtered results after a
                // filter pass.
                final Items_mis_first currentitem = newList.get(position);
                TextView branch = itemView.findViewById(R.id.licence_name);
                branch.setText(currentitem.getBranch());

                TextView license = itemView.findViewById(R.id.licence_license);
                license.setText(currentitem.getLicense());

                TextView lastsync = itemView.findViewById(R.id.licence_lastsync);
                lastsync.setText(currentitem.getLastSync());

                TextView active = itemView.findViewById(R.id.licence_active);
                active.setText(currentitem.getStatus());

            }catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercases the query, so matching is a case-insensitive substring test on the
                // branch name only. For example, "nor" matches "North Store".
                constraint = constraint.toString().toLowerCase();
                FilterResults filteredResults = new FilterResults();
                // An empty query returns anotherlist itself, restoring every row.
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_mis_first> filteredItems = new ArrayList<Items_mis_first>();
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_mis_first item = anotherlist.get(i);
                        if (item.getBranch().toLowerCase().contains(constraint))
                            filteredItems.add(item);
                    }
                    filteredResults.count = filteredItems.size();
                    filteredResults.values = filteredItems;

                } else {
                    synchronized (this) {
                        filteredResults.values = anotherlist;
                        filteredResults.count = anotherlist.size();
                    }
                }
                return filteredResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Points newList at the results, then empties the adapter's own list and refills
                // it with each result before telling the view to redraw.
                newList = (ArrayList<Items_mis_first>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holder for one licence row; all four values are kept as the strings the server sent.
     */
    class Items_mis_first {
        private String Branch;
        private String License;
        private String LastSync;
        private String Status;

        Items_mis_first(String Branch, String License, String LastSync, String Status){
            this.Branch = Branch;
            this.License = License;
            this.LastSync = LastSync;
            this.Status = Status;
        }
        public String getBranch(){
            return this.Branch;
        }
        public String getLicense(){
            return this.License;
        }
        public String getLastSync(){
            return this.LastSync;
        }
        public String getStatus(){
            return this.Status;
        }
    }

    /**
     * Shows the spinner, posts the session's database and id (defaulting to "0"), and sends the
     * reply to the empty or the populated case.
     */
    private void makeRequest(){
        Log.d("devlicne", "ayaa");
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url =MainActivity.serverURL+"v3/posLicense.php";
        RequestQueue queue = MainActivity.requestQueue(getContext());
        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns when the fragment is detached, so the view and context calls below are
                // skipped.
                if (getContext() == null) return;
                Log.d("devlicne",response);
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // Only the exact text "[]" counts as empty. Removing the adapter ensures no rows
                // from an earlier reply stay on screen.
                if(response.equals("[]")){
                    Toast.makeText(getContext(), "No matching data found.",
                            Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ListView list = mainview.findViewById(R.id.mis_lv);
                    list.setAdapter(null);
                }else{
                    try {
                        // A reply that is not a JSON array is only printed, leaving the list as it
                        // was.
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        onitemclick();
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only hide the spinner and log; the list keeps whatever it showed.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
                }
            }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                return params;
            }
        };
        int socketTimeout = 5000;
        // 5000 ms timeout, no retries, backoff multiplier 1.0.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);
        sr.setRetryPolicy(policy);
        queue.add(sr);
    }

    private void onitemclick(){

    }
}
