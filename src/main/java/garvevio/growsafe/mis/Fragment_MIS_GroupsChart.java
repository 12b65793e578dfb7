/*
 * Shows a monthly bar chart and a searchable list of months for the account group chosen on an
 * earlier screen. On the first view creation it posts the session database and user id, plus the
 * shared leftAccount and sumOf values from Fragment_MIS_First, to a server script. It then parses
 * the JSON array reply and feeds it both to the chart, in the order received, and to a list, in
 * reverse order. Tapping a month copies its month and year into Fragment_MIS_First's static fields
 * and pushes Fragment_MIS_GroupsFirst one level deeper. Text typed in the search box filters the
 * list by month name.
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

public class Fragment_MIS_GroupsChart extends BaseFragment {

    /**
     * Stores the instance number in the argument bundle; onitemclick later hands mInt + 1 to the
     * next screen it pushes.
     */
    public static Fragment_MIS_GroupsChart newInstance(int instance) {
        Bundle args = new Bundle();
        Fragment_MIS_GroupsChart fragment = new Fragment_MIS_GroupsChart();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Inflated once and kept, so onCreateView hands back the same view, chart and list when the
     * fragment's view is requested again.
     */
    View mainview;
    SharedPreferences session;
    /**
     * Set true in onCreate and cleared after the first request, so the server is queried once per
     * fragment instance rather than on every view creation.
     */
    Boolean doReload;
    ArrayAdapter<Items_POS_Re_Categ1> adapter;
    /**
     * The last parsed server reply; createList reads it and assumes it has been set.
     */
    public JSONArray jsonArray;
    /**
     * The rows the adapter shows and that clicks index into; the search filter reassigns this
     * field to its result list.
     */
    private List<Items_POS_Re_Categ1> newList = new ArrayList<Items_POS_Re_Categ1>();
    /**
     * Full, unfiltered copy of the rows, kept so the search can start again from all months
     * whenever the query changes.
     */
    private List<Items_POS_Re_Categ1> anotherlist = new ArrayList<Items_POS_Re_Categ1>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A view already exists, so return it without inflating again, re-registering the search
        // listener or re-requesting data.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_pos_re_categ2, container, false);
        // The session preferences supply Database and Id for the request and Currency for the row
        // text.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        EditText inputSearch = mainview.findViewById(R.id.lv_search);
        inputSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The adapter stays null until the first non-empty reply, so typing before
                    // then throws and is caught here.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        TextView headers = mainview.findViewById(R.id.headers);
        // The header text is a static value that an earlier screen set before pushing this one.
        headers.setText(Fragment_MIS_First.g1Head);

        if (doReload) {
            makeRequest();
            doReload = false;
        }

        return mainview;
    }

    private void onitemclick() {
        ListView lv = mainview.findViewById(R.id.mis_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position is looked up in newList, which after a search holds the filtered
                // rows, so the tapped row resolves to the month shown.
                Items_POS_Re_Categ1 item = newList.get(i);
                // Fragment_MIS_GroupsFirst sends these two values as its month and year request
                // parameters.
                Fragment_MIS_First.Month = item.getMonth();
                Fragment_MIS_First.Year = item.getYear();
                if (mFragmentNavigation != null) {
                    mFragmentNavigation.pushFragment(Fragment_MIS_GroupsFirst.newInstance(mInt + 1));
                }
            }
        });
    }

    /**
     * Rebuilds the chart data and both lists from jsonArray. The chart loop walks the array
     * forwards, using each index as the bar's x value. The list loop walks it backwards, so the
     * last element is the first row. With three elements, bars 0, 1 and 2 show elements 0, 1 and
     * 2, while the rows show elements 2, 1 and 0.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();
        int count;
        ArrayList<BarEntry> values = new ArrayList<>();
        // One axis label per array element, indexed by the same count used as the bar's x value;
        // an element that fails to parse leaves its label null.
        String[] monthName = new String[jsonArray.length()];
        for (count = 0; count < jsonArray.length(); count++) {
            try {
                JSONObject myObj = jsonArray.getJSONObject(count);
                String amount = myObj.getString("Amount");
                // Thousands separators are removed before parsing, so "1,234.50" becomes the bar
                // height 1234.5.
                values.add(new BarEntry(count, Float.parseFloat(amount.replace(",", ""))));
                // The first three characters of the month name become the axis label, so "January"
                // is shown as "Jan".
                monthName[count] = myObj.getString("MonthName").substring(0, 3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Walks the array backwards so the list shows the elements in the opposite order to the
        // chart.
        for (count = jsonArray.length() - 1; count >= 0; count--) {
            try {
                JSONObject myObj = jsonArray.getJSONObject(count);
                this.newList.add(new Items_POS_Re_Categ1(
                        myObj.getString("MonthName"),
                        myObj.getString("Amount"),
                        myObj.getString("Month"),
                        myObj.getString("Year"),
                        myObj.getString("sort")
                ));
                // Each list gets its own item objects; anotherlist keeps the full set for the
                // search filter.
                this.anotherlist.add(new Items_POS_Re_Categ1(
                        myObj.getString("MonthName"),
                        myObj.getString("Amount"),
                        myObj.getString("Month"),
                        myObj.getString("Year"),
                        myObj.getString("sort")
                ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        charts(values, monthName);
    }

    /**
     * Draws the bars for the given values on the layout's chart. Each value's x index is mapped to
     * its month label, and zooming, scaling, the legend and the description are switched off.
     */
    void charts(ArrayList<BarEntry> values, String[] monthName) {
        BarChart chart = mainview.findViewById(R.id.chart);
        // Turns an integer x value into the entry at that index of monthName, so bar 2 is labelled
        // with monthName[2].
        IndexAxisValueFormatter xaxisFormatter = new IndexAxisValueFormatter(monthName);
        BarDataSet barDataSet = new BarDataSet(values, "Categories");
        barDataSet.setBarBorderWidth(0f);
        barDataSet.setColors(ColorTemplate.createColors(new int[]{Color.parseColor("#3ddb7e")}));
        BarData data = new BarData(barDataSet);
        data.setValueTextColor(Color.WHITE);
        data.setValueTextSize(12f);
        data.setDrawValues(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        // A granularity of one keeps the axis labels on whole x values, so each label lines up
        // with a single bar and index.
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(xaxisFormatter);
        xAxis.disableGridDashedLine();
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setTextColor(Color.WHITE);
        chart.setData(data);
        chart.setFitBars(false);
        chart.setPinchZoom(false);
        chart.setDoubleTapToZoomEnabled(false);
        chart.animateXY(500, 500);
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setScaleEnabled(false);
        chart.getAxisLeft().setTextColor(Color.WHITE);
        chart.getAxisRight().setEnabled(false);
        // Pins the value axis at zero so bar heights start from the baseline.
        chart.getAxisLeft().setAxisMinimum(0);
        // Forces a redraw so the new data and settings show at once.
        chart.invalidate();
    }

    /**
     * Each successful reply makes a new adapter over newList and attaches it to the list view.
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

    private void makeRequest() {
        // The loading panel stays visible until either the success or the error listener hides it.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/acGroupsFirstMonth.php";
        RequestQueue mQueue = MainActivity.requestQueue(getContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment has left its activity;
                        // getContext is then null, and returning avoids using the view and the
                        // toast.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // A bare "[]" reply means no data: it shows the empty notice, clears both
                        // lists and detaches the adapter from the list.
                        if (response.trim().equals("[]")) {
                            mainview.findViewById(R.id.notrans).setVisibility(View.VISIBLE);
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ListView list = mainview.findViewById(R.id.mis_lv);
                            list.setAdapter(null);
                        } else {
                            mainview.findViewById(R.id.notrans).setVisibility(View.GONE);
                            try {
                                // Order matters: createList fills the lists that insertintoList's
                                // adapter wraps, and onitemclick then binds taps to those rows.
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
                        // On failure the loading panel is hidden and the error is only logged; the
                        // list and chart keep whatever they held before.
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the POST body, so the static values in
                // Fragment_MIS_First are read at send time; Id defaults to "0" when it is missing
                // from the session.
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("LeftAccount", Fragment_MIS_First.leftAccount);
                params.put("sumOf", Fragment_MIS_First.sumOf);
                return params;
            }
        };

        // A single attempt with a five-second timeout; any failure goes straight to the error
        // listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, // timeout in milliseconds
                0, // in this case there will be no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(postRequest);
    }

    /**
     * Shows the month rows in newList and supplies the search filter used by the text watcher.
     */
    private class MyListAdapter extends ArrayAdapter<Items_POS_Re_Categ1> {
        private Filter filter;

        MyListAdapter() {
            super(getActivity(), R.layout.items_mis_charts, newList);
        }

        public Filter getFilter() {
            // The filter is created on first use and then reused for every later query.
            if (filter == null)
                filter = new searchFilter();
            return this.filter;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Reuses a recycled row view when Android supplies one and inflates a new row only
            // when it does not.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_mis_charts, parent, false);
            try {
                Items_POS_Re_Categ1 currentItem = newList.get(position);
                TextView name = view.findViewById(R.id.pos_re_categ2_name);
                name.setText(currentItem.getMonthName());
                TextView amount = view.findViewById(R.id.pos_re_categ2_qty);
                // Prefixes the amount with the session currency, so an amount "1,234.50" with no
                // stored currency reads "BD 1,234.50".
                amount.setText(session.getString("Currency", "BD") + " " + currentItem.getAmount());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Matches the query as a case-insensitive substring of the month name, searching
         * anotherlist. For example, "ma" keeps "March" and "May". An empty query returns
         * anotherlist itself rather than a copy.
         */
        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                CharSequence filterSequence = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (filterSequence.toString().length() > 0) {
                    ArrayList<Items_POS_Re_Categ1> filtered = new ArrayList<>();
                    for (int i = 0, a = anotherlist.size(); i < a; i++) {
                        final Items_POS_Re_Categ1 item = anotherlist.get(i);
                        if (item.getMonthName().toLowerCase().contains(filterSequence))
                            filtered.add(item);
                    }
                    filterResults.count = filtered.size();
                    filterResults.values = filtered;
                } else {
                    synchronized (this) {
                        filterResults.values = anotherlist;
                        filterResults.count = anotherlist.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The field now refers to the result list, so getView and the click handler index
                // the filtered rows.
                newList = (ArrayList<Items_POS_Re_Categ1>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Holds one month's row as the strings received: month name, formatted amount, month, year and
     * sort value.
     */
    class Items_POS_Re_Categ1 {
        private String monthName, amount, month, sort, year;

        Items_POS_Re_Categ1(String monthName, String amount, String month, String year, String sort) {
            this.monthName = monthName;
            this.amount = amount;
            this.month = month;
            this.year = year;
            this.sort = sort;
        }

        public String getMonthName() {
            return monthName;
        }

        public String getAmount() {
            return amount;
        }

        public String getMonth() {
            return month;
        }

        public String getSort() {
            return sort;
        }

        public String getYear() {
            return year;
        }
    }

}
