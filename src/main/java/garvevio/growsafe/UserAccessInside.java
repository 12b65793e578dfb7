/*
 * Shows the user chosen on the user access list, reading the name and active flag from
 * settings_useraccess's static fields. Each toggle of the switch is posted to the server straight
 * away as "1" or "0", with the session's database and id. The response body is ignored and errors
 * are only logged, so the switch keeps whatever position the user left it in.
 */
package garvevio.growsafe;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class UserAccessInside extends AppCompatActivity {

    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_access_inside);
        shared = getSharedPreferences("session", MODE_PRIVATE);

        ((TextView) findViewById(R.id.uai_name)).setText(settings_useraccess.UserName);
        Switch access = findViewById(R.id.uai_switch);
        // The switch is on only when UserActive is exactly "1". It is set before the listener is
        // attached, so showing the current state sends nothing.
        access.setChecked(settings_useraccess.UserActive.equals("1"));
        access.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change posts at once, so quickly toggling the switch sends one request per
                // change.
                updateAccess(isChecked ? "1" : "0");
            }
        });
    }

    private void updateAccess(final String isOn) {
        // The endpoint is built on MainActivity.serverURL.
        String url = MainActivity.serverURL + "v3/cpUserAccessUpdate.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                // UserId names the user whose access changes, while database and id identify the
                // signed-in company from the session.
                params.put("UserId", settings_useraccess.UserId);
                params.put("isOn", isOn);
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
}
