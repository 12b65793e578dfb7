/*
 * Shows how many items of each of three kinds need the user's action and leads to the screens that
 * handle them. On every resume it posts the session's database and id to the server. It reads back
 * counts under "missing", "clarify" and "recon". For each count it either greys out the row or
 * shows the number, and the first two rows are wired to their own screens. A loading panel covers
 * the wait and is hidden on both success and error.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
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

public class ActionRequired extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_required);

        // The chat button is wired once here, while the rows below are rewired on every response.
        Button chat = findViewById(R.id.chat);
        chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActionRequired.this,Messages.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the counts each time the screen returns
        // to the front, such as after coming back from a row's target screen.
        makeRequest();
    }

    private void makeRequest() {
        // The panel is shown before sending, and both listeners hide it, so it does not stay up
        // after a reply or a Volley error.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3_1/bookActionRequired.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                try {
                    // Example: {"missing":"3","clarify":"0","recon":"1"} shows 3 on the missing
                    // row, which then opens MissingDocsMonths. It greys out the clarify row and
                    // shows 1 on the recon row. If a key is missing, getString throws, and every
                    // row after it keeps the state it had before.
                    JSONObject jsonObject = new JSONObject(response);

                    // Counts are compared as text, so only the exact string "0" means nothing to
                    // do. Such a row has its badge and arrow hidden, is dimmed to 60% opacity and
                    // stops taking clicks.
                    if (jsonObject.getString("missing").equals("0")){
                        findViewById(R.id.ar_missingLayout).setVisibility(View.GONE);
                        findViewById(R.id.ar_missingForward).setVisibility(View.GONE);
                        findViewById(R.id.ar_missing).setAlpha(0.6f);
                        findViewById(R.id.ar_missing).setClickable(false);
                    } else {
                        TextView itemCount = findViewById(R.id.ar_missingCount);
                        itemCount.setText(jsonObject.getString("missing"));
                        findViewById(R.id.ar_missingLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.ar_missingForward).setVisibility(View.VISIBLE);

                        // Setting a click listener also makes the row clickable again, which
                        // undoes setClickable(false) from an earlier zero response.
                        findViewById(R.id.ar_missing).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ActionRequired.this,MissingDocsMonths.class));
                            }
                        });
                    }

                    if (jsonObject.getString("clarify").equals("0")){
                        findViewById(R.id.ar_clarifyLayout).setVisibility(View.GONE);
                        findViewById(R.id.ar_clarifyForward).setVisibility(View.GONE);
                        findViewById(R.id.ar_clarify).setAlpha(0.6f);
                        findViewById(R.id.ar_clarify).setClickable(false);
                    } else {
                        TextView itemCount = findViewById(R.id.ar_clarifyCount);
                        itemCount.setText(jsonObject.getString("clarify"));
                        findViewById(R.id.ar_clarifyLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.ar_clarifyForward).setVisibility(View.VISIBLE);

                        findViewById(R.id.ar_clarify).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(new Intent(ActionRequired.this,ClarifyList.class));
                            }
                        });
                    }

                    if (jsonObject.getString("recon").equals("0")){
                        findViewById(R.id.ar_reconLayout).setVisibility(View.GONE);
                        findViewById(R.id.ar_reconForward).setVisibility(View.GONE);
                        findViewById(R.id.ar_recon).setAlpha(0.6f);
                        findViewById(R.id.ar_recon).setClickable(false);
                    } else {
                        TextView itemCount = findViewById(R.id.ar_reconCount);
                        itemCount.setText(jsonObject.getString("recon"));
                        findViewById(R.id.ar_reconLayout).setVisibility(View.VISIBLE);
                        findViewById(R.id.ar_reconForward).setVisibility(View.VISIBLE);

                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is only logged. The loading panel is already
                    // hidden, so the rows keep whatever they showed before.
                    e.printStackTrace();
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

                // getParams runs when Volley builds the POST body, so the session values are read
                // at send time. Absent keys are sent as empty strings.
                SharedPreferences sharedPreferences = getSharedPreferences("session", Context.MODE_PRIVATE);

                String database = sharedPreferences.getString("Database","");
                String id = sharedPreferences.getString("Id", "");

                Map<String, String> params = new HashMap<>();
                params.put("database", database);
                params.put("id", id);
                return params;
            }
        };

        // The 5000 ms timeout with zero retries means a slow server produces one error callback
        // after about five seconds instead of repeated posts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);
    }
}
