/*
 * Shows a searchable month-by-month list for the account chosen on an earlier MIS screen. On a
 * tap, it records that month and year in shared static fields and pushes the next drill-down
 * fragment. The first time the view is built, makeRequest posts the session database and id
 * together with the account, sumOf, month and year held in static fields of Fragment_MIS_First. A
 * non-empty JSON array response is split into two parallel lists by createList, bound through
 * MyListAdapter, and given a click handler. newList holds the rows on screen and anotherlist holds
 * the full set, and the search box filters by month name from anotherlist back into newList.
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

public class Fragment_MIS_GroupsSecond extends BaseFragment {
    /**
     * Inflated once and kept, so returning to this fragment shows the rows already loaded.
     */
    View mainview;
    SharedPreferences session;
    /**
     * Rows currently on screen, and the list that getView and the click handler index into; the
     * search filter repoints it at each result.
     */
    private List<Items_mis_first> newList = new ArrayList<>();
    /**
     * Full, unfiltered copy of the last response's rows, used as the source for every search.
     */
    private List<Items_mis_first> anotherlist = new ArrayList<>();
    public JSONArray jsonArray;
    ArrayAdapter<Items_mis_first> adapter;
    /**
     * Set in onCreate and cleared once the first request is sent, so one fragment instance fetches
     * only once.
     */
    Boolean doReload;

    public static Fragment_MIS_GroupsSecond newInstance(int instance){
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_MIS_GroupsSecond fragment = new Fragment_MIS_GroupsSecond();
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

        // Returning the cached view immediately keeps the loaded rows. It also means the session
        // lookup, the header text and the search watcher are set up only on the first call.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        // Get the header for this page.
        ((TextView) mainview.findViewById(R.id.headers)).setText(Fragment_MIS_First.g2Head);

        if(doReload) {
            makeRequest();
            doReload = false;
        }

        ((EditText)mainview.findViewById(R.id.lv_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Before the first non-empty response, adapter is null and the resulting
                    // exception is only printed; after that, each change re-filters using the full
                    // text.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return mainview;
    }
    private void onitemclick() {
        ListView lv = mainview.findViewById(R.id.mis_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to newList, so after a search it picks the filtered row that was
                // tapped.
                Items_mis_first item = newList.get(position);
                // The month and year go into shared static fields that the next page reads.
                // g3Head, its header, is the account name, month name and year joined by single
                // spaces.
                Fragment_MIS_First.Month = item.getMonth();
                Fragment_MIS_First.Year = item.getYear();
                Fragment_MIS_First.g3Head = Fragment_MIS_First.AccountName + " " + item.getMonthname() + " " + item.getYear();
                // Navigation is skipped when mFragmentNavigation is null; the pushed fragment is
                // given mInt + 1.
                if (mFragmentNavigation != null) {
                    mFragmentNavigation.pushFragment(Fragment_MIS_GroupsThird.newInstance(mInt + 1));
                }
            }
        });
    }
    public void createList() {
        // Both lists are rebuilt in step. A row missing any key throws before either add, so it is
        // left out of both and the lists keep the same length.
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // The account name is passed as an empty string; the remaining arguments follow
                // the constructor's order, so Uploads comes after Month and Year.
                newList.add(new Items_mis_first("", jsonObject.getString("AccountId"), jsonObject.getString("Balance"),jsonObject.getString("Month"),jsonObject.getString("Year"),jsonObject.getString("Uploads"),jsonObject.getString("monthname")));
                anotherlist.add(new Items_mis_first("", jsonObject.getString("AccountId"), jsonObject.getString("Balance"),jsonObject.getString("Month"),jsonObject.getString("Year"),jsonObject.getString("Uploads"),jsonObject.getString("monthname")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void insertintoList() {
        try {
            // Each successful response builds a fresh adapter over newList and swaps it onto the
            // list view.
            adapter = new MyListAdapter();
            ListView lv = mainview.findViewById(R.id.mis_lv);

            lv.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    private void makeRequest(){
        // The loading panel is shown until either listener hides it.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/acGroupsSecondPage.php";

        RequestQueue rq = MainActivity.requestQueue(getContext());
        StringRequest submitRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment has detached is ignored, so the
                        // view is not touched without a context.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // An empty JSON array clears both lists and removes the adapter, so the
                        // screen shows no rows from a previous load.
                        if(response.trim().equals("[]")){
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ((ListView) mainview.findViewById(R.id.mis_lv)).setAdapter(null);

                        }else{
                            try {
                                // A parse failure is only printed and the earlier rows stay on
                                // screen.
                                jsonArray =new JSONArray(response);
                                createList();
                                insertintoList();
                                // The click handler is set after binding, so taps read the new
                                // newList.
                                onitemclick();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the panel is hidden and the error is only
                        // logged; no message reaches the user.
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Volley calls this method when building the body, so the account, sumOf, month
                // and year are taken from Fragment_MIS_First at send time. Absent session values
                // become an empty database and an id of "0".
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("AccountId", Fragment_MIS_First.AccountId);
                params.put("sumOf", Fragment_MIS_First.sumOf);
                params.put("month", Fragment_MIS_First.Month);
                params.put("year", Fragment_MIS_First.Year);


                return params;
            }
        };

        int socketTimeout = 5000;// 5 seconds
        // A single 5-second attempt with no retries.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        submitRequest.setRetryPolicy(policy);


        rq.add(submitRequest);
    }
    /**
     * One month row kept as raw strings. Month and year are what a tap stores for the next page,
     * and monthname is the only field the search matches.
     */
    class Items_mis_first {
        private String AccountName, AccountId, Balance, uploads,month,year,monthname;

        Items_mis_first(String AccountName, String AccountId, String Balance,String month,String year,String uploads,String monthname) {
            this.AccountId = AccountId;
            this.AccountName = AccountName;
            this.Balance = Balance;
            this.month = month;
            this.year = year;
            this.uploads=uploads;
            this.monthname=monthname;
        }

        public String getAccountId() {
            return AccountId;
        }

        public String getAccountName() {
            return AccountName;
        }

        public String getMonthname() {
            return monthname;
        }

        public String getBalance() {
            return Balance;
        }

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }

        public String getUploads() {
            return uploads;
        }
    }
    private class MyListAdapter extends ArrayAdapter<Items_mis_first> {


        MyListAdapter(){
            // newList becomes the adapter's own backing list here.
            super(getActivity(), R.layout.items_mis_groups_second, newList);
        }
        private searchFilter filter;
        @Override
        public Filter getFilter() {
            // The filter is built once, lazily, and reused.
            if (filter == null)
                filter = new searchFilter();

            return filter;
        }
        @Override
        @NonNull
        public View getView(int pos, View v, @NonNull ViewGroup viewGroup){
            // A recycled row view is refilled; a new one is inflated only when none is passed in.
            if (v == null){
                v = getLayoutInflater().inflate(R.layout.items_mis_groups_second, viewGroup, false);
            }
            try{

                Items_mis_first item = newList.get(pos);

                ((TextView) v.findViewById(R.id.mis_name)).setText(item.getMonthname()+ " "+item.getYear());
                ((TextView) v.findViewById(R.id.mis_upload)).setText(item.getUploads()+" uploads");
                ((TextView) v.findViewById(R.id.mis_amount)).setText(session.getString("Currency", "") + " " + item.getBalance());

            }catch (Exception ex){
                ex.printStackTrace();
            }
            return v;

        }
        private class searchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This runs off the UI thread. After lowercasing, only monthname is tested for a
                // substring; for example, "ma" matches "March" and "May" but never a year or a
                // balance.
                constraint = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (constraint.toString().length() > 0) {
                    List<Items_mis_first> foundFilters = new ArrayList<>();
                    Items_mis_first item ;
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        item = anotherlist.get(i);
                        if (item.getMonthname().toLowerCase().contains(constraint)) {
                            foundFilters.add(item);
                        }
                    }
                    filterResults.count = foundFilters.size();
                    filterResults.values = foundFilters;
                } else {
                    // An empty query hands back anotherlist itself, which shows every row again.
                    synchronized (this) {
                        filterResults.values = anotherlist;
                        filterResults.count = anotherlist.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // On the UI thread, newList is repointed at the result, then clear and add refill
                // the adapter's own backing list from it, keeping the adapter's count and
                // getView's source in line.
                newList = (ArrayList<Items_mis_first>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));
                // Invalidation makes the list view redraw all visible rows from the new data.
                notifyDataSetInvalidated();

            }
        }

    }
}
