/*
 * Lists the documents reported missing for the month and type chosen on MissingDocsMonths, read
 * from that class's statics. onCreate sets the heading and posts one request with the session's
 * database and id; each reply row becomes a date, remarks and header entry in newList, which the
 * adapter draws. Rows have no click handling, so the list only shows.
 */
package garvevio.growsafe;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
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

import garvevio.growsafe.listviewitems.Items_Documents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissingDocuments extends AppCompatActivity {

    /**
     * Backing list for the adapter; filled once per reply.
     */
    private List<Items_Documents> newList = new ArrayList<>();
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_documents);
        shared = getSharedPreferences("session", MODE_PRIVATE);

        ((TextView) findViewById(R.id.head)).setText(MissingDocsMonths.missingMonthView + " - " + MissingDocsMonths.missingMonthType);
        makeRequest();
    }

    private class MyListAdapter extends ArrayAdapter<Items_Documents> {
        MyListAdapter() {
            super(MissingDocuments.this, R.layout.items_documents, newList);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Reuses a recycled row when one is given, inflating only for new rows.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_documents, parent, false);

            Items_Documents currentItem = newList.get(position);
            ((TextView) view.findViewById(R.id.doc_header)).setText(currentItem.getHeading());
            ((TextView) view.findViewById(R.id.doc_remarks)).setText(currentItem.getDesc());
            ((TextView) view.findViewById(R.id.doc_date)).setText(currentItem.getDate());
            return view;
        }
    }

    private void makeRequest() {
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, MainActivity.serverURL + "v3_1/bookMissingDocs.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Hidden first, so every reply ends the loading state.
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // The exact text "[]" means nothing was found; the list keeps whatever
                        // adapter it had, none on a first load.
                        if (response.equals("[]")) {
                            Toast.makeText(MissingDocuments.this, "No matching data found.", Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                JSONArray jsonArray = new JSONArray(response);
                                // Cleared only once parsing starts, so the no-match branch leaves
                                // newList untouched.
                                newList.clear();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    // Only date, remarks and header are filled, the three fields
                                    // the adapter draws.
                                    newList.add(new Items_Documents(jo.getString("Datee"), jo.getString("Remarks"), jo.getString("Header"), "", "", "", "", "", ""));
                                }
                                ((ListView) findViewById(R.id.rem_lv)).setAdapter(new MyListAdapter());
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A reply that is not a valid array shows a retry message and
                                // leaves the list empty.
                                Toast.makeText(MissingDocuments.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // Any failure, timeouts included, hides the panel and only logs.
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                map.put("database", shared.getString("Database", ""));
                map.put("id", shared.getString("Id", ""));
                // Month and type are read from the statics when Volley builds the body.
                map.put("month", MissingDocsMonths.missingMonth);
                map.put("type", MissingDocsMonths.missingMonthType);
                return map;
            }
        };
        // Five-second timeout with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
