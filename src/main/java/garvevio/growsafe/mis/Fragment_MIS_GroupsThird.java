/*
 * Loads rows for the selected account from the server, lists each row's date, upload count and
 * balance, and lets the user narrow the list by typing part of a date. The request is sent once
 * per fragment instance, on the first view creation. Its parameters come from the session
 * preferences and from static selection fields on Fragment_MIS_First. The JSON reply fills two
 * parallel lists: newList, which the adapter and the click handler read, and anotherlist, the full
 * copy the search filter matches against. Tapping a row writes that row's account, date and a
 * header back into those static fields, then pushes Fragment_MIS_GroupsFourth.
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

public class Fragment_MIS_GroupsThird extends BaseFragment {

    /**
     * Inflated once and kept, so coming back to this fragment reuses the same view tree, list and
     * search listener instead of rebuilding them.
     */
    View mainview;
    /**
     * Null until the first non-empty reply is parsed; the search watcher relies on its catch block
     * for any typing that happens earlier.
     */
    ArrayAdapter<Items_mis_first> adapter;
    /**
     * Rows currently shown; getView and the click handler index into this list by position, and
     * the filter replaces it with each result.
     */
    private List<Items_mis_first> newList = new ArrayList<>();
    /**
     * Unfiltered copy of every parsed row, used as the source for each search so that clearing the
     * query brings back the full list.
     */
    private List<Items_mis_first> anotherlist = new ArrayList<>();
    public JSONArray jsonArray;
    SharedPreferences session;
    /**
     * Set true in onCreate and cleared after the first request, so recreating only the view does
     * not fetch again.
     */
    Boolean doReload;

    public static Fragment_MIS_GroupsThird newInstance(int index) {

        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", index);

        Fragment_MIS_GroupsThird fragment = new Fragment_MIS_GroupsThird();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse the cached view; the header, request and search watcher below were already set up
        // on the first pass.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        // session is read later by getParams and by each row's currency label, so it must be set
        // before makeRequest runs.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        ((TextView) mainview.findViewById(R.id.headers)).setText(Fragment_MIS_First.g3Head);
        if (doReload) {
            makeRequest();
            doReload = false;
        }
        ((EditText) mainview.findViewById(R.id.lv_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Each keystroke refilters asynchronously; before a reply has built the
                    // adapter it is null, and the resulting exception is caught and logged.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return mainview;
    }


    /**
     * Called only after the adapter is set. It reads newList at click time, so a position maps to
     * the filtered row that is currently visible.
     */
    private void onitemclick() {
        ((ListView) mainview.findViewById(R.id.mis_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Items_mis_first item = newList.get(position);

                Fragment_MIS_First.AccountId = item.getAccountId();
                Fragment_MIS_First.Date = item.getPassdate();

                // Header for the next page: the account name, two spaces, then this row's
                // displayed date.
                Fragment_MIS_First.g4Head = Fragment_MIS_First.AccountName + "  " + item.getDate();

                if (mFragmentNavigation != null) {
                    // The next page is created with this fragment's mInt plus one as its index.
                    mFragmentNavigation.pushFragment(Fragment_MIS_GroupsFourth.newInstance(mInt + 1));
                }
            }
        });
    }

    /**
     * Rebuilds both lists from jsonArray. A row missing any of the five keys throws before either
     * add, so it is skipped in both lists and they stay the same length. AccountName is always an
     * empty string here.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_mis_first(
                        "",
                        jsonObject.getString("AccountId"),
                        jsonObject.getString("Balance"),
                        jsonObject.getString("Date"),
                        jsonObject.getString("Uploads"),
                        jsonObject.getString("passDate")
                ));
                anotherlist.add(new Items_mis_first(
                        "",
                        jsonObject.getString("AccountId"),
                        jsonObject.getString("Balance"),
                        jsonObject.getString("Date"),
                        jsonObject.getString("Uploads"),
                        jsonObject.getString("passDate")
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps newList in a fresh adapter, so any earlier adapter and its filter are replaced.
     */
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ((ListView) mainview.findViewById(R.id.mis_lv)).setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row value. The constructor takes the name first and the id second, which differs from the
     * field order.
     */
    class Items_mis_first {
        private String AccountId;
        private String AccountName;
        private String date;
        private String uploads;
        private String Balance;
        private String passdate;

        Items_mis_first(String AccountName, String AccountId, String Balance, String date, String uploads, String passdate) {
            this.AccountId = AccountId;
            this.AccountName = AccountName;
            this.Balance = Balance;
            this.date = date;
            this.uploads = uploads;
            this.passdate = passdate;
        }

        public String getAccountId() {
            return AccountId;
        }

        public String getAccountName() {
            return AccountName;
        }

        public String getDate() {
            return date;
        }

        public String getBalance() {
            return Balance;
        }

        public String getUploads() {
            return uploads;
        }

        public String getPassdate() {
            return passdate;
        }
    }

    /**
     * Backed by the list object newList referred to when it was built, so clear() and add() in
     * publishResults edit that list.
     */
    private class MyListAdapter extends ArrayAdapter<Items_mis_first> {

        private searchFilter filter;

        MyListAdapter() {
            super(getActivity(), R.layout.items_mis_groups_second, newList);
        }

        @Override
        public Filter getFilter() {

            // Created on first use and reused, so one filter instance serves every keystroke.
            if (filter == null) {
                filter = new searchFilter();
                return filter;
            }
            return filter;
        }

        @Override
        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemsView = convertView;
            if (itemsView == null) {
                // Inflate only when the list has no recycled row to reuse.
                itemsView = getLayoutInflater().inflate(R.layout.items_mis_groups_second, parent, false);
            }

            try {
                // Binds from newList rather than getItem; after filtering both hold the same rows
                // in the same order. A binding failure is logged and the row is returned as far as
                // it was filled.
                Items_mis_first item = newList.get(position);
                ((TextView) itemsView.findViewById(R.id.mis_name)).setText(item.getDate());
                ((TextView) itemsView.findViewById(R.id.mis_upload)).setText(item.getUploads() + " uploads");
                ((TextView) itemsView.findViewById(R.id.mis_amount)).setText(session.getString("Currency", "") + " " + item.getBalance());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemsView;
        }

        private class searchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter worker thread. Matching is a case-insensitive substring test
                // on the date, so typing mar keeps a row whose date contains Mar.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_mis_first> filteredItems = new ArrayList<>();
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_mis_first m = anotherlist.get(i);
                        if (m.getDate().toLowerCase().contains(constraint))
                            filteredItems.add(m);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    // An empty query returns anotherlist itself, not a copy, so newList then
                    // refers to that same list object.
                    synchronized (this) {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. newList is pointed at the result, then the adapter's own
                // list is cleared and refilled with those rows, so positions in getView and the
                // click handler match what is shown.
                newList = (ArrayList<Items_mis_first>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));
                notifyDataSetInvalidated();
            }
        }
    }

    private void makeRequest() {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        final String url = MainActivity.serverURL + "v3/acGroupsThirdPage.php";
        // Instantiate the RequestQueue.
        RequestQueue queue = MainActivity.requestQueue(getContext());
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has detached; without a context,
                        // the view and toast work below is skipped.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // Only the exact body [] counts as no data: the user is told, both lists
                        // are emptied and the list view loses its adapter.
                        if (response.equals("[]")) {
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ((ListView) mainview.findViewById(R.id.mis_lv)).setAdapter(null);
                        } else
                            try {
                                // A body that does not parse as a JSON array is logged, and the
                                // previous list and adapter stay as they were.
                                jsonArray = new JSONArray(response);
                                createList();
                                insertintoList();
                                onitemclick();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure or timeout the spinner is hidden and the list keeps its
                // previous content.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // error
                Log.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("AccountId", Fragment_MIS_First.AccountId);
                params.put("month", Fragment_MIS_First.Month);
                params.put("year", Fragment_MIS_First.Year);
                params.put("sumOf", Fragment_MIS_First.sumOf);
                return params;
            }
        };

        // Five-second timeout and zero retries, so a slow reply fails once instead of being sent
        // again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }
}
