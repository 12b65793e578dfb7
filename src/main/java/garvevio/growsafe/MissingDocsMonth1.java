/*
 * Shows three document counts (missing, not uploaded, in process) for one month chosen on
 * MissingDocsMonths, fetched from the server on each resume. Tapping a category with a non-zero
 * count opens MissingDocuments for it. The month and its display label come from static fields on
 * MissingDocsMonths, which must be set before this activity starts. The tapped category is passed
 * on the same way through MissingDocsMonths.missingMonthType. The success callback handles the
 * three categories in a fixed order and with the same pattern.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MissingDocsMonth1 extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_docs_1);

        TextView head = findViewById(R.id.head);
        // MissingDocsMonths stored this label when its month row was tapped.
        head.setText(MissingDocsMonths.missingMonthView);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting in onResume refreshes the counts each time the user comes back from
        // MissingDocuments.
        makeRequest();
    }

    private void makeRequest() {
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3_1/bookMissingMonths1.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        try {
                            // The response must be a JSON object with "missing", "noupload" and
                            // "inprocess" keys. If one is absent, getString throws and the
                            // categories after it are left unchanged. For example, with no
                            // "noupload" key the missing row is updated but the noupload and
                            // inprocess rows are not.
                            JSONObject jo = new JSONObject(response);
                            // A count of exactly "0" hides the count badge and forward arrow, dims
                            // the row to 60% opacity and makes it unclickable. Because this is a
                            // string comparison, any other value, such as "00", is shown as the
                            // count.
                            if(jo.getString("missing").equals("0"))
                            {
                                findViewById(R.id.missing_missing_count_layout).setVisibility(View.GONE);
                                findViewById(R.id.missing_missing_count_forward).setVisibility(View.GONE);
                                findViewById(R.id.missing_missing).setAlpha(.6f);
                                findViewById(R.id.missing_missing).setClickable(false);
                            }else{
                                ((TextView)findViewById(R.id.missing_missing_count)).setText(jo.getString("missing"));
                                findViewById(R.id.missing_missing_count_layout).setVisibility(View.VISIBLE);
                                findViewById(R.id.missing_missing_count_forward).setVisibility(View.VISIBLE);
                                // The tap passes the category through a static field before
                                // starting MissingDocuments. Setting the listener also makes the
                                // row clickable again if an earlier load had disabled it.
                                findViewById(R.id.missing_missing).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MissingDocsMonths.missingMonthType = "Missing";
                                        MissingDocsMonth1.this.startActivity(new Intent(MissingDocsMonth1.this, MissingDocuments.class));
                                    }
                                });
                            }

                            // Same pattern for documents not yet uploaded, tagged "Noupload" for
                            // MissingDocuments.
                            if(jo.getString("noupload").equals("0"))
                            {
                                findViewById(R.id.missing_noupload_count_layout).setVisibility(View.GONE);
                                findViewById(R.id.missing_noupload_count_forward).setVisibility(View.GONE);
                                findViewById(R.id.missing_noupload).setAlpha(.6f);
                                findViewById(R.id.missing_noupload).setClickable(false);
                            }else{
                                ((TextView)findViewById(R.id.missing_noupload_count)).setText(jo.getString("noupload"));
                                findViewById(R.id.missing_noupload_count_layout).setVisibility(View.VISIBLE);
                                findViewById(R.id.missing_noupload_count_forward).setVisibility(View.VISIBLE);
                                findViewById(R.id.missing_noupload).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MissingDocsMonths.missingMonthType = "Noupload";
                                        MissingDocsMonth1.this.startActivity(new Intent(MissingDocsMonth1.this, MissingDocuments.class));
                                    }
                                });
                            }

                            // Same pattern for documents in process, tagged "Inprocess".
                            if(jo.getString("inprocess").equals("0"))
                            {
                                findViewById(R.id.missing_inprocess_count_layout).setVisibility(View.GONE);
                                findViewById(R.id.missing_inprocess_count_forward).setVisibility(View.GONE);
                                findViewById(R.id.missing_inprocess).setAlpha(.6f);
                                findViewById(R.id.missing_inprocess).setClickable(false);
                            }else{
                                ((TextView)findViewById(R.id.missing_inprocess_count)).setText(jo.getString("inprocess"));
                                findViewById(R.id.missing_inprocess_count_layout).setVisibility(View.VISIBLE);
                                findViewById(R.id.missing_inprocess_count_forward).setVisibility(View.VISIBLE);
                                findViewById(R.id.missing_inprocess).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        MissingDocsMonths.missingMonthType = "Inprocess";
                                        MissingDocsMonth1.this.startActivity(new Intent(MissingDocsMonth1.this, MissingDocuments.class));
                                    }
                                });
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network error or timeout only the loading panel is hidden; the rows
                        // keep their layout defaults or the values from the previous load.
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                SharedPreferences shared = getSharedPreferences("session", MODE_PRIVATE);
                Map<String, String> map = new HashMap<String, String>();
                map.put("database",shared.getString("Database",""));
                // The user id defaults to "0" when it is not stored. The month is whatever
                // MissingDocsMonths last stored, which is "" if no month row has been tapped since
                // that screen was created.
                map.put("id",shared.getString("Id","0"));
                map.put("month",MissingDocsMonths.missingMonth);
                return map;
            }

        };
        // One attempt, with a 5000 ms timeout and no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
