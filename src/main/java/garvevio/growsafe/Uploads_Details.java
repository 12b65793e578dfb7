/*
 * Shows the uploaded documents for one period chosen in Uploads_Months, reading its static
 * uploadMonth, uploadYear, uploadDate and uploadStatus fields. onCreate sets the heading and calls
 * makeRequest, which posts those fields with the session's database and id. A JSON array reply is
 * copied by createList into two lists; insertintoList binds newList to MyListAdapter, and
 * onitemclick makes a tapped row open DocumentDetails. Typing in the search box runs searchFilter
 * over anotherlist, the unfiltered copy, and publishes the matches back into the adapter.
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

import garvevio.growsafe.listviewitems.Items_Upload_Details;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploads_Details extends AppCompatActivity {
    /**
     * Holds the last parsed server reply; createList reads it, so it must be assigned before that
     * call.
     */
    public JSONArray jsonArray;
    SharedPreferences shared;
    /**
     * Rows currently shown. It starts as the list the adapter was built on, but publishResults
     * reassigns it to the filter's result; from then on getView and the click handler index this
     * list, while the adapter keeps its own list holding the same items.
     */
    private List<Items_Upload_Details> newList = new ArrayList<>();
    /**
     * Full unfiltered rows from the last reply; searchFilter always searches this list, so
     * clearing the search restores every row.
     */
    private List<Items_Upload_Details> anotherlist = new ArrayList<>();
    /**
     * Null until the first non-empty reply has been parsed.
     */
    ArrayAdapter<Items_Upload_Details> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads__months);
        Log.d("tester","UM");
        TextView headingText = findViewById(R.id.ac_heading);
        // An uploadDate of "-1" selects a whole-month heading; any other value is shown as it is.
        if(Uploads_Months.uploadDate.equals("-1")) {
            // December is the default, so "12" and any value outside "1" to "11" both show
            // December. For example, uploadMonth "3" gives "Uploads - March " followed by
            // uploadYear.
            String month = "December";
            switch (Uploads_Months.uploadMonth) {
                case "1":
                    month = "January";
                    break;
                case "2":
                    month = "February";
                    break;
                case "3":
                    month = "March";
                    break;
                case "4":
                    month = "April";
                    break;
                case "5":
                    month = "May";
                    break;
                case "6":
                    month = "June";
                    break;
                case "7":
                    month = "July";
                    break;
                case "8":
                    month = "August";
                    break;
                case "9":
                    month = "September";
                    break;
                case "10":
                    month = "October";
                    break;
                case "11":
                    month = "November";
                    break;
            }
            headingText.setText("Uploads - " + month + " " + Uploads_Months.uploadYear);
        }else {
            headingText.setText("Uploads - " + Uploads_Months.uploadDate);
        }
        // Must be set before makeRequest, because getParams reads the stored database and id from
        // these preferences when the request is sent.
        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        makeRequest();
        EditText editText = findViewById(R.id.lv_search);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Until a reply has built the adapter, adapter is null; the exception is
                    // caught and printed, so typing before the list loads has no effect.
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

    private void onitemclick() {
        ListView documentLV = findViewById(R.id.documentLV);
        documentLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // position indexes newList, which after a search is the filtered list, so the item
                // matches the tapped row.
                Items_Upload_Details clickedItem = newList.get(position);
                TextView upload_details_imagelink = view.findViewById(R.id.upload_details_imagelink);
                Intent intent = new Intent(Uploads_Details.this, DocumentDetails.class);
                // The link is read from the row's TextView, where getView wrote the item's image
                // link.
                intent.putExtra("ImageLink", upload_details_imagelink.getText());
                intent.putExtra("GSId", clickedItem.getGsid());
                startActivity(intent);
            }
        });
    }

    public void createList() {
        // Both lists are emptied so a repeated request does not append to the previous rows.
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jo_inside = jsonArray.getJSONObject(i);
                // Every getString runs before add, so an element lacking any of these keys throws
                // JSONException and is left out of both lists, while the remaining elements still
                // load.
                newList.add(new Items_Upload_Details(jo_inside.getString("heading"), jo_inside.getString("desc"), jo_inside.getString("datee"), jo_inside.getString("doctype"), jo_inside.getString("status"), jo_inside.getString("imagelink"),jo_inside.getString("gsid"),jo_inside.getString("gStatus")));
                // A separate but equal object goes into anotherlist, the source the filter
                // searches.
                anotherlist.add(new Items_Upload_Details(jo_inside.getString("heading"), jo_inside.getString("desc"), jo_inside.getString("datee"), jo_inside.getString("doctype"), jo_inside.getString("status"), jo_inside.getString("imagelink"), jo_inside.getString("gsid"), jo_inside.getString("gStatus")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            // A new adapter is built over newList on each non-empty reply.
            adapter = new MyListAdapter();
            ListView documentLV = findViewById(R.id.documentLV);
            documentLV.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeRequest() {
        // The loading panel stays visible until one of the two listeners below hides it.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3_1/docDetailsView.php";
        RequestQueue queue = MainActivity.requestQueue(this);
        final StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // A literal "[]" or "null" body means no documents: the list is detached and the
                // noTrans view is shown instead.
                if (response != null && (response.equals("[]") || response.equals("null"))) {
                    Toast.makeText(Uploads_Details.this, "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    ListView lv = findViewById(R.id.documentLV);
                    lv.setAdapter(null);
                    findViewById(R.id.noTrans).setVisibility(View.VISIBLE);
                } else {
                    try {
                        // Any other body must parse as a JSON array; otherwise the catch shows an
                        // error toast and the list stays as it was.
                        jsonArray = new JSONArray(response);
                        // Order matters: createList fills the lists, insertintoList binds them,
                        // and onitemclick attaches the click handler to the bound ListView.
                        createList();
                        insertintoList();
                        onitemclick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(Uploads_Details.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // On a network or server error the panel is hidden and the error logged; nothing
                // is shown to the user.
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Preference values that are missing are sent as empty strings.
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("month", Uploads_Months.uploadMonth);
                params.put("year", Uploads_Months.uploadYear);
                params.put("date", Uploads_Months.uploadDate);
                params.put("status", Uploads_Months.uploadStatus);
                return params;
            }
        };
        // A 10 second timeout with zero retries, so a slow request fails once instead of being
        // sent again.
        sr.setRetryPolicy(new DefaultRetryPolicy(10000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);

    }

    private class MyListAdapter extends ArrayAdapter<Items_Upload_Details> {
        private searchFilter filter;

        MyListAdapter() {
            // The adapter keeps the list object passed here; publishResults clears and refills
            // this same object even after newList has been reassigned.
            super(Uploads_Details.this, R.layout.items_upload_details, newList);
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
            // Reuses a recycled row when the ListView supplies one and inflates only when none is
            // given.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.items_upload_details, parent, false);
            }
            try {
                // Reads from newList rather than the adapter's own list; after each publishResults
                // both hold the same items in the same order.
                Items_Upload_Details currentItem = newList.get(position);
                TextView upload_details_imagename = convertView.findViewById(R.id.upload_details_imagename);
                TextView upload_details_desc = convertView.findViewById(R.id.upload_details_desc);
                TextView upload_details_time = convertView.findViewById(R.id.upload_details_time);
                TextView upload_details_imagelink = convertView.findViewById(R.id.upload_details_imagelink);
                TextView upload_details_status_text = convertView.findViewById(R.id.upload_details_status_text);
                TextView upload_details_date = convertView.findViewById(R.id.upload_details_date);
                TextView upload_details_status=convertView.findViewById(R.id.upload_details_status);

                upload_details_imagename.setText(currentItem.getHeading());
                upload_details_desc.setText(currentItem.getDesc());
                upload_details_time.setText(currentItem.getDoctype());
                upload_details_imagelink.setText(currentItem.getImagelink());
                upload_details_status_text.setText(currentItem.getStatus());
                upload_details_date.setText(currentItem.getDate());
                // A gStatus of "0" hides the upload_details_status view; any other value is shown
                // as its text.
                if(currentItem.getGsStatus().equals("0")){
                    upload_details_status.setVisibility(View.GONE);
                }else {
                    upload_details_status.setText(currentItem.getGsStatus());
                    upload_details_status.setVisibility(View.VISIBLE);
                }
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
                // An empty query returns anotherlist itself, so every row comes back.
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_Upload_Details> found = new ArrayList<Items_Upload_Details>();
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_Upload_Details m = anotherlist.get(i);
                        if (m.getHeading().toLowerCase().contains(constraint) || (m.getDesc().toLowerCase().contains(constraint)))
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
                // Runs on the UI thread. newList now refers to the result list, which for an empty
                // query is anotherlist itself.
                newList = (ArrayList<Items_Upload_Details>) results.values;
                MyListAdapter.this.notifyDataSetChanged();
                // clear and add rebuild the adapter's original list from the result, so the
                // adapter's count matches newList's size.
                MyListAdapter.this.clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    MyListAdapter.this.add(newList.get(i));
                MyListAdapter.this.notifyDataSetInvalidated();
            }
        }
    }


}
