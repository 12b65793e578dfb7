/*
 * Signs a user in: the button checks that both fields are filled, then login posts the credentials
 * with device details and the push token while a progress dialog blocks the screen. On a reply
 * whose status is not "Error" the "session" preferences are wiped and rewritten from the reply,
 * MainActivity is started and this screen closes. MainActivity opens normally only when Id is
 * present in those preferences, so this write is what lets it past its login check.
 */
package garvevio.growsafe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaredrummler.android.device.DeviceName;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {

    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        Button login = findViewById(R.id.login_button);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText username = findViewById(R.id.login_username);
                EditText password = findViewById(R.id.login_password);

                // Only lengths are checked, so whitespace-only input passes.
                if (username.getText().length() == 0 || password.getText().length() == 0) {
                    Toast.makeText(LoginActivity.this, "Username and password are required.", Toast.LENGTH_SHORT).show();
                } else {
                    login(username.getText().toString(), password.getText().toString());
                }
            }
        });
    }

    private void login(final String username, final String password) {

        // Not cancelable, so only the response or error callback can dismiss it.
        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Logging in");
        progress.setMessage("Connecting to server...");
        progress.setCancelable(false);
        progress.show();

        String url = "https://cloud-service.example/android/v2_0/changeAccount.php";

        RequestQueue requestQueue = MainActivity.requestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissed before parsing, so a malformed reply cannot leave the dialog on
                    // screen.
                    progress.dismiss();
                    JSONObject object = new JSONObject(response);

                    // Only the exact status "Error" is a failure; any other value is taken as
                    // success.
                    if (object.getString("status").equals("Error")) {
                        Toast.makeText(LoginActivity.this, object.getString("message"), Toast.LENGTH_LONG).show();
                    } else {
                        SharedPreferences.Editor editor = shared.edit();
                        // Clearing first drops every key of a previous account before the new ones
                        // are written.
                        editor.clear();
                        editor.putString("CompanyName", object.getString("CompanyName"));
                        editor.putString("Address", object.getString("Address"));
                        editor.putString("PhoneNumber", object.getString("PhoneNumber"));
                        editor.putString("Database", object.getString("database"));
                        editor.putString("Id", object.getString("Id"));
                        editor.putString("Currency", object.getString("Currency"));
                        editor.putString("OwnerName", object.getString("OwnerName"));
                        editor.putString("UserId", object.getString("UserId"));
                        editor.putString("appUserId", object.getString("appUserId"));
                        editor.putString("Email", object.getString("Email"));
                        // BiometricAccess is reset to "0" at each login, whatever it held before.
                        editor.putString("BiometricAccess", "0");
                        editor.putString("ImageLink", object.getString("displayImage"));
                        // commit writes synchronously, so the session is stored before
                        // MainActivity starts and checks for Id.
                        editor.commit();

                        startActivity(new Intent(LoginActivity.this, MainActivity.class));
                        // Finishing removes this screen, so back from MainActivity does not return
                        // to login.
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(LoginActivity.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error dismisses the dialog and only logs; the user sees no message.
                progress.dismiss();
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // Login always targets the fixed "useraccess" database, unlike the later calls
                // that send the Database saved here.
                params.put("database", "useraccess");
                params.put("username", username);
                params.put("password", password);
                params.put("osversion", Build.VERSION.RELEASE);
                params.put("devicename", Build.MANUFACTURER + " " + DeviceName.getDeviceName());
                params.put("appversion", "3.1");
                params.put("uniqueid", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                String token = FirebaseInstanceId.getInstance().getToken();
                // Keeps the token parameter present, empty when no token has been issued yet.
                if (token == null) token = "";
                params.put("token", token);

                return params;
            }
        };

        // No retry policy is set, so Volley's default applies.
        requestQueue.add(stringRequest);
    }
}
