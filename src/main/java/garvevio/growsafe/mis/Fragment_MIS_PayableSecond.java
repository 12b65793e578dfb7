/*
 * Shows the monthly pending, paid and difference figures for the account picked on the previous
 * screen, with a search box that filters by month label. It reads the account id and name from
 * static fields on Fragment_MIS_First, so those must be set before this view is created. As on the
 * first screen, makeRequest posts database, id and AccountId, and the response is parsed into two
 * parallel lists. MyListAdapter shows newList while searchFilter matches against anotherlist, and
 * publishResults swaps the matches into newList.
 */
package garvevio.growsafe.mis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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

public class Fragment_MIS_PayableSecond extends BaseFragment {

    public JSONArray jsonArray;
    ArrayAdapter<Items_mis_payableFirst> adapter;
    /**
     * Set in onCreate and cleared after the first request, so a rebuilt view of the same instance
     * keeps its loaded rows.
     */
    Boolean doReload;
    View mainview;
    SharedPreferences session;

    /**
     * Rows currently displayed, which the adapter reads by position.
     */
    private List<Items_mis_payableFirst> newList = new ArrayList<>();
    /**
     * Complete row set used as the source for every search.
     */
    private List<Items_mis_payableFirst> anotherlist = new ArrayList<>();

    public Fragment_MIS_PayableSecond() { }

    public static Fragment_MIS_PayableSecond newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_MIS_PayableSecond fragment = new Fragment_MIS_PayableSecond();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept and returned on later calls instead of inflating a new layout.
        if (mainview == null) {
            mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        }

        EditText inputsearch = mainview.findViewById(R.id.lv_search);
        inputsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    // Filtering runs asynchronously. Before the first non-empty response the
                    // adapter is null, and the resulting exception is caught here.
                    adapter.getFilter().filter(cs.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        return mainview;
    }

    /**
     * Row model for one month of the selected account. It is a separate inner class from the first
     * screen's model despite the same name, and holds the server's strings unchanged.
     */
    class Items_mis_payableFirst {

        // Variables to hold the view data.
        private String Pending;
        private String Paid;
        private String MonthView;
        private String Diff;

        // Constructor to bind the data.
        Items_mis_payableFirst(String Pending, String Paid, String MonthView, String diff) {

            this.Pending = Pending;
            this.Paid = Paid;
            this.MonthView = MonthView;
            this.Diff = diff;
        }

        // Getters to fetch the view data.

        public String getPending() {
            return Pending;
        }

        public String getDiff() {
            return Diff;
        }

        public String getPaid() {
            return Paid;
        }

        public String getMonthView() {
            return MonthView;
        }
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reads the session here because getParams and the error handling both need it once the
        // request is sent.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        TextView head = mainview.findViewById(R.id.headers);
        // Appends a suffix to the selected account name. For example, g2Head "Rent" shows "Rent
        // Payable".
        head.setText(Fragment_MIS_First.g2Head + " Payable");

        // Only the first view creation fetches. A recreated view keeps the rows already held in
        // the lists.
        if (doReload) {
            makeRequest();
            doReload = false;
        }
    }

    public void createList() {

        newList.clear();
        anotherlist.clear();

        // The "Difference" key is stored as Diff. An entry missing any of the four keys is skipped
        // in both lists alike.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_mis_payableFirst(jsonObject.getString("Pending"), jsonObject.getString("Paid"), jsonObject.getString("MonthView"), jsonObject.getString("Difference")));
                anotherlist.add(new Items_mis_payableFirst(jsonObject.getString("Pending"), jsonObject.getString("Paid"), jsonObject.getString("MonthView"), jsonObject.getString("Difference")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            // A new adapter is built over the current newList object for each successful response.
            adapter = new MyListAdapter();
            ListView listview = mainview.findViewById(R.id.mis_lv);
            listview.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeRequest() {

        // Shown until the response or error listener hides it.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        // URL of the PHP API.
        String url = MainActivity.serverURL + "v3/acPayable2.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // Stops if the fragment was detached while the request was in flight.
                if (getContext() == null) return;

                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // Unlike the first screen, the body is compared without trimming. A "[]" with
                // surrounding whitespace goes to the parse branch and yields an empty adapter,
                // with no toast.
                if (response.equals("[]")) {
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();

                    newList.clear();
                    anotherlist.clear();

                    ListView listview = mainview.findViewById(R.id.mis_lv);
                    listview.setAdapter(null);

                } else {
                    try {
                        // A body that is not a JSON array throws here, so the previous rows remain
                        // on screen.
                        jsonArray = new JSONArray(response);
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
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                // Sends the account chosen on the first screen, taken from its static hand-off
                // field.
                params.put("AccountId", Fragment_MIS_First.AccountId);

                return params;
            }
        };

        // Uses a five-second timeout with no retries, so one slow response ends in a single error
        // callback.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private void onitemclick() {

    }

    /**
     * Binds month rows to the items_mis_payable_second layout and provides a month-label search
     * filter.
     */
    private class MyListAdapter extends ArrayAdapter<Items_mis_payableFirst> {

        private searchFilter filter;

        // Constructor.
        MyListAdapter() {
            super(getActivity(), R.layout.items_mis_payable_second, newList);
        }

        @Override
        public Filter getFilter() {
            // Created once, then reused for every keystroke.
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Make sure we have a view to work with (may have been given null).
            if (view == null) {
                // A new row is inflated only when no recycled view is passed in.
                view = getLayoutInflater().inflate(R.layout.items_mis_payable_second, parent, false);
            }

            try {
                // Fill the view.
                Items_mis_payableFirst item = newList.get(position);

                TextView name = view.findViewById(R.id.payable_name);
                // The month label fills the name view, and it is also the field that searches
                // match against.
                name.setText(item.getMonthView());

                TextView unpaid = view.findViewById(R.id.payable_unpaid);
                unpaid.setText(item.getPending());

                TextView paid = view.findViewById(R.id.payable_paid);
                paid.setText(item.getPaid());

                TextView balance = view.findViewById(R.id.payable_balance);
                balance.setText(item.getDiff());

                View imagerow = view.findViewById(R.id.imageView4);
                // The row layout's image is hidden on every row of this list.
                imagerow.setVisibility(View.GONE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        private class searchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                CharSequence filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // An empty query restores the full anotherlist.
                if (filterString.toString().length() > 0) {
                    ArrayList<Items_mis_payableFirst> tempList = new ArrayList<Items_mis_payableFirst>();
                    Items_mis_payableFirst item;

                    int count = anotherlist.size();
                    for (int i = 0; i < count; i++) {
                        item = anotherlist.get(i);
                        // Case-insensitive substring match on the month label. For example, "jan"
                        // matches "January".
                        if (item.getMonthView().toLowerCase().contains(filterString)) {
                            tempList.add(item);
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;
                } else {
                    synchronized (this) {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;
            }

            @SuppressLint("NotifyDataSetChanged")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Points newList at the filter result, then refills the adapter's own items from
                // it before redrawing every row.
                newList = (ArrayList<Items_mis_payableFirst>) results.values;
                MyListAdapter.this.notifyDataSetChanged();
                MyListAdapter.this.clear();
                for (int i = 0, l = newList.size(); i < l; i++) {
                    MyListAdapter.this.add(newList.get(i));
                }

                MyListAdapter.this.notifyDataSetInvalidated();
            }
        }
    }
}
