/*
 * Lists upload history grouped by month and year, and hands the chosen period on through public
 * static fields. onCreate calls makeRequest, which posts the session's database and id; a JSON
 * array reply is copied into two lists by createList, newList is bound to MyListAdapter, and
 * onitemclick makes rows clickable. Tapping a row copies its month and year text into uploadMonth
 * and uploadYear before starting Uploads_Days, and Uploads_Details reads these fields to build its
 * heading and request. The search box filters anotherlist by heading or verified count.
 */
package garvevio.growsafe;

import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.listviewitems.Items_Upload_Months;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploads_Months extends AppCompatActivity {
    SharedPreferences shared;
    ArrayAdapter<Items_Upload_Months> adapter;
    public JSONArray jsonArray;
    /**
     * Static fields shared across activities; the row click handler writes uploadYear and
     * uploadMonth, and Uploads_Details reads all four.
     */
    public static String uploadYear;
    public static String uploadMonth;
    public static String uploadDate;
    public static String uploadStatus;

    /**
     * Rows currently shown; publishResults reassigns it to the filter's result, and getView
     * indexes whatever list it then refers to.
     */
    private List<Items_Upload_Months> newList = new ArrayList<>();
    /**
     * Unfiltered rows from the last reply, which the filter always searches.
     */
    private List<Items_Upload_Months> anotherlist = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads__months);
        TextView headingText = findViewById(R.id.ac_heading);
        headingText.setText("Upload History");
        // Must be set before makeRequest, since getParams reads the database and id from these
        // preferences.
        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        makeRequest();
        EditText editText = findViewById(R.id.lv_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // adapter is null until a reply has been parsed; the exception is caught and
                    // printed, so typing before the list loads does nothing.
                    adapter.getFilter().filter(s.toString());
                }catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onitemclick(){
        ListView documentLV = findViewById(R.id.documentLV);
        documentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // These TextViews were filled by getView from the item's months and years values,
                // so the row's own period is read back from the screen.
                TextView upload_months_month = view.findViewById(R.id.i_df_month);
                TextView upload_months_year = view.findViewById(R.id.i_df_year);
                // Assigned before startActivity so the next screen finds this row's period already
                // in the static fields.
                uploadMonth=upload_months_month.getText().toString();
                uploadYear=upload_months_year.getText().toString();
                Intent intent = new Intent(Uploads_Months.this,Uploads_Days.class);
                startActivity(intent);
            }
        });
    }

    public void createList() {
        // Cleared first so a repeated request replaces rather than appends rows.
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jo_inside = jsonArray.getJSONObject(i);
                // The last two constructor arguments are empty strings here. Every getString runs
                // before add, so an element missing any key throws and is left out of both lists.
                newList.add(new Items_Upload_Months(jo_inside.getString("heading"), jo_inside.getString("documents"), jo_inside.getString("months"), jo_inside.getString("years"), jo_inside.getString("verified"),jo_inside.getString("pending"),jo_inside.getString("removed"),"",""));
                // A separate but equal object goes into anotherlist for the filter to search.
                anotherlist.add(new Items_Upload_Months(jo_inside.getString("heading"),jo_inside.getString("documents"),jo_inside.getString("months"),jo_inside.getString("years"), jo_inside.getString("verified"),jo_inside.getString("pending"),jo_inside.getString("removed"),"",""));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList(){
        try {
            adapter = new MyListAdapter();
            ListView documentLV = findViewById(R.id.documentLV);
            documentLV.setAdapter(adapter);
        }catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void makeRequest(){
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        RequestQueue queue = MainActivity.requestQueue(this);

        // The endpoint is a fixed address, unlike Uploads_Details, which builds its URL from
        // MainActivity.serverURL.
        final StringRequest sr = new StringRequest(Request.Method.POST, "https://cloud-service.example/android/v2_0/uploadMonths.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // A literal "[]" or "null" body means no history: the list is detached and the
                // noTrans view is shown.
                if (response != null && (response.equals("[]") || response.equals("null"))) {
                    Toast.makeText(Uploads_Months.this, "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    ListView lv = findViewById(R.id.documentLV);
                    lv.setAdapter(null);
                    findViewById(R.id.noTrans).setVisibility(View.VISIBLE);
                } else {
                    try {
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        onitemclick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                // The id goes under the key "Id" with a capital I, and is an empty string if the
                // preference is missing.
                params.put("Id", shared.getString("Id", ""));
                return params;
            }
        };
        // A 5 second timeout with zero retries, half the timeout Uploads_Details uses.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }

    private class MyListAdapter extends ArrayAdapter<Items_Upload_Months> {
        private searchFilter filter;
        MyListAdapter() {
            // The adapter keeps this list object; publishResults clears and refills it even after
            // newList points elsewhere.
            super(Uploads_Months.this, R.layout.items_upload_folders, newList);
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused for every later search.
            if (filter == null)
                filter = new searchFilter();
            return filter;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.items_upload_folders, parent, false);
            }
            try {
                Items_Upload_Months currentItem = newList.get(position);
                TextView i_df_heading = convertView.findViewById(R.id.i_df_heading);
                TextView i_df_total = convertView.findViewById(R.id.i_df_total);
                TextView i_df_month = convertView.findViewById(R.id.i_df_month);
                TextView i_df_year = convertView.findViewById(R.id.i_df_year);
                TextView i_df_desc_verified = convertView.findViewById(R.id.i_df_desc_verified);
                TextView i_df_desc_pending = convertView.findViewById(R.id.i_df_desc_pending);
                TextView i_df_desc_removed = convertView.findViewById(R.id.i_df_desc_removed);

                i_df_heading.setText(currentItem.getHeading());
                // Only a total of exactly "1" takes the singular: "1" shows "1 document", while
                // "5" shows "5 documents" and "0" shows "0 documents".
                if(currentItem.getTotal().equals("1"))
                    i_df_total.setText(currentItem.getTotal()+" document");
                else
                    i_df_total.setText(currentItem.getTotal()+" documents");
                // A verified count beginning with "0" hides the whole i_df_verified view, so "0"
                // is hidden and "12" is shown; as a prefix test it would also hide "05".
                if(currentItem.getVerified().startsWith("0")){
                    convertView.findViewById(R.id.i_df_verified).setVisibility(View.GONE);
                }else {
                    convertView.findViewById(R.id.i_df_verified).setVisibility(View.VISIBLE);
                    i_df_desc_verified.setText(currentItem.getVerified());
                }
                i_df_month.setText(currentItem.getMonth());
                i_df_year.setText(currentItem.getYear());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }

        private class searchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                // An empty query returns anotherlist itself, restoring every row.
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_Upload_Months> found = new ArrayList<Items_Upload_Months>();
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_Upload_Months m = anotherlist.get(i);
                        if (m.getHeading().toLowerCase().contains(constraint) || (m.getVerified().toLowerCase().contains(constraint)))
                            found.add(m);
                    }
                    result.count = found.size();
                    result.values = found;
                } else {
                    synchronized (this) {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread; newList now refers to the result list, which for an empty
                // query is anotherlist itself.
                newList = (ArrayList<Items_Upload_Months>) results.values;
                MyListAdapter.this.notifyDataSetChanged();
                // clear and add rebuild the adapter's original list from the result so its count
                // matches newList's size.
                MyListAdapter.this.clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    MyListAdapter.this.add(newList.get(i));
                MyListAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
