/*
 * Screen for per-category notification settings held on the server. onCreate reads the "session"
 * preferences and the FCM token, then makeRequest posts them. createList turns the JSON array
 * reply into Items_mis_first rows in newList, and insertintoList binds newList through
 * MyListAdapter to the list view. Rows with isHead "1" show a category heading, and other rows
 * show a switch. Toggling a switch updates the item in memory and posts the new state through
 * updateVisible. The adapter reads newList by position, so createList has to run before
 * insertintoList.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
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
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenter extends AppCompatActivity {

    /**
     * Backing list shared with the adapter. It is cleared and refilled in place rather than
     * replaced.
     */
    private List<NotificationCenter.Items_mis_first> newList = new ArrayList<>();
    public JSONArray jsonArray;
    ArrayAdapter<NotificationCenter.Items_mis_first> adapter;
    SharedPreferences session ;
    String token = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_center);
        session = getSharedPreferences("session", Context.MODE_PRIVATE);
        // getToken can return null before a token exists, which is why makeRequest substitutes an
        // empty string.
        token = FirebaseInstanceId.getInstance().getToken();
        makeRequest();
    }



    public void createList() {
        newList.clear();
        // Exceptions are caught per element, so an element that is malformed or missing a key is
        // skipped and the rest still load.
        for(int i = 0 ; i < jsonArray.length() ; i++){
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                // Every field is kept as a string, and the flags are later compared to "1" as
                // text.
                newList.add(new NotificationCenter.Items_mis_first(object.getString("NotiName"), object.getString("id"), object.getString("isCheck"), object.getString("Category"), object.getString("isHead")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            // Each successful response builds a new adapter that replaces the one already on the
            // list.
            adapter = new NotificationCenter.MyListAdapter();
            ListView list = findViewById(R.id.mis_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onitemclick() {

    }

    /**
     * One settings row. When isHead is "1" only Category is shown, and otherwise NotiName is shown
     * with a switch set from isCheck.
     */
    class Items_mis_first {
        private String NotiName;
        private String id;
        private String isCheck;
        private String isHead;
        private String Category;


        Items_mis_first(String notiName, String id, String isCheck, String category, String isHead) {
            this.NotiName = notiName;
            this.id = id;
            this.isCheck = isCheck;
            Category = category;
            this.isHead = isHead;
        }

        public String getNotiName() {
            return NotiName;
        }

        public String getId() {
            return id;
        }

        public String getIsCheck() {
            return isCheck;
        }

        public String getCategory() {
            return Category;
        }

        public String getIsHead() {
            return isHead;
        }
    }

    /**
     * Rows are drawn from newList.get(position) rather than from ArrayAdapter's own storage.
     */
    private class MyListAdapter extends ArrayAdapter<NotificationCenter.Items_mis_first> {
        public MyListAdapter() {
            super(NotificationCenter.this, R.layout.items_notificationcenter, newList);
        }
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView;
            // A recycled row is reused, so every view's visibility and state must be set again
            // below.
            if (convertView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_notificationcenter, parent, false);
            }else{
                itemView = convertView;
            }
            try {
                final NotificationCenter.Items_mis_first currentitem = newList.get(position);
                // Only the exact string "1" marks a heading. Any other value, "0" included,
                // renders a switch row.
                if(currentitem.isHead.equals("1")){
                    ((TextView) itemView.findViewById(R.id.hname)).setText(currentitem.getCategory());
                    itemView.findViewById(R.id.isHead).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.notHead).setVisibility(View.GONE);
                }else {
                    Switch view = itemView.findViewById(R.id.nswitch);
                    // A recycled row still carries the previous item's listener
                    view.setOnCheckedChangeListener(null);
                    // The checked state is restored while no listener is attached, so drawing a
                    // row does not post an update to the server.
                    if(currentitem.isCheck.equals("1")){
                        view.setChecked(true);
                    }else {
                        view.setChecked(false);
                    }
                    ((TextView) itemView.findViewById(R.id.nname)).setText(currentitem.getNotiName());
                    itemView.findViewById(R.id.isHead).setVisibility(View.GONE);
                    itemView.findViewById(R.id.notHead).setVisibility(View.VISIBLE);
                    // The listener captures this row's item. Writing isCheck back keeps the switch
                    // correct when the row scrolls away and is drawn again.
                    view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Maps the switch to the server's text flag: on gives "1" and off
                            // gives "0".
                            String visible = "0";
                            if(isChecked){visible = "1";}
                            currentitem.isCheck = visible;
                            updateVisible(visible,currentitem.getId());
                        }
                    });
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return itemView;
        }
    }
    /**
     * Posts one switch change, with the session database and id, the row id as tableId and isOn as
     * "1" or "0". The reply is ignored and failures are only logged, so the switch keeps its new
     * position even when the server did not store it.
     */
    private void updateVisible(final String isOn, final String id) {
        String url = MainActivity.serverURL + "v3/setNotiUpdate.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String s) {
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", volleyError.toString());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("tableId", id);
                params.put("isOn", isOn);
                return params;
            }
        };
        // 5000 ms timeout with 0 retries, so each change is attempted once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Loads the settings list, sending the session values, the FCM token and appUserId.
     */
    private void makeRequest() {
        String url = MainActivity.serverURL + "v3/setNotification.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String s) {
                // Only the exact reply "[]" counts as empty, which shows a toast and detaches the
                // adapter. Any other non-JSON reply throws JSONException and leaves the current
                // list as it was.
                if (s.equals("[]")) {
                    Toast.makeText(NotificationCenter.this, "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    ((ListView) findViewById(R.id.mis_lv)).setAdapter(null);
                }else {
                    try {
                        jsonArray = new JSONArray(s);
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
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", volleyError.toString());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                // A missing token is sent as an empty string so the parameter is always present.
                if(token != null) {
                    params.put("token", token);
                }else {
                    params.put("token", "");
                }
                params.put("appUserId", session.getString("appUserId", "0"));
                return params;
            }
        };
        // Single attempt with a 5000 ms timeout, and errors are only logged.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
