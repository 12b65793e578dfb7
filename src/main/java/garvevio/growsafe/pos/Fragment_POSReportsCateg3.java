/*
 * Fetches a daily count report for the branch, category, month and year chosen on the previous
 * screen, which it reads from static fields on Fragment_POSReports, and shows it as a bar chart
 * and as a searchable list. makeRequest posts these values with Volley; a non-empty reply is
 * parsed into jsonArray and then passed through createList, insertintoList and onitemclick in that
 * order. createList fills the shown list newList and its unfiltered copy anotherlist and builds
 * one bar per entry, labelled by its 1-based position. The adapter, its search filter and the
 * header all share these fields, and tapping a row leads nowhere further.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class Fragment_POSReportsCateg3 extends BaseFragment {

    /**
     * Last parsed server reply; createList reads it.
     */
    public JSONArray jsonArray;
    /**
     * Stays null until insertintoList runs after a non-empty reply.
     */
    ArrayAdapter<Items_POS_Re_Categ1> adapter;
    SharedPreferences session;
    /**
     * The inflated root view, reused across onCreateView calls.
     */
    View mainview;
    /**
     * Set in onCreate and cleared after the first request, so each fragment instance fetches once.
     */
    Boolean doReload;

    /**
     * Rows currently displayed; replaced by the filter's result after each search.
     */
    private List<Items_POS_Re_Categ1> newList = new ArrayList<>();
    /**
     * Unfiltered rows, the source every search filters from.
     */
    private List<Items_POS_Re_Categ1> anotherlist = new ArrayList<>();

    /**
     * Stores the instance number in the arguments bundle under the shared key.
     */
    public static Fragment_POSReportsCateg3 newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSReportsCateg3 fragment = new Fragment_POSReportsCateg3();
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
        // The inflated root is kept across calls, but the session lookup, search listener and
        // header below run on every call.
        if (mainview == null) mainview = inflater.inflate(R.layout.fragment_pos_re_categ2, container, false);

        // Must be set before makeRequest, because getParams reads from it.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        EditText search = mainview.findViewById(R.id.lv_search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // The try also covers typing before the reply arrives, when adapter is still
                    // null.
                    adapter.getFilter().filter(s.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        TextView textView = mainview.findViewById(R.id.headers);
        // The header appends the date picked on the previous screen to the branch and category
        // names.
        textView.setText(Fragment_POSReports.posCatBranchName + " | " + Fragment_POSReports.posCatCatName + " "
                + Fragment_POSReports.posCatDate);



        if (doReload) {
            makeRequest();
            doReload = false;
        }
        return mainview;
    }

    private void onitemclick() {
        ListView listview = mainview.findViewById(R.id.mis_lv);
        // The listener body is empty, so a row tap has no effect.
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
            }
        });
    }

    /**
     * Parses the reply as the month level does, but keeps only date and counts and stores month
     * and year as empty strings. Both lists are cleared first so a repeated reply replaces the
     * rows. Each bar's x is its index and its y is the parsed counts.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();

        ArrayList<BarEntry> barEntries = new ArrayList<>();
        String[] labels = new String[jsonArray.length()];

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                JSONObject data = jsonArray.getJSONObject(i);

                newList.add(new Items_POS_Re_Categ1(
                        data.getString("date"),
                        data.getString("counts"),
                        "", ""
                ));

                anotherlist.add(new Items_POS_Re_Categ1(
                        data.getString("date"),
                        data.getString("counts"),
                        "", ""
                ));
                barEntries.add(new BarEntry(i, Integer.parseInt(data.getString("counts"))));
                // Labels are positions, not dates: entry 0 is labelled "1" and entry 4 is labelled
                // "5".
                labels[i] = (i + 1) + "";
            } catch (JSONException e) {
                // An entry that lacks a key is logged and skipped in both lists and the bars.
                e.printStackTrace();
            }
        }
        charts(barEntries, labels);
    }

    /**
     * Draws plain green bars with the left axis starting at zero, the right axis, legend and
     * description hidden, and zooming and scaling disabled.
     */
    void charts(ArrayList<BarEntry> barEntries, String[] labels) {
        BarChart chart = mainview.findViewById(R.id.chart);

        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(labels);

        BarDataSet barDataSet = new BarDataSet(barEntries, "Categories");

        barDataSet.setBarBorderWidth(0f);
        barDataSet.setColors(ColorTemplate.createColors(new int[]{Color.parseColor("#3ddb7e")}));


        BarData barData = new BarData(barDataSet);
        barData.setValueTextColor(Color.WHITE);
        barData.setValueTextSize(12f);
        // The value text over each bar is turned off here.
        barData.setDrawValues(false);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextSize(10f);
        // Asks the x axis for 31 labels at a 10-point text size.
        xAxis.setLabelCount(31);
        xAxis.setGranularity(1f); // minimum axis-step (interval) is 1
        // Turns each integer x position i into labels[i], its 1-based position.
        xAxis.setValueFormatter(formatter);
        xAxis.disableGridDashedLine();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.WHITE);

        chart.setData(barData);
        chart.setFitBars(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);

        // Animates both axes over 500 ms.
        chart.animateXY(500, 500);


        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.getAxisLeft().setTextColor(Color.WHITE); // left y-axis
        chart.getAxisRight().setEnabled(false);
        chart.getAxisLeft().setAxisMinimum(0);
        chart.invalidate();
    }

    /**
     * Attaches a fresh adapter over newList; it must run after createList.
     */
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            final ListView lv = mainview.findViewById(R.id.mis_lv);
            lv.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading panel, then posts the query and returns; the reply comes back through the
     * listeners.
     */
    private void makeRequest() {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String mUrl = MainActivity.serverURL + "v3/posReportCateg3.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, mUrl,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        // Stops if the fragment has been detached by the time the reply arrives.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // No rows: the lists are cleared and the adapter is detached, and the
                        // chart is left unchanged.
                        if (response.equals("[]")) {
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ListView lv = mainview.findViewById(R.id.mis_lv);
                            lv.setAdapter(null);
                        } else {
                            try {
                                // The order fills the lists and chart, then attaches the adapter,
                                // then sets the tap listener.
                                jsonArray = new JSONArray(response);
                                createList();
                                insertintoList();
                                onitemclick();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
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
                params.put("database", session.getString("Database", ""));
                // Falls back to an empty database name and an id of "0" when the session lacks
                // them.
                params.put("id", session.getString("Id", "0"));
                params.put("branchId", Fragment_POSReports.posCatBranchId);
                params.put("catId", Fragment_POSReports.posCatCatId);
                // The month and year written by the previous screen's row tap narrow the query to
                // one period.
                params.put("month", Fragment_POSReports.posCatMonth);
                params.put("year", Fragment_POSReports.posCatYear);
                return params;
            }
        };
        // A 5000 ms timeout and no retries, so one slow reply yields one error callback.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Report row of four strings; at this level month and year are always empty.
     */
    class Items_POS_Re_Categ1 {
        private String date;
        private String counts;
        private String month;
        private String year;

        Items_POS_Re_Categ1 (String date, String counts, String month, String year) {
            this.date = date;
            this.counts = counts;
            this.month = month;
            this.year = year;
        }

        public String getDate() {
            return date;
        }

        public String getCounts() {
            return counts;
        }

        public String getMonth() {
            return month;
        }

        public String getYear() {
            return year;
        }
    }

    /**
     * Rows use the categ3 row layout but look up the same view ids as the month level.
     */
    private class MyListAdapter extends ArrayAdapter<Items_POS_Re_Categ1> {
        private searchFilter filter;
        MyListAdapter() {
            super(getActivity(), R.layout.items_pos_report_categ3, newList);
        }

        @Override
        public Filter getFilter() {
            // Built once, on the first getFilter call.
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            // Reuses a recycled row view when one is given.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_pos_report_categ3, parent, false);
            }
            try {
                Items_POS_Re_Categ1 listData = newList.get(position);

                final TextView name = itemView.findViewById(R.id.pos_re_categ2_name);
                name.setText(listData.getDate());

                final TextView qty = itemView.findViewById(R.id.pos_re_categ2_qty);
                qty.setText(listData.getCounts());

            } catch (Exception e) {
                e.printStackTrace();
            }

            return itemView;
        }

        private class searchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The search is lowercased to match against lowercased dates, so the match ignores
                // case.
                final String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                if (filterString.length() > 0) {
                    final ArrayList<Items_POS_Re_Categ1> filteredItems = new ArrayList<Items_POS_Re_Categ1>();

                    for (int i = 0, l = anotherlist.size(); i < l; i++) {

                        Items_POS_Re_Categ1 data = anotherlist.get(i);

                        if (data.getDate().toLowerCase().contains(filterString)) {
                            filteredItems.add(data);
                        }
                    }
                    results.count = filteredItems.size();
                    results.values = filteredItems;
                } else {
                    // Blank search text yields the whole backup list.
                    synchronized (this) {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Repoints newList at the result, then clears and refills the adapter's own list
                // so that getCount and getView agree.
                newList = (ArrayList<Items_POS_Re_Categ1>) results.values;
                notifyDataSetChanged();

                clear();

                for (int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));

                // Makes the ListView rebuild its rows from the new contents.
                notifyDataSetInvalidated();
            }
        }
    }

}
