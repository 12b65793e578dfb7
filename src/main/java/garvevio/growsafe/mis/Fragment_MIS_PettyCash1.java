/*
 * Shows a searchable list of petty cash accounts with their balances, loaded once from the server.
 * makeRequest posts the session's database and id. Its response handler parses the JSON array
 * through createList into two parallel lists, binds MyListAdapter through insertintoList and
 * installs the row click handler. Typing in the search box runs the adapter's filter, which
 * matches against the full list and replaces the displayed one. Tapping a row stores that
 * account's id and name in static fields of Fragment_MIS_First and pushes Fragment_MIS_PettyCash2,
 * which reads them.
 */
package garvevio.growsafe.mis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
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

public class Fragment_MIS_PettyCash1 extends BaseFragment {

    /*AccountName, AccountId, Value*/
    ArrayAdapter<Items_mis_first> adapter;

    /**
     * Rows currently on screen. getView and the click handler index into this list, and the search
     * filter points it at its result list.
     */
    private List<Items_mis_first> newList = new ArrayList<>();
    /**
     * Full, unfiltered rows from the last response; every search runs against this list, never
     * against newList.
     */
    private List<Items_mis_first> anotherlist = new ArrayList<>();

    /**
     * Builds the fragment with the given instance number stored in its arguments bundle.
     */
    public static Fragment_MIS_PettyCash1 newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_MIS_PettyCash1 fragment = new Fragment_MIS_PettyCash1();
        fragment.setArguments(args);
        return fragment;
    }

    public JSONArray jsonArray;
    View mainview;
    SharedPreferences session;
    /**
     * Set true in onCreate and cleared after the first request, so one fragment instance fetches
     * its data only once even if onCreateView runs again.
     */
    Boolean doReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Reuses the view built on an earlier call, so returning to this fragment keeps the loaded
        // list, adapter and listeners without inflating again or sending a new request.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);

        // These preferences supply Database and Id for the request and Currency for each row's
        // amount.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView textView = mainview.findViewById(R.id.headers);
        textView.setText("Petty Cash");

        EditText inputSearch = mainview.findViewById(R.id.lv_search);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Before the first non-empty response the adapter is still null; the exception is
                // caught and printed, so typing then has no effect.
                try {
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // makeRequest needs mainview and session, so it must run after both are set above.
        if (doReload) {
            makeRequest();
            doReload = false;
        }
        return mainview;
    }

    private void onitemclick() {
        ListView listView = mainview.findViewById(R.id.mis_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View convertView, int position, long id) {
                // position indexes newList, which holds the filtered rows after a search, so the
                // tapped row maps to the account actually shown at that place.
                Items_mis_first item = newList.get(position);
                // Static fields that Fragment_MIS_PettyCash2 reads for its header and its
                // AccountId request parameter, so they must be set before the push.
                Fragment_MIS_First.AccountId = item.getAccountId();
                Fragment_MIS_First.AccountName = item.getAccountName();

                if (mFragmentNavigation != null) {
                    // Passes the next instance number mInt + 1; if no navigation is attached, the
                    // tap only updates the static fields.
                    mFragmentNavigation.pushFragment(Fragment_MIS_PettyCash2.newInstance(mInt + 1));
                }
            }
        });
    }

    /**
     * Rebuilds both lists from jsonArray. Each element yields a separate object in each list, one
     * for display and one kept as the search source.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {

                JSONObject json_data = jsonArray.getJSONObject(i);
                // All three getString calls run before either add, so a row missing a key throws
                // before anything is added and is skipped in both lists, keeping them the same
                // length and order.
                newList.add(new Items_mis_first(
                        json_data.getString("AccountName"),
                        json_data.getString("AccountId"),
                        json_data.getString("Value")));

                anotherlist.add(new Items_mis_first(
                        json_data.getString("AccountName"),
                        json_data.getString("AccountId"),
                        json_data.getString("Value")));

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    private void insertintoList() {
        try {
            // A new adapter is made on each response. It is bound to whatever object newList
            // refers to at this moment.
            adapter = new MyListAdapter();
            ListView listView = mainview.findViewById(R.id.mis_lv);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeRequest() {
        // The panel stays visible until either the response or the error listener hides it.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String URL = MainActivity.serverURL + "v3_1/acPettyCash1.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                // The response can arrive after the fragment is detached; it is then ignored and
                // nothing is touched.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // Only a body that is exactly an empty JSON array after trimming counts as no
                // data; the list is then emptied and its adapter removed.
                if (response.trim().equals("[]")) {
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ListView listView = mainview.findViewById(R.id.mis_lv);
                    listView.setAdapter(null);
                } else {
                    try {
                        // A body that is not a JSON array throws here; the error is printed and
                        // the previous lists and adapter stay as they were.
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        // The click listener is installed only once rows exist.
                        onitemclick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {

                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The defaults are sent when the session has no stored value: an empty database
                // name and id "0".
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                return params;
            }
        };

        // Timeout of 5000 ms with 0 retries, so the request is tried once; a timeout reaches the
        // error listener, which hides the panel and logs it.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    class Items_mis_first {
        private String AccountId;
        private String AccountName;
        private String Value;

        /**
         * Argument order is name, id, value, which differs from the field order; createList passes
         * them in this order.
         */
        Items_mis_first(String AccountName, String AccountId, String Value) {
            this.AccountId = AccountId;
            this.AccountName = AccountName;
            this.Value = Value;
        }

        public String getValue() {
            return Value;
        }

        public String getAccountId() {
            return AccountId;
        }

        public String getAccountName() {
            return AccountName;
        }
    }

    private class MyListAdapter extends ArrayAdapter<Items_mis_first> {
        MyListAdapter() {
            // Built over the object newList refers to now. The filter later copies its results
            // into this same object through clear and add.
            super(getActivity(), R.layout.items_mis_groups_first, newList);
        }

        private searchFilter filter;

        @Override
        public Filter getFilter() {
            // Created lazily and kept, so each adapter has one filter instance.
            if (filter == null) {
                filter = new searchFilter();
            }

            return filter;
        }


        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {

            View itemView = view;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_mis_groups_first, parent, false);
            }
            try {
                // Reads from newList by position rather than getItem; any exception while filling
                // the row is printed and the view is returned as it is.
                Items_mis_first currentItem = newList.get(position);

                TextView mName = itemView.findViewById(R.id.mis_name);
                mName.setText(currentItem.getAccountName());

                TextView mText = itemView.findViewById(R.id.mis_text);
                mText.setText("Balance");

                TextView mAmount = itemView.findViewById(R.id.mis_amount);
                // Amount is the session currency, a space, then the raw Value string, e.g.
                // Currency "USD" and Value "1,200" show "USD 1,200"; with no currency stored it
                // starts with a space.
                mAmount.setText(session.getString("Currency", "") + " " + currentItem.Value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }


        private class searchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is case-insensitive: both the query and each account name are
                // lowercased.
                String filterString = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // A non-empty query keeps rows whose name contains it anywhere, e.g. "cash"
                // matches "Main Cash Box" but not "Bank".
                if (filterString.length() > 0) {

                    ArrayList<Items_mis_first> filterList = new ArrayList<Items_mis_first>();
                    for (int j = 0, l = anotherlist.size(); j < l; j++) {
                        Items_mis_first t = anotherlist.get(j);
                        if (t.getAccountName().toLowerCase().contains(filterString)) {
                            filterList.add(t);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // An empty query returns the full list object itself, so after publishing,
                    // newList and anotherlist refer to the same list.
                    synchronized (this) {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // newList now refers to the result, which getView and the click handler read.
                // Clearing and re-adding copies the same items into the adapter's own list so its
                // item count matches. The invalidate call then makes the list view redraw every
                // row.
                newList = (ArrayList<Items_mis_first>) filterResults.values;
                notifyDataSetChanged();
                clear();
                int k = 0;
                int size = newList.size();
                while (k < size) {
                    add(newList.get(k));
                    k++;
                }
                notifyDataSetInvalidated();
            }

        }
    }
}
