/*
 * Fetches a POS report for the branch, menu, month and year chosen on earlier report screens, then
 * shows it both as a two-line chart and as a searchable list. onCreateView inflates the view once,
 * wires the search box and, only on the first view creation, calls makeRequest. A successful
 * response is parsed into jsonArray. createList then fills two item lists and the chart entries
 * and calls salesChart, and insertintoList attaches the adapter. newList holds the rows on screen
 * and is replaced by filter results, while anotherlist keeps the full parsed set that every search
 * runs against.
 */
package garvevio.growsafe.pos;

import android.annotation.SuppressLint;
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
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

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

public class Fragment_POSReportsMenu4 extends BaseFragment {


    /**
     * Builds the fragment with the instance number stored in its arguments under the argsInstance
     * key.
     */
    public static Fragment_POSReportsMenu4 newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSReportsMenu4 oFrag = new Fragment_POSReportsMenu4();
        oFrag.setArguments(args);
        return oFrag;
    }


    /**
     * Stays null until the first non-empty response reaches insertintoList, so typing in the
     * search box before that throws inside onTextChanged and the exception is caught there.
     */
    ArrayAdapter<Items_POS_Re_Categ1> adapter;
    View mainview;
    /**
     * Backs the adapter's rows and is reassigned by the filter. anotherlist is filled with equal
     * items at the same time and is only read by searches, so clearing the search restores every
     * row.
     */
    private List<Items_POS_Re_Categ1> newList = new ArrayList<>();
    private List<Items_POS_Re_Categ1> anotherlist = new ArrayList<>();
    /**
     * Set true in onCreate and cleared after the first request, so a view recreated for the same
     * fragment instance reuses the cached mainview and does not fetch again.
     */
    Boolean doReload;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    SharedPreferences session;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mainview is kept across onCreateView calls, so a list and chart built earlier stay in
        // place when the view is shown again.
        if (mainview == null) {
            mainview = inflater.inflate(R.layout.fragment_pos_re_menu3, container, false);
        }

        // The header is built from static fields of other report fragments, so those screens must
        // have set them before this one opens.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        ((TextView) mainview.findViewById(R.id.headers)).setText(Fragment_POSReports.posCatBranchName + " | " + Fragment_POSReportsMenu1.posMenuName + " " + Fragment_POSReports.posCatDate);
        ((EditText) mainview.findViewById(R.id.lv_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Runs the adapter filter on every keystroke, and the filter results then
                    // replace newList.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        if (doReload) {
            makeRequest();
            doReload = false;
        }

        return mainview;
    }

    /**
     * Rebuilds both lists and the two chart series from jsonArray, using the array index as the x
     * value so points line up with their axis labels. For example, the object
     * {"sums":"120.50","counts":"3","showDate":"Monday"} at index 2 gives the sums point (2,
     * 120.5), the counts point (2, 3) and the label "Mon". The values in "sums" must parse as a
     * float, those in "counts" as an int, and each "showDate" needs at least three characters.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();
        ArrayList<Entry> dataVals = new ArrayList<>();
        ArrayList<Entry> dataVals1 = new ArrayList<>();
        // Sized to the whole array, so a row skipped by a JSONException leaves a null label at its
        // index.
        String[] myArray = new String[jsonArray.length()];
        for (int x = 0; x < jsonArray.length(); x++) {
            try {
                JSONObject jobj = jsonArray.getJSONObject(x);
                newList.add(new Items_POS_Re_Categ1(jobj.getString("date"), jobj.getString("counts"), jobj.getString("showDate"), jobj.getString("sums")));
                anotherlist.add(new Items_POS_Re_Categ1(jobj.getString("date"), jobj.getString("counts"), jobj.getString("showDate"), jobj.getString("sums")));
                dataVals.add(new Entry(x, Float.parseFloat(jobj.getString("sums"))));
                dataVals1.add(new Entry(x, Integer.parseInt(jobj.getString("counts"))));
                // Only the first three characters of showDate are used as the x-axis label.
                myArray[x] = jobj.getString("showDate").substring(0,3);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        salesChart(dataVals, dataVals1, myArray);
    }

    /**
     * Configures the chart and gives it two datasets: set1 holds the sums in green and set2 holds
     * the counts in yellow. Labels come from myArray by x index through IndexAxisValueFormatter.
     */
    void salesChart(ArrayList<Entry> dataVals, ArrayList<Entry> dataVals1, String[] myArray) {

        LineChart mChart = mainview.findViewById(R.id.chart);

        IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(myArray);

        LineDataSet set1, set2;
//        Set up the main Line Data...
        set1 = new LineDataSet(dataVals, "DataSet 1");

        set1.setMode(LineDataSet.Mode.LINEAR);
        set1.setCubicIntensity(0.2f);
        set1.setDrawCircles(true);
        set1.setLineWidth(1.8f);
        set1.setCircleRadius(4f);

        set1.setHighLightColor(Color.rgb(244, 117, 117));
        set1.setColor(Color.GREEN);
        set1.setFillColor(Color.parseColor("#6DD285"));
        set1.setFillAlpha(100);
        set1.setDrawHorizontalHighlightIndicator(true);
//        Set up the second line Data set.

        set2 = new LineDataSet(dataVals1, "DataSet 1");

        set2.setMode(LineDataSet.Mode.LINEAR);
        set2.setCubicIntensity(0.2f);
        set2.setDrawCircles(true);
        set2.setLineWidth(1.8f);
        set2.setCircleRadius(4f);

        set2.setHighLightColor(Color.rgb(244, 117, 117));
        set2.setColor(Color.YELLOW);
        set2.setFillAlpha(100);
        set2.setDrawHorizontalHighlightIndicator(true);

//        Put both line datasets together
        LineData data = new LineData(set1, set2);
        data.setValueTextSize(9f);
        data.setValueTextColor(Color.WHITE);
        data.setDrawValues(true);
        // Pins the left axis to start at zero, so the lowest point is not lifted to the bottom
        // edge.
        mChart.getAxisLeft().setAxisMinimum(0f);
        //here is the code to set the (left, top, right, bottom) property padding on the chart.
        mChart.setExtraOffsets(20, 0, 20, 0);
        mChart.setPinchZoom(true);
        mChart.setDoubleTapToZoomEnabled(false);
        mChart.animateXY(500, 500);
        mChart.getDescription().setEnabled(false);

        Legend l = mChart.getLegend();
        l.setEnabled(false);
        mChart.setScaleEnabled(false);


        mChart.getXAxis().setAvoidFirstLastClipping(true);
        mChart.getXAxis().setDrawLimitLinesBehindData(false);
        mChart.getAxisLeft().setEnabled(true);
        mChart.getAxisLeft().setTextColor(Color.WHITE);
        mChart.getAxisRight().setEnabled(false);
        mChart.getXAxis().setValueFormatter(formatter);
        mChart.getXAxis().setTextColor(Color.WHITE);
        // A granularity of 1 keeps the x-axis labels on whole indexes, so each label matches one
        // row of myArray.
        mChart.getXAxis().setGranularity(1f);
        mChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        // setData is called last, after every axis and style option has been set on the chart.
        mChart.setData(data);

    }

    /**
     * Adapter over newList, the list object passed to the ArrayAdapter constructor, although
     * getView reads the field newList, which the filter later reassigns.
     */
    private class MyListAdapter extends ArrayAdapter<Items_POS_Re_Categ1> {
        MyListAdapter() {
            super(getActivity(), R.layout.items_pos_report_menu4, newList);
        }

        private searchFilter filter;

        @SuppressLint("ViewHolder")
        @NonNull
        @Override
        public View getView(int position, View itemView, @NonNull ViewGroup parent) {
            if (itemView == null)
                itemView = getLayoutInflater().inflate(R.layout.items_pos_report_menu4, parent, false);
            try {

                // Reads from the field rather than from getItem. After filtering, the field and
                // the adapter's own list hold the same items in the same order, so position
                // indexes both.
                Items_POS_Re_Categ1 currentItem = newList.get(position);
                ((TextView) itemView.findViewById(R.id.pos_re_name)).setText(currentItem.getDesc());
                ((TextView) itemView.findViewById(R.id.pos_re_count)).setText(currentItem.getCounts());
                ((TextView) itemView.findViewById(R.id.pos_re_amt)).setText(currentItem.getAmount());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }

        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                // Matching is case-insensitive substring search on desc, which holds showDate. For
                // example, "mon" matches "Monday".
                String filterString = constraint.toString().toLowerCase();
                if (filterString.length() > 0) {
                    ArrayList<Items_POS_Re_Categ1> filterList = new ArrayList<>();
                    int size = anotherlist.size();
                    for (int b = 0; b < size; b++) {
                        Items_POS_Re_Categ1 item = anotherlist.get(b);
                        if (item.getDesc().toLowerCase().contains(filterString)) {
                            filterList.add(item);
                        }
                    }
                    result.count = filterList.size();
                    result.values = filterList;
                } else {
                    // An empty query returns anotherlist itself rather than a copy, so afterwards
                    // newList refers to the same object as anotherlist.
                    synchronized (this) {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // newList takes the result list. clear() and add() then refill the adapter's
                // internal list with the same items, so getCount agrees with the rows getView
                // reads from newList.
                newList = (ArrayList<Items_POS_Re_Categ1>) results.values;
                notifyDataSetChanged();
                clear();
                int size = newList.size();
                for (int i = 0; i < size; i++) {
                    add(newList.get(i));
                }
                notifyDataSetInvalidated();
            }
        }

    }

    /**
     * Creates a fresh adapter over the current newList and attaches it to the list view. Any
     * earlier search text is not reapplied.
     */
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.mis_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JSONArray jsonArray;

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts the report query and shows the loading panel until the response or the error arrives.
     */
    private void makeRequest() {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/posReportMenu3.php";

        RequestQueue queue = MainActivity.requestQueue(getContext());

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops when the fragment is no longer attached, because the Toast and the views
                // below need a context.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // The exact string "[]" means no rows, so both lists are cleared and the adapter
                // is removed. The chart keeps whatever it last showed.
                if (response.equals("[]")) {
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ListView list = mainview.findViewById(R.id.mis_lv);
                    list.setAdapter(null);
                } else {
                    try {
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
                // On a network or server error the panel is hidden and the error is only logged.
                // The list and chart keep their previous contents.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Falls back to an empty database name and an id of "0" when the session has no
                // stored values.
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("branchId", Fragment_POSReports.posCatBranchId);
                params.put("menuId", Fragment_POSReportsMenu1.posMenuId);
                params.put("month", Fragment_POSReports.posCatMonth);
                params.put("year", Fragment_POSReports.posCatYear);
                return params;
            }
        };

        int socketTimeout = 5000;
        // A 5000 ms timeout with 0 retries, so each request is tried once.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }


    private void onitemclick() {
    }


    /**
     * Holds one report row as strings. createList passes showDate as desc and sums as amount, so
     * getDesc returns the display date and getAmount returns the sum.
     */
    class Items_POS_Re_Categ1 {
        private String date;
        private String counts;
        private String desc, amount;

        Items_POS_Re_Categ1(String date, String counts, String desc, String amount) {
            this.date = date;
            this.counts = counts;
            this.desc = desc;
            this.amount = amount;
        }

        public String getDesc() {
            return desc;
        }

        public String getCounts() {
            return counts;
        }

        public String getDate() {
            return date;
        }

        public String getAmount() {
            return amount;
        }


    }
}
