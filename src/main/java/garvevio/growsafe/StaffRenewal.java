/*
 * Shows a searchable list of staff records fetched from a server and opens a details screen for
 * the tapped record. Each time the screen resumes, makeRequest sends the stored session values by
 * POST. The JSON array reply is copied by createList into two lists, the shown list and a full
 * copy, and then attached to the ListView by insertintoList. Typing in the search box runs the
 * adapter's filter against the full copy and replaces the shown rows. A tap stores the row's id in
 * the static staffId_activity and starts StaffRenewalDetails, which reads that field.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import garvevio.growsafe.listviewitems.Items_HumanRecource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StaffRenewal extends AppCompatActivity {

    /**
     * Shared with StaffRenewalDetails through the class rather than an Intent extra; it holds the
     * id text of the last tapped row, or "0" after onCreate.
     */
    public static String staffId_activity;
    /**
     * Parsed server reply; createList reads it, so it must be assigned before createList runs.
     */
    public JSONArray jsonArray;
    /**
     * newList backs what the adapter shows and is replaced by search results; anotherlist is the
     * unfiltered copy that every search reads from.
     */
    private List<Items_HumanRecource> newList,anotherlist;
    /**
     * Stays null until the first non-empty reply reaches insertintoList.
     */
    ArrayAdapter<Items_HumanRecource> adapter;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_renewal);

        // Resets the selection, so a details screen opened without a tap requests staff id "0".
        staffId_activity = "0";

        // SharedPreferences
        shared = getSharedPreferences("session", MODE_PRIVATE);

        // Search Box
        EditText searchbar = findViewById(R.id.searchBar);
        searchbar.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Before the first reply creates the adapter this call throws, and the catch
                // swallows it, so typing early does nothing.
                try{ adapter.getFilter().filter(s.toString()); }
                catch (Exception ex){ ex.printStackTrace(); }
            }
            @Override
            public void afterTextChanged(Editable arg0) { }
        });
    }


    // Click Listener
    private void onitemclick(){
        // Called after each successful load; it replaces the previous listener rather than adding
        // another.
        ListView staffList = findViewById(R.id.ac_years_details_lv);
        staffList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int arg2, long arg3) {
                // The id comes from the row's i_hr_id TextView, which getView fills from the
                // item's id, so it is the text as received from the server.
                staffId_activity = ((TextView)v.findViewById(R.id.i_hr_id)).getText().toString();
                Intent intent = new Intent(StaffRenewal.this, StaffRenewalDetails.class);
                startActivity(intent);
            }
        });
    }


    // OnResume
    @Override
    public void onResume() {
        super.onResume();

        // Fresh lists each resume ensure the reply handler, which clears both lists, never sees
        // null; the data reloads every time the screen comes back.
        newList = new ArrayList<>();
        anotherlist = new ArrayList<>();
        anotherlist.clear();
        newList.clear();

        makeRequest();
    }


    // createList
    public void createList() {

        newList.clear();
        anotherlist.clear();

        // Rebuilds both lists from jsonArray in reply order.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // A getString on a missing key throws before the constructor runs, so an entry
                // lacking any of the seven keys is left out of both lists together.
                newList.add(new Items_HumanRecource(jsonObject.getString("Name"),
                        jsonObject.getString("location"),
                        jsonObject.getString("Service"),
                        jsonObject.getString("Code"),
                        jsonObject.getString("ImageName"),
                        jsonObject.getString("Status"),
                        jsonObject.getString("Id")));


                // Built as separate item objects with the same values, so the full copy keeps
                // every entry while newList is replaced by filtering.
                anotherlist.add(new Items_HumanRecource(jsonObject.getString("Name"),
                        jsonObject.getString("location"),
                        jsonObject.getString("Service"),
                        jsonObject.getString("Code"),
                        jsonObject.getString("ImageName"),
                        jsonObject.getString("Status"),
                        jsonObject.getString("Id")));


            } catch (JSONException e) {
                // One bad entry is logged and skipped; the loop continues with the next.
                e.printStackTrace();
            }
        }
    }


    // insertIntoList
    private void insertintoList(){

        try{
            // A new adapter is made on each load, and it takes the current newList object as its
            // backing list.
            adapter = new MyListAdapter();
            ListView staffList = findViewById(R.id.ac_years_details_lv);
            staffList.setAdapter(adapter);

        } catch (Exception ex){ ex.printStackTrace();}

    }


    // ItemListAdapter
    private class MyListAdapter extends ArrayAdapter<Items_HumanRecource> {

        private searchFilter filter;

        MyListAdapter() {
            super(StaffRenewal.this, R.layout.items_humanresource, newList);
        }

        @Override
        public Filter getFilter() {
            // Created once per adapter and then reused for every search.
            if (filter == null)
                filter = new searchFilter();
            return filter;
        }


        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_humanresource, parent, false);

            try{
                // Reads from newList, which publishResults keeps in the same order as the
                // adapter's own list.
                Items_HumanRecource currentItem = newList.get(position);
                TextView idText = view.findViewById(R.id.i_hr_id);
                TextView nameText = view.findViewById(R.id.i_hr_name);
                TextView serviceText = view.findViewById(R.id.i_hr_service);
                TextView statusText = view.findViewById(R.id.i_hr_status);
                TextView locationText = view.findViewById(R.id.i_hr_location);
                TextView codeText = view.findViewById(R.id.i_hr_code);
                ImageView imageView = view.findViewById(R.id.i_hr_image);

                idText.setText(currentItem.getId());
                nameText.setText(currentItem.getName());
                serviceText.setText(currentItem.getService());
                statusText.setText(currentItem.getStatus());
                locationText.setText(currentItem.getLocation());
                codeText.setText(currentItem.getCode());

                // Change Status BackgroundResource
                if(currentItem.getStatus().startsWith("Expiry")){
                    // The colour follows the start of the status text, case-sensitive: "Expiry…"
                    // orange, "No …" blue, "Acti…" green, "Vacation…" black, anything else red;
                    // for example "Active" turns green and "active" turns red.
                    statusText.setBackgroundResource(R.drawable.label_status_orange);
                } else if(currentItem.getStatus().startsWith("No ")) {
                    statusText.setBackgroundResource(R.drawable.label_status_blue);
                } else if(currentItem.getStatus().startsWith("Acti")) {
                    statusText.setBackgroundResource(R.drawable.label_status_green);
                } else if(currentItem.getStatus().startsWith("Vacation")) {
                    statusText.setBackgroundResource(R.drawable.label_status_black);
                } else {
                    statusText.setBackgroundResource(R.drawable.label_status_red);
                }

                // Picasso shows the noimage drawable until the image loads; since the row view may
                // be reused, the load into the same ImageView is started again for each position.
                Picasso.get().load(currentItem.getImage()).placeholder(
                        ContextCompat.getDrawable(getContext(), R.mipmap.noimage))
                        .into(imageView);

            } catch (Exception ex){ ex.printStackTrace(); }

            return view;
        }


        // Filters staff by code, name, location or status
        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // Lowercasing both sides makes the search case-insensitive; "AC" and "ac" both
                // match a status of "Active".
                charSequence = charSequence.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (charSequence.toString().length() > 0) {
                    ArrayList<Items_HumanRecource> filteredItems = new ArrayList<Items_HumanRecource>();
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_HumanRecource item = anotherlist.get(i);
                        // A row matches when the query appears anywhere in its code, name,
                        // location or status; service and id are not searched.
                        if (item.getCode().toLowerCase().contains(charSequence) ||
                                item.getName().toLowerCase().contains(charSequence) ||
                                item.getLocation().toLowerCase().contains(charSequence) ||
                                item.getStatus().toLowerCase().contains(charSequence)
                        )
                            filteredItems.add(item);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        // An empty query returns the full list object itself rather than a copy.
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence arg0, FilterResults arg1) {
                // Filter runs performFiltering off the main thread and publishResults on it, so
                // the list changes here happen on the UI thread.
                newList = (ArrayList<Items_HumanRecource>) arg1.values;
                MyListAdapter.this.notifyDataSetChanged();
                // clear and add rewrite the adapter's own backing list to hold the results, so
                // getCount and getView both follow the filtered set.
                MyListAdapter.this.clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    MyListAdapter.this.add(newList.get(i));
                MyListAdapter.this.notifyDataSetInvalidated();
            }
        }

    }


    // Server Request
    private void makeRequest(){

        // Data loading object
        findViewById(R.id.loadingPanel).setVisibility(RelativeLayout.VISIBLE);

        // creating a request queue
        RequestQueue requestQueue = MainActivity.requestQueue(StaffRenewal.this);

        // The POST body comes from getParams below.
        String url = "https://service.example/android/v1_0/staff_list_renewal.php";

        // making a string request to the given url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {

                        // response string
                        Log.d("stafflist", responseString);

                        // End Data loading Object
                        findViewById(R.id.loadingPanel).setVisibility(RelativeLayout.GONE);

                        // checking whether the result is empty
                        if (responseString.equals("[]")) {

                            // Only the exact text "[]" counts as empty; any other reply is parsed
                            // as a JSON array.
                            Toast.makeText(StaffRenewal.this, "No matching data found.", Toast.LENGTH_SHORT).show();

                            // clear the lists
                            newList.clear();
                            anotherlist.clear();
                            ListView staffs = findViewById(R.id.ac_years_details_lv);
                            // Removing the adapter empties the visible list while the adapter
                            // field keeps the old instance.
                            staffs.setAdapter(null);

                        } else {

                            // converting the string to a JSON array
                            try {

                                // clear the lists
                                newList.clear();
                                anotherlist.clear();
                                // A reply that is not a JSON array lands in the catch below,
                                // leaving both lists cleared and the previous adapter in place.
                                jsonArray = new JSONArray(responseString);

                                // json to list
                                createList();

                                // insert into list
                                insertintoList();

                                // item click
                                onitemclick();

                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // End Data loading Object
                        findViewById(R.id.loadingPanel).setVisibility(RelativeLayout.GONE);

                        //This code is executed if there is an error.
                        Log.d("Error.Response", volleyError.toString());

                    }
                }
        ) {
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Add the parameters in the post
                params.put("database",shared.getString("Database",""));
                // Both values come from the "session" preferences, with an empty string sent when
                // a key is absent.
                params.put("Id",shared.getString("Id",""));

                return params;
            }
        };

        // Retry Policy without retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding the string request to request queue
        requestQueue.add(stringRequest);

    }


}
