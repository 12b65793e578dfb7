/*
 * Lists the days within one month that have uploads, lets the user narrow that list by text, and
 * passes a tapped day on to the category screen. onCreate titles the screen from the month and
 * year in Uploads_Months, posts them with the session values, and installs a search watcher. Each
 * reply row is built twice: into newList, which the adapter shows, and into anotherlist, which
 * keeps every row for filtering. Tapping a row writes its date into Uploads_Months.uploadDate,
 * which makes Uploads_Categories title itself by that day.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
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

public class Uploads_Days extends AppCompatActivity {
    /**
     * Holds the parsed reply, set just before createList reads it.
     */
    public JSONArray jsonArray;
    /**
     * Rows currently shown; the filter replaces this reference with its result, so getView indexes
     * the latest filtered list.
     */
    private List<Items_Upload_Months> newList = new ArrayList<>();
    /**
     * Unfiltered copy of every row and the source that each search scans; the filter never narrows
     * it.
     */
    private List<Items_Upload_Months> anotherlist = new ArrayList<>();
    ArrayAdapter<Items_Upload_Months> adapter;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads__months);
        TextView heading=findViewById(R.id.ac_heading);
        String updatedMonth="";
        // Maps a non-padded month number to its name; "12" and any unmatched value fall to
        // December.
        switch (Uploads_Months.uploadMonth){
            case "1":
                updatedMonth="January";
                break;
            case "2":
                updatedMonth="February";
                break;
            case "3":
                updatedMonth="March";
                break;
            case "4":
                updatedMonth="April";
                break;
            case "5":
                updatedMonth="May";
                break;
            case "6":
                updatedMonth="June";
                break;
            case "7":
                updatedMonth="July";
                break;
            case "8":
                updatedMonth="August";
                break;
            case "9":
                updatedMonth="September";
                break;
            case "10":
                updatedMonth="October";
                break;
            case "11":
                updatedMonth="November";
                break;
            default:
                updatedMonth="December";
                break;
        }
        heading.setText("Uploads - "+updatedMonth+" "+Uploads_Months.uploadYear);
        shared=getSharedPreferences("session",MODE_PRIVATE);
        makeRequest();

        ((EditText) findViewById(R.id.lv_search)).addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }



    private void onitemclick() {
        ListView list=findViewById(R.id.documentLV);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The day is read from the row's i_df_amount view, which getView filled with the
                // item's date, rather than looked up in the list by position.
                TextView tv= view.findViewById(R.id.i_df_amount);
                Uploads_Months.uploadDate=tv.getText().toString();
                startActivity(new Intent(Uploads_Days.this,Uploads_Categories.class));

            }
        };
        list.setOnItemClickListener(itemClickListener);
    }

    /**
     * Both lists are cleared, then refilled with separate but equal items for each element; an
     * element missing any key throws before either add, so the two lists stay the same length.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                newList.add(new Items_Upload_Months(obj.getString("heading"),obj.getString("documents"), obj.getString("months"), obj.getString("years"),obj.getString("verified"),
                        obj.getString("pending"), obj.getString("removed"),obj.getString("message"),"" ));
                anotherlist.add(new Items_Upload_Months(obj.getString("heading"),obj.getString("documents"), obj.getString("months"), obj.getString("years"),obj.getString("verified"),
                        obj.getString("pending"), obj.getString("removed"),obj.getString("message"),"" ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list=findViewById(R.id.documentLV);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume()
    {

        super.onResume();

    }

    private class MyListAdapter extends ArrayAdapter<Items_Upload_Months> {

        /**
         * Created on first request and reused, so all searches share one filter instance.
         */
        private searchFilter filter;
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        MyListAdapter() {
            // The adapter is built on the list newList refers to at this moment; publishResults
            // later clears and refills this same underlying list.
            super(Uploads_Days.this, R.layout.items_upload_folders, newList);
        }

        @Override
        @NonNull
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Reused views are overwritten field by field; the verified block is toggled both ways
            // so a recycled view does not keep an earlier row's visibility.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.items_upload_folders, parent, false);
            }
            try {
                final Items_Upload_Months f = newList.get(position);
                TextView heading = view.findViewById(R.id.i_df_heading);
                TextView total = view.findViewById(R.id.i_df_total);
                TextView month = view.findViewById(R.id.i_df_month);
                final TextView year = view.findViewById(R.id.i_df_year);
                TextView desc_verified = view.findViewById(R.id.i_df_desc_verified);
                TextView desc_pending = view.findViewById(R.id.i_df_desc_pending);
                TextView desc_removed = view.findViewById(R.id.i_df_desc_removed);
                TextView uploadDate = view.findViewById(R.id.i_df_amount);

                heading.setText(f.getHeading());
                uploadDate.setText(f.getDate());
                // Uses the singular only for exactly "1", so "1 document" but "0 documents" and
                // "12 documents".
                if(f.getTotal().equals("1")){
                    total.setText(f.getTotal()+" document");
                }
                else  total.setText(f.getTotal()+" documents");
                // Any verified value starting with "0" hides the whole verified block; otherwise
                // the block is shown with the value as its text.
                if(f.getVerified().startsWith("0"))
                    view.findViewById(R.id.i_df_verified).setVisibility(View.GONE);
                else {
                    view.findViewById(R.id.i_df_verified).setVisibility(View.VISIBLE);
                    desc_verified.setText(f.getVerified());
                }
                month.setText(f.getMonth());
                year.setText(f.getYear());

            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching ignores case: the query is lowercased here and each field is lowercased
                // before contains, so "AB" matches a heading "Tab".
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                // A non-empty query scans anotherlist and keeps items whose heading or verified
                // text contains it; an empty query returns anotherlist itself, restoring every
                // row.
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_Upload_Months> filteredItems = new ArrayList<>();
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_Upload_Months m = anotherlist.get(i);
                        if (m.getHeading().toLowerCase().contains(constraint)||m.getVerified().toLowerCase().contains(constraint))
                            filteredItems.add(m);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // Runs on the UI thread. newList is pointed at the result first so getView indexes
                // it, then the adapter's own list is cleared and refilled with the same items in
                // the same order, keeping positions in both aligned.
                newList = (ArrayList<Items_Upload_Months>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));
                notifyDataSetInvalidated();

            }
        }
    }

    private void makeRequest() {
        // The spinner is shown now and hidden again at the start of both the success and the error
        // listener.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        RequestQueue queue = MainActivity.requestQueue(this);
        String url = "https://uploads.example/android/v3_0/uploadDays.php";
        StringRequest sr = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // The null check guards the equals calls; an empty array or a literal "null"
                // empties both lists, detaches the adapter and shows the noTrans view.
                if (response != null && (response.equals("[]") || response.equals("null"))) {
                    Toast.makeText(Uploads_Days.this, "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ListView list = findViewById(R.id.documentLV);
                    list.setAdapter(null);
                    findViewById(R.id.noTrans).setVisibility(View.VISIBLE);
                } else {
                    try {
                        // The lists are cleared before parsing; a body that is not a JSON array
                        // then throws, is logged, and no adapter or click handler is set up.
                        newList.clear();
                        anotherlist.clear();
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        onitemclick();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sends only month and year with the session values; this request carries no date
                // key.
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("Id", shared.getString("Id", ""));
                params.put("month", Uploads_Months.uploadMonth);
                params.put("year", Uploads_Months.uploadYear);
                return params;
            }
        };

        // One attempt with a 50-second timeout; a timeout goes straight to the error listener,
        // which hides the spinner and logs.
        sr.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

}
