/*
 * Shows the POS menu categories fetched from the server and opens the category screen for the one
 * tapped. Each onResume makes a fresh newList, resets posMenuCatId to "0" and calls makeRequest,
 * which POSTs the session's Database and Id to posCategories.php. A non-empty JSON array reply is
 * parsed by createList into newList, shown through MyListAdapter, and then onitemclick attaches
 * the tap handler. A tap copies the row's id and name into the static fields and pushes
 * Fragment_POSMenu_Categories, so they act as state shared between the two screens.
 */
package garvevio.growsafe.pos;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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

public class Fragment_POSMenu extends BaseFragment {
    /**
     * Static so the next screen can read the chosen category; "0" means none is chosen and is set
     * on view creation and on every resume.
     */
    public static String posMenuCatId, posMenuCatName;
    /**
     * Holds the last parsed reply, shared statically beyond this fragment.
     */
    public static JSONArray posMenuCatArray;
    public JSONArray jsonArray;
    ArrayAdapter<Items_possetCat> adapter;
    private List<Items_possetCat> newList;
    View mainview;

    public static Fragment_POSMenu newInstance(int instanceNumber) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instanceNumber);
        Fragment_POSMenu fragment = new Fragment_POSMenu();
        fragment.setArguments(args);
        return fragment;
    }

    SharedPreferences shared;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainview = inflater.inflate(R.layout.fragment_posmenucategory, container, false);
        // The "session" preferences supply the Database and Id values posted in makeRequest.
        shared = getContext().getSharedPreferences("session", 0);

        posMenuCatId = "0";
        return mainview;
    }

    /**
     * Attached only after a non-empty reply; the handler looks up newList by position, which works
     * because the adapter shows newList in the same order.
     */
    private void onitemclick() {
        final ListView list = mainview.findViewById(R.id.categList);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Items_possetCat selectedItem = newList.get(position);
                posMenuCatId = selectedItem.getId();
                posMenuCatName = selectedItem.getName();
                // The pushed screen gets an instance number one above this fragment's mInt.
                mFragmentNavigation.pushFragment(Fragment_POSMenu_Categories.newInstance(mInt + 1));
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // newList is only allocated here, so createList and the adapter rely on onResume having
        // run, and each resume starts from an empty list.
        newList = new ArrayList<>();
        newList.clear();
        posMenuCatId = "0";
        // The categories are fetched again on every resume, not only on first creation.
        makeRequest();
    }

    /**
     * An object missing "name" or "id" is logged and skipped, so three objects where the second
     * lacks "id" give two rows.
     */
    public void createList() {
        newList.clear();
        JSONObject jsonObject;
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_possetCat(jsonObject.getString("name"), jsonObject.getString("id")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new adapter is built on each call and wraps newList itself, not a copy.
     */
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.categList);
            list.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void makeRequest() {
        mainview.findViewById(R.id.categList).setVisibility(View.GONE);
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String urlJsonObj = MainActivity.serverURL + "v3/posCategories.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlJsonObj, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    // Only the exact text "[]" counts as empty; a padded empty array takes the
                    // else branch and parses to zero rows.
                    if (response.equals("[]")) {
                        Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                        newList.clear();
                        ListView lst = mainview.findViewById(R.id.categList);
                        lst.setAdapter(null);
                        lst.setVisibility(View.GONE);
                    } else {
                        mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                        try {
                            mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                            newList.clear();
                            // If parsing fails, the error is only logged and the list stays
                            // visible with its earlier adapter.
                            jsonArray = new JSONArray(response);
                            posMenuCatArray = jsonArray;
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
                // On an error or timeout only the spinner is hidden; the list stays hidden and
                // nothing is shown to the user.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A missing preference is sent as an empty string.
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                return params;
            }
        };
        // Timeout is 5000 ms with zero retries, so there is a single attempt that fails after five
        // seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private class MyListAdapter extends ArrayAdapter<Items_possetCat> {
        public MyListAdapter() {
            super(getActivity(), R.layout.fragment_poscategories_items, newList);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            View itemView = view;
            // A recycled row view is reused and only its text is replaced.
            if (view == null)
                itemView = getLayoutInflater().inflate(R.layout.fragment_poscategories_items, parent, false);
            try {
                Items_possetCat currentitem = newList.get(position);
                TextView name = itemView.findViewById(R.id.pos_cat_head);
                name.setText(currentitem.getName());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return itemView;
        }
    }

}
