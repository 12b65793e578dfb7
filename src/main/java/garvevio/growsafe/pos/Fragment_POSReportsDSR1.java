/*
 * Shows a monthly report list for the branch chosen in Fragment_POSReports. It POSTs the session
 * database and user id plus the branch id to the server, turns the returned JSON array into rows,
 * and draws each row as a bar chart with its total and month name. The fetched rows are held
 * twice: newList holds what the list shows and anotherlist is the full copy that the search box
 * filters by month name. Tapping a row or its chart writes that row's month, year and description
 * into static fields of Fragment_POSReports and pushes Fragment_POSReportsDSR2, which reads those
 * fields for its own request.
 */
package garvevio.growsafe.pos;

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
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.utils.ColorTemplate;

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

public class Fragment_POSReportsDSR1 extends BaseFragment {

    /**
     * Inflated once and kept, so a later onCreateView returns the same view tree with its adapter,
     * search text and listeners intact.
     */
    View mainview;
    /**
     * Preferences file named "session", assigned in onCreateView before makeRequest runs, because
     * the request's getParams reads Database and Id from it.
     */
    SharedPreferences session;
    /**
     * Last parsed server response; createList reads it, so it must be assigned first, as
     * onResponse does.
     */
    public JSONArray jsonArray;
    /**
     * Rows currently shown; getView and both click handlers index into it, and after a search
     * publishResults points it at the filter result, so positions match the visible rows.
     */
    private List<Items_POS_Re_Categ1> newList = new ArrayList<>();
    /**
     * Unfiltered copy built alongside newList; every search filters from it, so clearing the
     * search text brings back all fetched rows.
     */
    private List<Items_POS_Re_Categ1> anotherlist = new ArrayList<>();

    /**
     * Stores the given instance number in the fragment's arguments bundle under the key shown.
     */
    public static Fragment_POSReportsDSR1 newInstance(int instance) {
        Bundle arg = new Bundle();
        arg.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSReportsDSR1 fragment = new Fragment_POSReportsDSR1();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Set in onCreate and cleared after the first request, so the fetch runs once per fragment
     * instance.
     */
    Boolean doReload;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the kept view instead of inflating again, so everything below runs only on the
        // first call for this instance.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        ((TextView) mainview.findViewById(R.id.headers)).setText(Fragment_POSReports.posCatBranchName);
        // Each keystroke passes the full current text to the adapter's filter.
        EditText lv_search = mainview.findViewById(R.id.lv_search);
        lv_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Until the first non-empty response arrives, adapter is null and this call
                // throws; the catch swallows that, so typing before data loads changes nothing.
                try {
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });

        if(doReload){
            makeRequest();
            doReload=false;
        }

        return mainview;
    }

    /**
     * Called after each successful load to attach the row-tap handler; it reads newList at tap
     * time, so a tap on a filtered list picks the filtered row at that position.
     */
    private void onitemclick() {
        ((ListView) mainview.findViewById(R.id.mis_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Items_POS_Re_Categ1 i = newList.get(position);
                // These statics are the hand-off to Fragment_POSReportsDSR2, which sends month and
                // year in its request and shows the description in its header.
                Fragment_POSReports.posCatMonth=i.getMonth();
                Fragment_POSReports.posCatYear=i.getYear();
                Fragment_POSReports.posCatCatName=i.getDesc();
                if (mFragmentNavigation!=null) {
                    mFragmentNavigation.pushFragment(Fragment_POSReportsDSR2.newInstance(mInt+1));
                }
            }
        });
    }

    /**
     * Rebuilds both lists from jsonArray, creating two separate but equal item objects per
     * element. An element missing any of the seven keys makes getString throw before either add,
     * so it is skipped in both lists and they keep the same length.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                newList.add(new Items_POS_Re_Categ1(jsonObject.getString("month"),jsonObject.getString("year"),jsonObject.getString("Desc"),jsonObject.getString("names"),jsonObject.getString("values"),jsonObject.getString("TotalAmount"),jsonObject.getString("MonthName")));
                anotherlist.add(new Items_POS_Re_Categ1(jsonObject.getString("month"),jsonObject.getString("year"),jsonObject.getString("Desc"),jsonObject.getString("names"),jsonObject.getString("values"),jsonObject.getString("TotalAmount"),jsonObject.getString("MonthName")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in insertintoList on each successful load and read by the search watcher.
     */
    ArrayAdapter<Items_POS_Re_Categ1> adapter;

    /**
     * Builds a new adapter over newList and sets it on the list view, replacing any adapter and
     * filter from an earlier load.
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
     * One monthly row as sent by the server, with every field kept as a string; names and values
     * are ", "-separated lists that getView reads in parallel, and month, year and Desc are handed
     * to the next screen.
     */
    class Items_POS_Re_Categ1 {
        private String month;
        private String year;
        private String Desc;
        private String names;
        private String values;
        private String TotalAmount;
        private String MonthName;

        Items_POS_Re_Categ1(String month, String year, String desc, String names, String values, String totalAmount, String monthName) {
            this.month = month;
            this.year = year;
            Desc = desc;
            this.names = names;
            this.values = values;
            TotalAmount = totalAmount;
            MonthName = monthName;
        }

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }

        public String getDesc() {
            return Desc;
        }

        public String getNames() {
            return names;
        }

        public String getValues() {
            return values;
        }

        public String getTotalAmount() {
            return TotalAmount;
        }

        public String getMonthName() {
            return MonthName;
        }
    }
    /**
     * Binds newList rows to items_pos_report_dsr1 views and supplies its own filter over
     * anotherlist.
     */
    private class MyListAdapter extends ArrayAdapter<Items_POS_Re_Categ1> {
        private searchFilter filter;
        MyListAdapter() {
            super(getActivity(), R.layout.items_pos_report_dsr1, newList);
        }

        @Override
        public Filter getFilter() {
            // Created on first use and reused for later keystrokes.
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        @Override
        @NonNull
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Inflates only when no recycled view is offered; otherwise the recycled view is
            // refilled below.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_pos_report_dsr1, parent, false);

            try {
                final Items_POS_Re_Categ1 currentItem = newList.get(position);

                ArrayList<BarEntry> entries= new ArrayList<>();
                // Names and values are split on the same separator and matched by index: names "A,
                // B" with values "10, 20.5" give bars at x 0 and 1 with heights 10 and 20.5,
                // labelled A and B by the axis formatter.
                String[] name = currentItem.getNames().split(", ");

                int i=0;
                for (String s:currentItem.getValues().split(", ")){
                    // A value that is not a float throws here; the outer catch then ends setup for
                    // this row, so its chart, amount and heading are not set.
                    entries.add(new BarEntry(i, Float.parseFloat(s)));
                    i++;
                }
                charts(entries,name,view.findViewById(R.id.chart));

                // Gives the chart the same hand-off as a row tap, using the item captured for this
                // position.
                view.findViewById(R.id.chart).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment_POSReports.posCatMonth=currentItem.getMonth();
                        Fragment_POSReports.posCatYear=currentItem.getYear();
                        Fragment_POSReports.posCatCatName=currentItem.getDesc();
                        if (mFragmentNavigation!=null) {
                            mFragmentNavigation.pushFragment(Fragment_POSReportsDSR2.newInstance(mInt+1));
                        }
                    }
                });
                ((TextView) view.findViewById(R.id.amt)).setText(currentItem.getTotalAmount());
                ((TextView) view.findViewById(R.id.heading)).setText(currentItem.getMonthName());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return view;
        }

        private class searchFilter extends Filter {
            /**
             * Runs on a worker thread. With empty text it returns anotherlist itself rather than a
             * copy; otherwise it returns a new list of rows whose MonthName contains the text.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching ignores case because both the text and each MonthName are lowercased,
                // so "mar" and "MAR" both match a name containing "Mar".
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_POS_Re_Categ1> filteredItems = new ArrayList<>();
                    int count = anotherlist.size();
                    for (int i = 0; i < count; i++) {
                        Items_POS_Re_Categ1 item = anotherlist.get(i);
                        if (item.getMonthName().toLowerCase().contains(constraint)) {
                            filteredItems.add(item);
                        }
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    synchronized (this) {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }
                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread: newList now points at the result list, so getView and the
                // click handler index the shown rows, and clear plus add refill the adapter so its
                // count equals that list's size.
                newList = (ArrayList<Items_POS_Re_Categ1>) results.values;
                notifyDataSetChanged();
                clear();
                int count = newList.size();
                for (int i = 0; i < count; i++) {
                    add(newList.get(i));

                }
                notifyDataSetInvalidated();
            }
        }
    }
    /**
     * Draws one row's chart: entries give bar heights at integer x positions, and name supplies
     * one label per index.
     */
    void charts( ArrayList<BarEntry> entries, String[] name, BarChart chart) {

        // Maps each x index to the name at that index; the granularity of 1 below keeps the axis
        // on whole indices, so labels line up with bars.
        final IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(name);
        BarDataSet bardataset = new BarDataSet(entries, "Categories");
        bardataset.setBarBorderWidth(0);
        // Every bar gets the single green color.
        bardataset.setColors(ColorTemplate.createColors(new int[]{Color.parseColor("#3ddb7e")}));
        BarData data = new BarData(bardataset);

        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(12f);
        XAxis xAxis=chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.disableGridDashedLine();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.WHITE);

        chart.setData(data);
        chart.setFitBars(false);
        // Zoom, scaling, the legend, the description and the right axis are turned off, and the
        // left axis starts at 0 so bars are measured from zero; invalidate then redraws with the
        // new data.
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.animateXY(500, 500);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.invalidate();

    }

    private void makeRequest() {
        // Both listeners hide the panel again, except when a response arrives after the fragment
        // has lost its context.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        String url = MainActivity.serverURL + "v3/posReportDSRFirstPage.php";

        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment may be detached by the time the response arrives; in that case
                // nothing is touched.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // An exact "[]" body is the empty case: both lists are cleared and the adapter
                // removed, so no rows from an earlier load stay visible.
                if (response.equals("[]")) {
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ((ListView) mainview.findViewById(R.id.mis_lv)).setAdapter(null);
                } else {
                    try {
                        // A body that is not a JSON array throws here and is only printed, leaving
                        // the list as it was.
                        jsonArray = new JSONArray(response);
                        createList();
                        // Order matters: createList fills newList before the adapter is built over
                        // it, and the click handler is attached last.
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
                // Missing session values are sent as an empty database and an id of "0"; branch
                // comes from the static field on Fragment_POSReports.
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("branch", Fragment_POSReports.posCatBranchId);
                return params;
            }
        };

        // One attempt with a 5000 ms timeout and no retries, so a slow server ends in the error
        // listener after about five seconds.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);
    }
}
