/*
 * Lists the POS payment methods fetched from the server and opens Fragment_POSPayments_Details to
 * add or edit one. The chosen payment is passed on through the public static fields posPayId,
 * posPayName and posPayPrints, which the details screen reads while building its view. A posPayId
 * of "0" means a new payment. Every onResume resets the id and reloads through makeRequest.
 * makeRequest parses the JSON array into newList with createList, binds a fresh MyListAdapter and
 * installs the row-click handler.
 */
package garvevio.growsafe.pos;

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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class Fragment_POSPayment extends BaseFragment  {

    ArrayAdapter<Items_possetPayment> adapter;
    /**
     * These are static, so they hold the last selection shared across all instances until the next
     * reset or row tap.
     */
    public static String posPayId, posPayName, posPayPrints;
    /**
     * The adapter is built over this same list object, so createList clears it and refills it in
     * place rather than replacing it.
     */
    private List<Items_possetPayment> newList;
    public JSONArray jsonArray;
    SharedPreferences shared;
    View mainview;

    public static Fragment_POSPayment newInstance(int instance) {
        Bundle bundle = new Bundle();
        bundle.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSPayment f = new Fragment_POSPayment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_pospayments, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        // The id is reset so that the details screen treats the next push as a new payment unless
        // a row tap sets it.
        posPayId = "0";
        ((RelativeLayout)mainview.findViewById(R.id.posset_catgories_add)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is set to "0" again because a row tap may have set it since onResume.
                // With "0", the details screen shows blank fields and sends update=0.
                posPayId = "0";
                // This pushes the details screen one level deeper by passing the next instance
                // number.
                mFragmentNavigation.pushFragment(Fragment_POSPayments_Details.newInstance(mInt + 1));
            }
        });
        return mainview;
    }

    /**
     * The row position indexes newList directly because the adapter shows that list in order. The
     * handler is installed again after each successful load, and each call replaces the previous
     * listener.
     */
    private void onitemclick(){
        ListView listView = mainview.findViewById(R.id.categList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // All three static fields are set before the push, since the details screen reads
                // them in onCreateView.
                Items_possetPayment selectedItem = newList.get(position);
                posPayId = selectedItem.getId();
                posPayName = selectedItem.getName();
                posPayPrints = selectedItem.getPrints();
                mFragmentNavigation.pushFragment(Fragment_POSPayments_Details.newInstance(mInt + 1));
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // A new list is made on each resume and the data is reloaded, so returning from the
        // details screen shows any saved change.
        newList = new ArrayList<>();
        newList.clear();
        posPayId = "0";
        makeRequest();
    }

    /**
     * Each element must have "name", "id" and "prints". An element missing any of them is skipped
     * with a stack trace while the rest are kept. For example,
     * [{"name":"Cash","id":"3","prints":"1"},{"name":"Card"}] gives one row.
     */
    public void createList() {
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_possetPayment(jsonObject.getString("name"), jsonObject.getString("id"), jsonObject.getString("prints")));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.categList);
            list.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MyListAdapter extends ArrayAdapter<Items_possetPayment> {
        MyListAdapter() {
            super(getActivity(), R.layout.fragment_poscategories_items, newList);
        }

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.fragment_poscategories_items, parent, false);
            }
            try {
                Items_possetPayment currentItem = newList.get(position);
                TextView listName = itemView.findViewById(R.id.pos_cat_head);
                listName.setText(currentItem.getName());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    private void makeRequest() {
        // The list is hidden and the spinner shown until the response or error arrives.
        mainview.findViewById(R.id.categList).setVisibility(View.GONE);
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/posPayments.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    // Only the exact text "[]" counts as empty. Any other reply goes to the JSON
                    // parse path.
                    if (response.equals("[]")) {
                        Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                        // The list is cleared and the adapter removed so that no rows from an
                        // earlier load stay visible.
                        newList.clear();
                        ListView list = mainview.findViewById(R.id.categList);
                        list.setAdapter(null);
                        list.setVisibility(View.GONE);
                    }
                    else {
                        mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                        try {
                            mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                            newList.clear();
                            // If parsing fails, the list is made visible but is not rebuilt.
                            jsonArray = new JSONArray(response);
                            createList();
                            insertintoList();
                            // The click handler is installed after the adapter, so a tapped
                            // position always maps to the list just filled.
                            onitemclick();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the spinner is hidden. The list stays hidden, as makeRequest left
                // it.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                return params;
            }
        };
        // Timeout is 5000 ms with no retries, so a slow reply ends in the error branch after 5 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

}
