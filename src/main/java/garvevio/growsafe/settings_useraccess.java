/*
 * Lists the staff accounts returned by the server and opens UserAccessInside for the tapped one.
 * Each onResume posts the session's database and id values, so the list reloads on return from the
 * detail screen. A "null" or "[]" reply hides the list and shows the no-staff view. Otherwise the
 * JSON array becomes Items_UserAccess rows shown by MyListAdapter. A tap stores that user's id,
 * name and active flag in static fields before starting UserAccessInside.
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

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.listviewitems.Items_UserAccess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class settings_useraccess extends AppCompatActivity {

    /**
     * Shared by the adapter and the click listener; both index it by list position.
     */
    private List<Items_UserAccess> newList = new ArrayList<>();
    ArrayAdapter<Items_UserAccess> adapter;
    public JSONArray jsonArray;
    SharedPreferences shared;

    /**
     * Public static so the tapped user's details stay reachable after this activity starts the
     * next one.
     */
    public static String UserId;
    public static String UserName;
    public static String UserActive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_useraccess);
        shared=getSharedPreferences("session",MODE_PRIVATE);
        // Defaults set once per create. UserActive starts as "0", not empty.
        UserId="";
        UserName="";
        UserActive="0";
    }
    @Override
    protected void onResume() {
        // The fetch runs on every resume, so the list is rebuilt after returning from
        // UserAccessInside.
        makeRequest();
        super.onResume();
    }
    private void onitemclick(){
        ListView listView=findViewById(R.id.useraccess_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Reads from newList by position. This matches the rows shown because the adapter
                // is built on the same list.
                Items_UserAccess user = newList.get(position);
                UserId=user.getId();
                UserName=user.getName();
                UserActive=user.getActive();
                Intent intent=new Intent(settings_useraccess.this, UserAccessInside.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Must run after jsonArray is assigned. A row missing name, id, switch or email is skipped
     * after its stack trace is printed.
     */
    public void createList(){
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                //get the ith row
                JSONObject innerObj = jsonArray.getJSONObject(i);
                String name = innerObj.getString("name");
                String id = innerObj.getString("id");
                // The server's "switch" field becomes the active flag.
                String active=innerObj.getString("switch");
                String email=innerObj.getString("email");

                // The fifth constructor argument is always an empty string here.
                newList.add(new Items_UserAccess(name,id,active,email,""));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * A fresh adapter is set on each load.
     */
    private void insertintoList(){
        try{
            adapter=new MyListAdapter();
            ListView listView=findViewById(R.id.useraccess_lv);
            listView.setAdapter(adapter);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    /**
     * The URL is built from MainActivity.serverURL with the v3/cpUserAccess.php path. No retry
     * policy is set, so Volley's default applies.
     */
    private void makeRequest() {
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/cpUserAccess.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, url , new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // The checks are exact, with no trimming, so a body with surrounding whitespace
                // goes to the parser. A non-array body only prints a JSONException, and the list
                // stays visible with its old rows.
                if (!response.equals("null") && !response.equals("[]")){
                    try {
                        // The list is shown and the no-staff view hidden before parsing, so they
                        // stay correct when a later load succeeds after an empty one.
                        findViewById(R.id.useraccess_lv).setVisibility(View.VISIBLE);
                        findViewById(R.id.hr_nostaff).setVisibility(View.GONE);
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        onitemclick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else {
                    // Clears the rows and removes the adapter so nothing stale can be tapped, then
                    // swaps the list for the no-staff view.
                    newList.clear();
                    ListView listView = findViewById(R.id.useraccess_lv);
                    listView.setAdapter(null);
                    listView.setVisibility(View.GONE);
                    findViewById(R.id.hr_nostaff).setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors only hide the spinner and log; the old list, if any, stays.
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                params.put("database", shared.getString("Database",""));
                // Sent under the lowercase key "id", taken from the preference stored as "Id".
                params.put("id", shared.getString("Id",""));
                return params;
            }
        };
        requestQueue.add(stringRequest);
    }
    /**
     * Binds each user's name and email into items_useraccess rows and reuses convertView when
     * given.
     */
    private class MyListAdapter extends ArrayAdapter<Items_UserAccess> {
        public MyListAdapter() {
            super(settings_useraccess.this, R.layout.items_useraccess, newList);
        }
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null)
                itemView = getLayoutInflater().inflate(R.layout.items_useraccess, parent, false);
            // A binding failure is printed and the row is returned as it is.
            try {
                Items_UserAccess user = newList.get(position);
                TextView lv_userName = itemView.findViewById(R.id.ua_username);
                TextView lv_emails = itemView.findViewById(R.id.ua_emails);

                lv_userName.setText(user.getName());
                lv_emails.setText(user.getEmail());
            }catch (Exception e){
                e.printStackTrace();
            }
            return itemView;
        }
    }

}
