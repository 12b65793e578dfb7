/*
 * Fetches income, expense and net figures per month for the account in
 * Fragment_MIS_First.leftAccount and lists them, marking each month as profit or loss. The view is
 * inflated once and cached. The header, session and first request are set up in onViewCreated,
 * guarded by doReload so that only the first view of a fragment instance triggers a fetch. The
 * reply fills newList, which the adapter displays, and anotherlist, the full copy that a
 * month-name search filters. Rows have no click handling here.
 */
package garvevio.growsafe.mis;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class Fragment_MIS_NetProfitFirst extends BaseFragment {

    View mainview;
    /**
     * Null until a non-empty reply is parsed; the search watcher catches the resulting exception
     * for earlier typing.
     */
    ArrayAdapter<Items_mis_np> adapter;
    /**
     * Rows shown and read by getView by position; the filter replaces this list with each result.
     */
    private List<Items_mis_np> newList = new ArrayList<>();
    /**
     * Every parsed row, used as the source for each search so an empty query restores them all.
     */
    private List<Items_mis_np> anotherlist = new ArrayList<>();
    public JSONArray jsonArray;
    SharedPreferences session;
    /**
     * True from onCreate until the first request, so recreating only the view does not fetch
     * again.
     */
    Boolean doReload;

    public static Fragment_MIS_NetProfitFirst newInstance(int index) {

        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", index);

        Fragment_MIS_NetProfitFirst fragment = new Fragment_MIS_NetProfitFirst();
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
        // Inflate only on the first call. Later calls reuse the cached view and still attach a
        // watcher to its search field.
        if (mainview == null)
            mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        ((EditText) mainview.findViewById(R.id.lv_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Each keystroke refilters asynchronously; exceptions, including the adapter
                    // still being null, are caught and logged.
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


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must be set before makeRequest, whose getParams reads it.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        ((TextView) mainview.findViewById(R.id.headers)).setText(Fragment_MIS_First.dc1Head);
        if (doReload) {
            makeRequest();
            doReload = false;
        }
    }

    /**
     * Rebuilds both lists. A row missing MonthName, Income, Expense or Net throws before either
     * add and is skipped in both. The Expense key fills the Expenses field.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_mis_np(
                        jsonObject.getString("MonthName"),
                        jsonObject.getString("Income"),
                        jsonObject.getString("Expense"),
                        jsonObject.getString("Net")
                ));
                anotherlist.add(new Items_mis_np(
                        jsonObject.getString("MonthName"),
                        jsonObject.getString("Income"),
                        jsonObject.getString("Expense"),
                        jsonObject.getString("Net")
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new adapter over newList replaces any previous one together with its filter.
     */
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ((ListView) mainview.findViewById(R.id.mis_lv)).setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Items_mis_np {
        private String MonthName;
        private String Income;
        private String Expenses;
        private String Net;

        Items_mis_np(String MonthName, String Income, String Expenses, String Net) {
            this.MonthName = MonthName;
            this.Income = Income;
            this.Expenses = Expenses;
            this.Net = Net;
        }

        public String getMonthName() {
            return MonthName;
        }

        public String getIncome() {
            return Income;
        }

        public String getExpenses() {
            return Expenses;
        }

        public String getNet() {
            return Net;
        }
    }

    private class MyListAdapter extends ArrayAdapter<Items_mis_np> {
        private searchFilter filter;

        MyListAdapter() {
            // Backed by the list newList referred to at construction; clear() and add() in
            // publishResults edit that list.
            super(getActivity(), R.layout.items_mis_np_first, newList);
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new searchFilter();
                return filter;
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemsView = convertView;
            if (itemsView == null) {
                itemsView = getLayoutInflater().inflate(R.layout.items_mis_np_first, parent, false);
            }

            try {
                // Reads newList by position; after filtering it holds the same rows, in the same
                // order, as the adapter.
                Items_mis_np item = newList.get(position);
                ((TextView) itemsView.findViewById(R.id.mis_monthname)).setText(item.getMonthName());
                ((TextView) itemsView.findViewById(R.id.mis_income)).setText(item.getIncome());
                ((TextView) itemsView.findViewById(R.id.mis_expense)).setText(item.getExpenses());
                TextView ne = itemsView.findViewById(R.id.mis_net);
                TextView pl = itemsView.findViewById(R.id.mis_profit);
                // Net is parsed after removing thousands separators: -1,250.50 becomes -1250.5,
                // which is below zero and shows Loss in orange, while zero or above shows Profit
                // in green. Text that does not parse throws and is logged, and the net text and
                // colours keep whatever the view held before.
                if (Float.parseFloat(item.getNet().replace(",", "")) < 0) {
                    ne.setTextColor(Color.parseColor("#ffa500"));
                    pl.setTextColor(Color.parseColor("#ffa500"));
                    pl.setText("Loss");
                } else {
                    pl.setText("Profit");
                    ne.setTextColor(Color.parseColor("#81db81"));
                    pl.setTextColor(Color.parseColor("#81db81"));
                }
                ne.setText(item.getNet());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemsView;
        }

        private class searchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs on the Filter worker thread as a case-insensitive substring match on the
                // month name, so typing jan keeps a row named January.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_mis_np> filteredItems = new ArrayList<>();
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_mis_np m = anotherlist.get(i);
                        if (m.getMonthName().toLowerCase().contains(constraint))
                            filteredItems.add(m);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    // An empty query hands back anotherlist itself, so newList then shares that
                    // object.
                    synchronized (this) {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On the UI thread, newList takes the result, and the adapter's own list is
                // cleared and refilled with the same rows so that positions line up.
                newList = (ArrayList<Items_mis_np>) results.values;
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
        final String url = MainActivity.serverURL + "v3/acNetProfitFirstPage.php";
        // Instantiate the RequestQueue.
        RequestQueue queue = MainActivity.requestQueue(getContext());
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skip the view work when the fragment has detached before the reply
                        // arrived.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // Trimmed, so [] with surrounding whitespace still counts as no data: the
                        // user is told, both lists are emptied and the adapter is removed.
                        if (response.trim().equals("[]")) {
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ((ListView) mainview.findViewById(R.id.mis_lv)).setAdapter(null);
                        } else
                            try {
                                // A body that is not a JSON array is logged, and the current list
                                // stays as it was.
                                jsonArray = new JSONArray(response);
                                createList();
                                insertintoList();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures and timeouts only hide the spinner and log; the list is not changed.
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
                params.put("LeftAccount", Fragment_MIS_First.leftAccount);
                return params;
            }
        };

        // 5000 ms timeout with no retries, so a slow reply fails once rather than being sent
        // again.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        queue.add(stringRequest);
    }
}
