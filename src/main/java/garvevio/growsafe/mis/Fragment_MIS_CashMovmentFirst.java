/*
 * Shows a month-by-month cash summary of receipts, payments and net, fetched from the server, lets
 * the user narrow the months by name, and passes a chosen month and direction to the second
 * cash-movement screen. onViewCreated starts makeRequest once per fragment instance. Its response
 * is parsed by createList into two parallel lists, bound by insertintoList through MyListAdapter,
 * and given a click handler by onitemclick. newList is what the list shows, and anotherlist is the
 * unfiltered master that the search filter reads. Picking a month writes PayRec, g2Head, Month and
 * Year into static fields of Fragment_MIS_First, which the next fragment reads, so they are set
 * before that fragment is pushed.
 */
package garvevio.growsafe.mis;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import androidx.appcompat.app.AlertDialog;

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

public class Fragment_MIS_CashMovmentFirst extends BaseFragment {

    /**
     * Opened in onViewCreated. makeRequest's getParams reads the database name and id from it, so
     * it must be set before the request is queued.
     */
    SharedPreferences session;
    /**
     * Builds a fragment whose arguments hold the given instance number, under the same key the
     * second cash-movement fragment uses.
     */
    public static Fragment_MIS_CashMovmentFirst newInstance(int instance) {
        final Bundle b = new Bundle();
        b.putInt("garvevio.growsafe.argsInstance", instance);
        final Fragment_MIS_CashMovmentFirst fragment = new Fragment_MIS_CashMovmentFirst();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Rows currently displayed. getView and the click handler index into it by position, and after
     * a search the field is pointed at the filtered list.
     */
    private List<Items_mis_np> newList = new ArrayList<>();
    /**
     * Unfiltered copy of every parsed row. The search filter always scans this list, so clearing
     * the search brings back all months.
     */
    private List<Items_mis_np> anotherlist = new ArrayList<>();
    /**
     * Null until the first successful response. Typing before then makes getFilter throw, and the
     * watcher's catch only prints the stack trace.
     */
    ArrayAdapter<Items_mis_np> adapter;

    public JSONArray jsonArray;
    View mainview;
    /**
     * True only between onCreate and the first onViewCreated, so the request is sent once per
     * instance. A view recreated after coming back from the next screen keeps the loaded data.
     */
    Boolean doReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doReload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation, so coming back to this fragment shows
        // the existing list, and the search listener below is attached only once.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);

        final EditText lv_search = mainview.findViewById(R.id.lv_search);
        lv_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Each keystroke filters by the whole current text. The matching runs off the
                    // main thread, and the result is applied in publishResults.
                    adapter.getFilter().filter(s.toString());

                } catch (Exception e) {
                    e.printStackTrace();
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

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView header = mainview.findViewById(R.id.headers);
        // The heading text comes from a static field on Fragment_MIS_First that this class only
        // reads.
        header.setText(Fragment_MIS_First.dc1Head);

        // The flag is cleared right after queuing, so later onViewCreated calls skip the network
        // and keep the current rows.
        if(doReload) {
            makeRequest();
            doReload = false;
        }
    }

    public void createList(){
        // Both lists are emptied first, so a repeated response replaces rows rather than appending
        // to them.
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i<jsonArray.length(); i++ ) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each JSON object yields two equal but separate items, one for display and one
                // for the filter master. All six values are read as strings before either add, so
                // an object missing any key throws, is logged, and is left out of both lists.
                newList.add(new Items_mis_np(jsonObject.getString("MonthName"),
                                            jsonObject.getString("Month"),
                                            jsonObject.getString("Year"),
                                            jsonObject.getString("pay"),
                                            jsonObject.getString("rec"),
                                            jsonObject.getString("net")));
                anotherlist.add(new Items_mis_np(jsonObject.getString("MonthName"),
                        jsonObject.getString("Month"),
                        jsonObject.getString("Year"),
                        jsonObject.getString("pay"),
                        jsonObject.getString("rec"),
                        jsonObject.getString("net")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList(){

        try {
            // A new adapter, and with it a new filter, is made for each response, wrapping newList
            // as its backing list.
            adapter = new MyListAdapter();
            ListView listItems = mainview.findViewById(R.id.mis_lv);
            listItems.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void onitemclick() {

        ListView listView = mainview.findViewById(R.id.mis_lv);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a search newList holds only the filtered rows, so the position here
                // matches the visible row.
                final Items_mis_np item = newList.get(position);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setTitle("Confirm");
                alertDialogBuilder.setMessage("You want to see " + item.getMonthName() + " " + item.getYear() + " records for?");
                // Cash In marks the selection as receipts (PayRec "REC") and Cash Out as payments
                // ("PAY"). The second screen sends PayRec to the server as docType.
                alertDialogBuilder.setPositiveButton("Cash In", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment_MIS_First.PayRec = "REC";
                        // For a month named "March" in year Y this gives the heading "All Cash In
                        // March Y", which the next screen shows.
                        Fragment_MIS_First.g2Head = "All Cash In " + item.getMonthName() + " " + item.getYear();
                        Fragment_MIS_First.Month = item.getMonth();
                        Fragment_MIS_First.Year = item.getYear();

                        // If mFragmentNavigation is null, the static fields are still updated but
                        // no screen opens.
                        if (mFragmentNavigation != null) {
                            mFragmentNavigation.pushFragment(Fragment_MIS_CashMovmentSecond.newInstance(mInt + 1));
                        }
                    }
                });
                alertDialogBuilder.setNegativeButton("Cash Out", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Fragment_MIS_First.PayRec = "PAY";
                        Fragment_MIS_First.g2Head = "All Cash Out " + item.getMonthName() + " " + item.getYear();
                        Fragment_MIS_First.Month = item.getMonth();
                        Fragment_MIS_First.Year = item.getYear();

                        if (mFragmentNavigation != null) {
                            mFragmentNavigation.pushFragment(Fragment_MIS_CashMovmentSecond.newInstance(mInt + 1));
                        }

                    }
                });

                alertDialogBuilder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alertDialog = alertDialogBuilder.create();

                alertDialog.show();
            }
        });

    }

    /**
     * Holds one month's row exactly as the server sent it. All amounts stay strings, so formatting
     * such as thousands separators is shown unchanged.
     */
    class Items_mis_np {

        private String MonthName, Month, Year, pay, rec, net;

        Items_mis_np(String name, String month, String year, String pay, String rec, String net){
            this.MonthName = name;
            this.Month = month;
            this.Year = year;
            this.pay = pay;
            this.rec = rec;
            this.net = net;
        }


        public String getMonthName() {
            return MonthName;
        }
        public String getMonth() {
            return Month;
        }
        public String getYear() {
            return Year;
        }
        public String getPay() {
            return pay;
        }
        public String getRec() {
            return rec;
        }
        public String getNet() {
            return net;
        }

    }

    /**
     * Binds newList rows to the month-summary row layout and supplies the name search through
     * searchFilter.
     */
    private class MyListAdapter extends ArrayAdapter<Items_mis_np> {

        private searchFilter filter;

        MyListAdapter() {
            // Passing newList makes that list object the adapter's internal list, so getCount
            // follows its size. publishResults refills this object rather than swapping it.
            super(getActivity(), R.layout.items_mis_cm_first, newList);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            // Created once per adapter and reused for every search.
            if (filter == null)
                filter = new searchFilter();

            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A row is inflated only when no recycled view is given. Otherwise the recycled view's
            // four texts are overwritten below.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.items_mis_cm_first, parent, false);
            try {
                Items_mis_np currentItem  = newList.get(position);
                TextView MonthName = convertView.findViewById(R.id.mis_monthname);
                MonthName.setText(currentItem.getMonthName() + "\n" + currentItem.getYear());

                TextView income = convertView.findViewById(R.id.mis_income);
                income.setText(currentItem.getRec());

                TextView expense = convertView.findViewById(R.id.mis_expense);
                expense.setText(currentItem.getPay());

                TextView net = convertView.findViewById(R.id.mis_net);
                net.setText(currentItem.getNet());

                // Commas are stripped before parsing, so "-1,250.50" becomes -1250.5 and is drawn
                // orange, while zero or a positive value is green. A net that is not a number
                // throws, and the catch leaves the colour as it was.
                if(Float.parseFloat(currentItem.getNet().replace(",","")) < 0) {
                    net.setTextColor(Color.parseColor("#ffa500"));
                }else{
                    net.setTextColor(Color.parseColor("#81db81"));
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }

        private class searchFilter extends Filter{

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The search text is lower-cased here and the month name below, which makes the
                // match case-insensitive.
                CharSequence filterSeq = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Non-empty text keeps months whose name contains it anywhere, so "ma" keeps March
                // and May. Empty text returns the master list itself.
                if(filterSeq.toString().length() > 0) {
                    ArrayList<Items_mis_np> tempList = new ArrayList<>();

                    for(Items_mis_np item: anotherlist){
                        if (item.getMonthName().toLowerCase().contains(filterSeq)) {
                            tempList.add(item);
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;

                }else{

                    // Locks on the filter object while reading the master list and its size.
                    synchronized (this) {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }


                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The field now points at the filtered list, or at anotherlist itself when the
                // search is empty. getView and the click handler read from it.
                newList = (ArrayList<Items_mis_np>) results.values;
                notifyDataSetChanged();
                // The adapter's own list is still the original newList object. It is cleared and
                // refilled with the filtered items so that getCount equals the new size.
                clear();
                for(int i = 0, l = newList.size(); i < l; i++) {
                    add(newList.get(i));
                }
                // Tells the list view to rebuild its rows from the refilled adapter.
                notifyDataSetInvalidated();
            }

        }

    }

    private void makeRequest() {

        // Shown until either listener runs, and both listeners hide it again.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3/acCashMovementFirstPage.php";

        // Instantiate the RequestQueue.
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after the fragment is detached is dropped
                        // without touching the view.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // An empty JSON array shows a toast, empties both lists and detaches the
                        // adapter, so the old rows disappear from the screen.
                        if (response.trim().equals("[]")) {
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ListView listItems = mainview.findViewById(R.id.mis_lv);
                            listItems.setAdapter(null);
                        } else {
                            try {

                                // A malformed or non-array body throws here, is logged, and leaves
                                // the previous list on screen.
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
                // A failure only hides the loading panel and logs. No message is shown, and the
                // current rows stay.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Missing session values fall back to an empty database name and an id of "0".
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                return params;
            }
        };
        // 5000 ms timeout with zero retries, so a slow server fails after a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);


    }

}
