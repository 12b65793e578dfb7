/*
 * Lists the months that have outstanding documents, fetched from the server on each resume, and
 * opens MissingDocsMonth1 for a tapped month. The success callback parses a JSON array into
 * Items_missingdocs entries, builds a new adapter and wires the click handler. The chosen month,
 * its label and the category type are kept in public static fields shared with MissingDocsMonth1
 * and MissingDocuments, which read them after they are set. An empty result closes the screen.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MissingDocsMonths extends AppCompatActivity {

    /**
     * Shared values passed between screens: a row tap sets missingMonth and missingMonthView,
     * which MissingDocsMonth1 reads. MissingDocsMonth1 sets missingMonthType before opening
     * MissingDocuments.
     */
    public static String missingMonth, missingMonthType, missingMonthView;

    SharedPreferences shared;

    public JSONArray jsonArray;

    private List<Items_missingdocs> newList;

    ArrayAdapter<Items_missingdocs> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_docs_months);

        shared = getSharedPreferences("session",MODE_PRIVATE);

        // Because this is reset on creation, a request built by MissingDocsMonth1 sends an empty
        // month until a row is tapped.
        missingMonth = "";
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts with a new, empty list and reloads it from the server.
        newList = new ArrayList<>();
        newList.clear();
        makeRequest();
    }

    private void onitemclick(){
        ListView listView = findViewById(R.id.rem_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the adapter at the tapped position. Its label and month
                // are stored before MissingDocsMonth1 starts, so that screen can read them in
                // onCreate and onResume.
                Items_missingdocs item_selected = (Items_missingdocs) parent.getItemAtPosition(position);
                missingMonthView = item_selected.getView();
                missingMonth = item_selected.getMonth();
                MissingDocsMonths.this.startActivity(new Intent(MissingDocsMonths.this, MissingDocsMonth1.class));
            }
        });
    }

    /**
     * Builds one entry per JSON object from the keys "missing", "MonthView" and "month"; an object
     * missing any of them is skipped and the loop goes on. The constructor takes the "missing"
     * value first and the label second.
     */
    public void createList(){
        newList.clear();
        for(int i=0; i<jsonArray.length(); i++){
            try {
                JSONObject jo =jsonArray.getJSONObject(i);
                newList.add(new Items_missingdocs(
                        jo.getString("missing"), jo.getString("MonthView"),jo.getString("month")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try{
            adapter = new MissingDocsMonths.MyListAdapter();
            ListView list= findViewById(R.id.rem_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyListAdapter extends ArrayAdapter<MissingDocsMonths.Items_missingdocs> {
        private MyListAdapter() {
            super(MissingDocsMonths.this, R.layout.items_missing_months, newList);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_missing_months, parent, false);

            try {
                // Rows are bound by position from the newList field and show the month label next
                // to its "missing" value.
                MissingDocsMonths.Items_missingdocs currentItem = newList.get(position);

                ((TextView)view.findViewById(R.id.missingName)).setText(currentItem.getView());
                ((TextView)view.findViewById(R.id.missingCount)).setText(currentItem.getMissing());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Holds one month row: the "missing" value as text, the label shown to the user, and the month
     * value that MissingDocsMonth1 sends to the server.
     */
    class Items_missingdocs
    {
        private String view;
        private String missing;
        private String month;

        Items_missingdocs(String missing, String view, String month)
        {
            this.missing=missing;
            this.view=view;
            this.month=month;
        }

        public String getMissing()
        {
            return missing;
        }

        public String getView()
        {
            return view;
        }

        public String getMonth()
        {
            return month;
        }
    }

    private void makeRequest()
    {
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3_1/bookMissingMonths.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // An exact "[]" body means there are no months to show, so the activity
                        // finishes.
                        if(response.equals("[]"))
                        {
                            MissingDocsMonths.this.finish();
                        }else{
                            try {
                                findViewById(R.id.rem_lv).setVisibility(View.VISIBLE);
                                newList.clear();
                                // A body that is not a JSON array throws here, and the exception
                                // is only logged.
                                jsonArray = new JSONArray(response);
                                createList();
                                insertintoList();
                                onitemclick();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<String, String>();
                map.put("database",shared.getString("Database",""));
                // The id defaults to "" when it is not stored, unlike the "0" default used by
                // MissingDocsMonth1.
                map.put("id",shared.getString("Id",""));
                return map;
            }

        };
        // One attempt with a 5000 ms timeout and no retries; on failure the error listener only
        // hides the loading panel and logs the error.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
