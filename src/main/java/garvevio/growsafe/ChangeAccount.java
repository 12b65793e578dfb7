/*
 * Lists the company accounts linked to the current user and switches the session to one of them.
 * makeRequest posts the session's database, Id and appUserId. It turns the returned JSON array
 * into newList through createList, binds it through MyListAdapter and installs the tap handler.
 * Tapping a row sends that row's username and password to the login endpoint. On success the
 * "session" preferences are replaced with the returned account data, and the list is fetched again
 * so the selected mark moves to the new account.
 */
package garvevio.growsafe;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaredrummler.android.device.DeviceName;

import garvevio.growsafe.listviewitems.Items_Useraccounts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangeAccount extends AppCompatActivity {

    ArrayAdapter<Items_Useraccounts> adapter;
    public JSONArray jsonArray;
    /**
     * Backing list shared by createList, the adapter and getView. It is cleared before each refill
     * so repeated fetches do not duplicate rows.
     */
    private List<Items_Useraccounts> newList = new ArrayList<>();
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_useraccess);

        ((TextView) findViewById(R.id.heading)).setText("Change Account");

        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        makeRequest();
    }

    /**
     * Each array element must carry CompanyId, CompanyName, Username and Password. An element
     * missing one of them is logged and skipped while the loop carries on, so one bad entry drops
     * only its own row.
     */
    public void createList() {
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_Useraccounts(jsonObject.getString("CompanyId"), jsonObject.getString("CompanyName"), jsonObject.getString("Username"), jsonObject.getString("Password")));


            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Credentials come from the tapped row's own text views. getView puts the account's Username
     * into ua_email and its Password into ua_password, so those two views feed changeCompany.
     */
    private void onitemclick() {

        ((ListView) findViewById(R.id.useraccess_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView email = view.findViewById(R.id.ua_email);
                TextView password = view.findViewById(R.id.ua_password);

                changeCompany(email.getText().toString(), password.getText().toString());
            }
        });
    }

    private void insertintoList() {

        try {
            // A fresh adapter is set after every fetch instead of notifying the old one. The catch
            // only logs if binding the list fails.
            adapter = new ChangeAccount.MyListAdapter();
            ListView lv = findViewById(R.id.useraccess_lv);
            lv.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeRequest() {

        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = "https://cloud-service.example/android/v2_0/changeAccountList.php";

        RequestQueue requestQueue = MainActivity.requestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // A null body, the literal "null" or an empty array all mean no accounts. In that
                // case the list is emptied and hidden, and hr_nostaff is left as it is.
                if (response == null || response.equals("null") || response.equals("[]")) {
                    newList.clear();
                    ListView lv = findViewById(R.id.useraccess_lv);
                    lv.setAdapter(null);
                    lv.setVisibility(View.GONE);
                } else {
                    try {

                        findViewById(R.id.useraccess_lv).setVisibility(View.VISIBLE);
                        findViewById(R.id.hr_nostaff).setVisibility(View.GONE);
                        // A body that is not a JSON array throws here, before the list is rebuilt.
                        // The old adapter then stays in place, although the list and hr_nostaff
                        // visibility have already been switched.
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        // The listener is set again after each fetch, and setting it replaces the
                        // previous one, so a tap fires only once.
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

                Map<String, String> params = new HashMap<>();

                params.put("database", shared.getString("Database", ""));
                params.put("Id", shared.getString("Id", ""));
                params.put("appUserId", shared.getString("appUserId", ""));

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    private void changeCompany(final String username, final String password) {

        // The dialog cannot be cancelled, so the user waits for the reply. Both listeners dismiss
        // it.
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
                    // Dismissing before parsing means a reply that is not JSON still closes the
                    // dialog.
                    progress.dismiss();
                    JSONObject object = new JSONObject(response);

                    // Any status other than "Error" counts as success. With "Error", nothing is
                    // saved and the current session stays as it was.
                    if (!object.getString("status").equals("Error")) {
                        SharedPreferences.Editor editor = shared.edit();
                        // clear() runs first, so every key from the old account is removed,
                        // including keys not written back here such as billingAmount. Only the
                        // fields below exist after the switch, and BiometricAccess is reset to
                        // "0".
                        editor.clear();
                        editor.putString("CompanyName",object.getString("CompanyName"));
                        editor.putString("Address",object.getString("Address"));
                        editor.putString("PhoneNumber",object.getString("PhoneNumber"));
                        editor.putString("Database", object.getString("database"));
                        editor.putString("Id", object.getString("Id"));
                        editor.putString("Currency", object.getString("Currency"));
                        editor.putString("OwnerName", object.getString("OwnerName"));
                        editor.putString("UserId", object.getString("UserId"));

                        editor.putString("appUserId", object.getString("appUserId"));
                        editor.putString("Email",object.getString("Email"));
                        editor.putString("BiometricAccess","0");
                        editor.putString("ImageLink",object.getString("displayImage"));

                        editor.apply();
                        editor.commit();

                        // Fetching again with the new Database, Id and appUserId rebuilds the
                        // list, so getView marks the newly chosen company.
                        makeRequest();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress.dismiss();
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();

                // The login goes against the fixed "useraccess" database, not the session's one.
                // It also carries device details: OS release, maker and model name, app version
                // and the Android ID.
                params.put("database", "useraccess");
                params.put("username", username);
                params.put("password", password);
                params.put("osversion",Build.VERSION.RELEASE);
                params.put("devicename", Build.MANUFACTURER + " " + DeviceName.getDeviceName());
                params.put("appversion","3.1");
                params.put("uniqueid", Settings.System.getString(getContentResolver(), Settings.Secure.ANDROID_ID));

                // A null Firebase token is sent as an empty string, so the token parameter is
                // present in every request.
                String token = FirebaseInstanceId.getInstance().getToken();
                if (token == null) token="";
                params.put("token",token);

                return params;
            }
        };

        requestQueue.add(stringRequest);
    }

    private class MyListAdapter extends ArrayAdapter<Items_Useraccounts> {

        public MyListAdapter() {
            // Passing newList as the backing list makes the adapter's count and positions follow
            // whatever createList last stored there.
            super(ChangeAccount.this, R.layout.items_useraccounts, newList);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Rows are recycled, so every text, visibility and enabled state is set on each call
            // to avoid stale values left from another account.
            View itemView = convertView;

            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_useraccounts, parent, false);
            }
            try {
                Items_Useraccounts currentItem = newList.get(position);
                TextView username = itemView.findViewById(R.id.ua_username);
                TextView companyId = itemView.findViewById(R.id.ua_id);
                TextView email = itemView.findViewById(R.id.ua_email);
                TextView password = itemView.findViewById(R.id.ua_password);
                ImageView selected = itemView.findViewById(R.id.ua_selected);

                username.setText(currentItem.getCompanyname());
                companyId.setText(currentItem.getCompanyid());
                email.setText(currentItem.getUsername());
                password.setText(currentItem.getPassword());

                // Only the row whose company id equals the session Id (default "0" when unset)
                // shows the selected mark and keeps its main layout enabled and clickable; every
                // other row is disabled. Example: with session Id "12" and rows for companies 12
                // and 7, row 12 is marked and row 7 is disabled.
                if (companyId.getText().toString().equals(shared.getString("Id","0"))){
                    selected.setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.ua_mainlayout).setEnabled(true);
                    itemView.findViewById(R.id.ua_mainlayout).setClickable(true);
                } else {
                    selected.setVisibility(View.GONE);
                    itemView.findViewById(R.id.ua_mainlayout).setEnabled(false);
                    itemView.findViewById(R.id.ua_mainlayout).setClickable(false);
                }

            } catch (Exception e) {
                // A row that fails to bind is only logged and is still returned, possibly showing
                // old or empty values.
                e.printStackTrace();
            }

            return itemView;
        }
    }
}
