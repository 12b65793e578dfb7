/*
 * Lists POS users fetched from the server and opens a details screen for adding or editing one.
 * Details are handed over through public static fields rather than arguments. onResume starts a
 * new list and calls makeRequest on every resume, so coming back from the details screen reloads
 * the list. A response is parsed into jsonArray, then createList, insertintoList and onitemclick
 * run in that order to fill the list and wire row taps.
 */
package garvevio.growsafe.pos;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.BaseFragment;
import garvevio.growsafe.MainActivity;
import garvevio.growsafe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_POSUsers extends BaseFragment {
    /**
     * Static hand-off to the details screen. Tapping a row sets all four fields, while the add
     * button sets only posUserId to "0", leaving the others at the last tapped row's values.
     */
    public static String posUserId ,posUserName,posUserPassword,posUserAccess;


    /**
     * Builds the fragment with the instance number stored in its arguments under the argsInstance
     * key.
     */
    public static Fragment_POSUsers newInstance(int instance) {

        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSUsers oFrag = new Fragment_POSUsers();
        oFrag.setArguments(args);
        return oFrag;
    }
    ArrayAdapter<Items_possetUser> adapter;
    View mainview;
    /**
     * Null until the first onResume, which replaces it with a new list each time.
     */
    private List<Items_possetUser> newList;
    SharedPreferences shared;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_posusers, container, false);

        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        posUserId = "0";
        RelativeLayout rl = mainview.findViewById(R.id.posset_catgories_add);
        rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // posUserId is reset to "0" right before the push, so the details screen opens on
                // id "0" for this add action.
                posUserId = "0";
                mFragmentNavigation.pushFragment(Fragment_POSUsers_Details.newInstance(mInt + 1));
            }
        });
        return mainview;

    }

    private void onitemclick() {
        ListView list = mainview.findViewById(R.id.categList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes newList directly, because the adapter was built over that same
                // list in insertintoList.
                Items_possetUser selectedItem = newList.get(position);
                posUserId = selectedItem.getId();
                posUserName = selectedItem.getName();
                posUserAccess = selectedItem.getAccess();
                // The user's password is copied into a public static field along with the other
                // values.
                posUserPassword = selectedItem.getPassword();
                mFragmentNavigation.pushFragment(Fragment_POSUsers_Details.newInstance(mInt + 1));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        newList = new ArrayList<>();
        newList.clear();
        // Resetting the id here means a return from the details screen does not leave the last
        // selected id in posUserId.
        posUserId = "0";
        makeRequest();
    }

    /**
     * Appends one item per array object. An object missing any of name, id, password or access
     * throws before the add, so that whole user is skipped. For example,
     * {"name":"Ana","id":"7","password":"x","access":"1"} becomes an item with id "7".
     */
    public void createList() {

        newList.clear();
        String uName, uId, uPassword, uAccess;
        for (int x = 0; x < jsonArray.length(); x++) {
            try {
                JSONObject jobj = jsonArray.getJSONObject(x);
                uName = jobj.getString("name");
                uId = jobj.getString("id");
                uPassword = jobj.getString("password");
                uAccess = jobj.getString("access");
                newList.add(new Items_possetUser(uName, uId,uPassword,uAccess));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Reuses the categories row layout and shows only each user's name in pos_cat_head.
     */
    private class MyListAdapter extends ArrayAdapter<Items_possetUser> {
        MyListAdapter() {
            super(getActivity(), R.layout.fragment_poscategories_items, newList);
        }

        @SuppressLint("ViewHolder")
        @NonNull
        @Override
        public View getView(int position, View itemView, @NonNull ViewGroup parent) {
            if (itemView == null)
                itemView = getLayoutInflater().inflate(R.layout.fragment_poscategories_items, parent, false);
            try {

                Items_possetUser currentItem = newList.get(position);
                ((TextView) itemView.findViewById(R.id.pos_cat_head)).setText(currentItem.getName());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.categList);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONArray jsonArray;

    /**
     * Hides the list and shows the loading panel, then posts the session's database and id to
     * posUsers.php.
     */
    private void makeRequest() {
        mainview.findViewById(R.id.categList).setVisibility(View.GONE);
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/posUsers.php";

        RequestQueue queue = MainActivity.requestQueue(getContext());

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The outer catch covers failures outside JSON parsing, such as the views
                        // below being unavailable when the response arrives.
                        try {

                            mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                            // The exact string "[]" means there are no users, so the list is
                            // emptied, detached from its adapter and kept hidden.
                            if (response.equals("[]")) {
                                Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();

                                newList.clear();
                                ListView list = mainview.findViewById(R.id.categList);
                                list.setAdapter(null);
                                list.setVisibility(View.GONE);
                            } else {
                                mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                                try {
                                    mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                                    newList.clear();
                                    // jsonArray must be set before createList, which reads it.
                                    jsonArray = new JSONArray(response);
                                    createList();
                                    insertintoList();
                                    onitemclick();
                                } catch (JSONException e) {
                                    e.printStackTrace();

                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The list was hidden when the request started and stays hidden after an error, so
                // the screen shows neither rows nor the loading panel.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                // Both values fall back to an empty string when the session has none stored.
                params.put("id", shared.getString("Id", ""));

                return params;
            }
        };

        int socketTimeout = 5000;
        // A 5000 ms timeout with 0 retries, so each request is tried once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }


}
