/*
 * Shows a searchable list of monthly direct-cost rows (month, year, sales, purchases, a food-cost
 * figure and a text label), fetched once from the server for the account in
 * Fragment_MIS_First.leftAccount. makeRequest posts the session's database and id with that
 * account. A non-empty JSON array then passes through createList, which fills the shown list and a
 * master copy, insertintoList, which binds MyListAdapter, and onitemclick, which wires row taps.
 * Typing in the search box filters the master copy into the shown list. Tapping a row copies its
 * account and period into static fields of Fragment_MIS_First and pushes Fragment_MIS_GroupsFirst.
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

public class Fragment_MIS_DirectCostFirst extends BaseFragment {
    /**
     * Inflated once and kept, so a recreated view hierarchy reuses the same list, search box and
     * adapter.
     */
    View mainview;
    ArrayAdapter<Items_mis_dc>adapter;
    public JSONArray jsonArray;
    /**
     * Rows currently displayed; getView and the click handler both index into it by position, so
     * it must match what the ListView shows.
     */
    private List<Items_mis_dc>newList=new ArrayList<>();
    /**
     * Unfiltered master copy that every search runs against, so clearing the search box can
     * restore all rows.
     */
    private List<Items_mis_dc>anotherlist=new ArrayList<>();
    /**
     * Set only in onCreate, so the server request runs once per fragment instance rather than on
     * every onViewCreated.
     */
    Boolean doReload;
    SharedPreferences session;
    /**
     * Stores the navigation depth under the "garvevio.growsafe.argsInstance" key in the fragment's
     * arguments.
     */
    public static Fragment_MIS_DirectCostFirst newInstance(final int instance) {
        final Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        final Fragment_MIS_DirectCostFirst fragment = new Fragment_MIS_DirectCostFirst();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload=true;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On a second call, the cached view is returned as is, keeping its filled list and
        // listeners.
        if (mainview != null) return mainview;
        mainview=inflater.inflate(R.layout.fragment_mis_groups_first,container,false);
        EditText search = mainview.findViewById(R.id.lv_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter is null until the first response arrives, so typing before then
                // throws and is only logged here.
                try{adapter.getFilter().filter(s.toString());}catch(Exception ex){ex.printStackTrace();}
            }
            @Override
            public void afterTextChanged(Editable s) { }
        });
        return mainview;
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        TextView t = mainview.findViewById(R.id.headers);
        // Header text comes from a static field that Fragment_MIS_First sets before this fragment
        // is shown.
        t.setText(Fragment_MIS_First.dc1Head);
        if(doReload)
        {makeRequest();doReload=false;}
    }
    private void onitemclick(){
        final ListView listView=mainview.findViewById(R.id.mis_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Uses newList, so after a search the position maps to the filtered row, not to
                // the original order.
                Items_mis_dc item=newList.get(position);
                Fragment_MIS_First.g1Head = "Purchases";
                Fragment_MIS_First.leftAccount = item.getLeftAccount();
                Fragment_MIS_First.Month = item.getMonth();
                Fragment_MIS_First.Year = item.getYear();
                Fragment_MIS_First.MonthName = item.getMonthName();
                // Together with g1Head and the period fields, tells the next screen which account
                // and month the user picked.
                Fragment_MIS_First.isDC = "1";
                if (mFragmentNavigation != null) {
                    // Pushes one level deeper than this fragment's own mInt, which it inherits.
                    mFragmentNavigation.pushFragment(Fragment_MIS_GroupsFirst.newInstance(mInt + 1));
                }
            }
        });
    }
    public void createList(){
        newList.clear();
        anotherlist.clear();
        // Each row builds two separate objects, one per list, so both lists hold the same data at
        // matching indices.
        for(int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // All eight keys are read before add runs, so a row missing any key throws before
                // either list is touched and is skipped from both.
                newList.add(new Items_mis_dc(jsonObject.getString("MonthName"),jsonObject.getString("Month"),jsonObject.getString("Year"),jsonObject.getString("Sales"),jsonObject.getString("Purchases"),jsonObject.getString("FoodCost"), jsonObject.getString("Text"),jsonObject.getString("LeftAccount")));
                anotherlist.add(new Items_mis_dc(jsonObject.getString("MonthName"),jsonObject.getString("Month"),jsonObject.getString("Year"),jsonObject.getString("Sales"),jsonObject.getString("Purchases"),jsonObject.getString("FoodCost"), jsonObject.getString("Text"),jsonObject.getString("LeftAccount")));
            } catch (JSONException e) {
                e.printStackTrace();
            }}
    }
    private void insertintoList(){
        // The adapter is recreated on every successful response, which drops any filter object the
        // old adapter held.
        try {adapter = new MyListAdapter();
            final ListView listView=mainview.findViewById(R.id.mis_lv);
            listView.setAdapter(adapter);
        } catch (Exception e) {e.printStackTrace();}
    }
    class Items_mis_dc{
        private String MonthName;
        private String leftAccount;
        private String Month;
        private String Year;
        private String Sales;
        private String purchases;
        private String foodcost;
        private String text;
        /**
         * Parameter order (MonthName, Month, Year, Sales, purchases, foodcost, text, leftAccount)
         * differs from the field order; createList passes the JSON keys in this parameter order.
         */
        Items_mis_dc(String MonthName, String Month, String Year, String Sales,String purchases, String foodcost, String text, String leftAccount) {
            this.MonthName = MonthName;
            this.Month = Month;
            this.Year = Year;
            this.Sales = Sales;
            this.purchases = purchases;
            this.foodcost = foodcost;
            this.text = text;
            this.leftAccount=leftAccount;
        }
        public String getMonthName() {
            return MonthName;
        }
        public String getLeftAccount() {
            return leftAccount;
        }
        public String getMonth() {
            return Month;
        }
        public String getYear() {
            return Year;
        }
        public String getSales() {
            return Sales;
        }
        public String getPurchases() {
            return purchases;
        }
        public String getFoodcost() {
            return foodcost;
        }
        public String getText() {
            return text;
        }
    }
    private class MyListAdapter extends ArrayAdapter<Items_mis_dc> {
        private searchFilter filter;
        MyListAdapter() {
            // Backed by newList, the list as it stands when the adapter is built.
            super(getActivity(), R.layout.items_mis_dc_first, newList);
        }
        @Override
        public Filter getFilter() {
            // Created lazily and reused, so repeated keystrokes share one filter.
            if(filter==null)
                filter=new searchFilter();
            return filter;
        }
        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_mis_dc_first, parent, false);
            try {
                Items_mis_dc item = newList.get(position);
                TextView text;
                text = view.findViewById(R.id.mis_monthname);
                // Month name and year share one cell on two lines, e.g. "March" and "2023" show as
                // "March\n2023".
                text.setText(item.getMonthName()+"\n"+item.getYear());
                text = view.findViewById(R.id.mis_text);
                text.setText(item.getText());
                text = view.findViewById(R.id.mis_perc);
                text.setText(item.getFoodcost());
                text = view.findViewById(R.id.mis_sale);
                // Prefixes the session's currency, falling back to "BD". With Currency "USD" and
                // Sales "1200" this shows "USD 1200"; purchases below follow the same rule.
                text.setText(session.getString("Currency", "BD") + " " + item.getSales());
                text = view.findViewById(R.id.mis_purch);
                text.setText(session.getString("Currency", "BD") + " " + item.getPurchases());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence key) {
                // Lowercases both the key and each row's text, so matching ignores case: the key
                // "MAR" matches the text "March costs".
                key = key.toString().toLowerCase();
                FilterResults results = new FilterResults();
                if (key.toString().length() > 0) {
                    ArrayList<Items_mis_dc> filterList = new ArrayList<>();
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_mis_dc model = anotherlist.get(i);
                        // Only the text field is searched; month, year and amounts are not.
                        if (model.getText().toLowerCase().contains(key))
                            filterList.add(model);
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    synchronized (this) {
                        // An empty key hands back the master list object itself rather than a
                        // copy.
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;
            }
            @Override
            protected void publishResults(CharSequence s, FilterResults r) {
                // newList now points at the filter result, so later getView and click lookups read
                // the filtered rows.
                newList = (ArrayList<Items_mis_dc>) r.values;
                notifyDataSetChanged();
                // Empties the adapter's own storage and refills it from the result so that
                // getCount matches newList.
                clear();
                for (int i = 0, l = newList.size(); i < l; i++) {
                    MyListAdapter.this.add(newList.get(i));
                }
                notifyDataSetInvalidated();
            }
        }
    }
    private void makeRequest() {
        // The spinner stays visible until one of the two listeners below hides it.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3/acDirectCostFirstPage.php";
        RequestQueue queue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment may have been detached while the request was in flight; the
                // response is then ignored.
                if (getContext() == null) return;
                Log.d("yasar", response);
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // An exact empty array, after trimming whitespace, is the server's no-data reply.
                // Removing the adapter clears the screen, and later search input then runs against
                // the old adapter with both lists empty.
                if(response.trim().equals("[]")){
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ListView  listv=mainview.findViewById(R.id.mis_lv);
                    listv.setAdapter(null);
                }
                else {
                    try {
                        // Any other body that fails to parse as a JSON array is only logged,
                        // leaving the previous list and adapter in place.
                        jsonArray= new JSONArray(response);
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
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database",session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                // The account comes from the static field set by the screen that opened this one.
                params.put("LeftAccount", Fragment_MIS_First.leftAccount);
                return params;
            }
        };
        // A 5000 ms timeout with zero retries means a slow server gives one attempt before the
        // error listener hides the spinner.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }
}
