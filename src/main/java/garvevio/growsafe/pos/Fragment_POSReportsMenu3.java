/*
 * Posts the session's database and id, plus a branch and menu chosen on earlier screens, to a
 * report endpoint and turns the JSON array reply into rows shown both as a searchable list and as
 * a two-line chart. Static fields on Fragment_POSReports and Fragment_POSReportsMenu1 supply the
 * request parameters and the header text. Tapping a row writes its month, year and display date
 * into Fragment_POSReports statics, then pushes Fragment_POSReportsMenu4. Two lists share the
 * rows: newList holds what is shown and is replaced by search results, while anotherlist keeps the
 * full set every search runs against.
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
import com.github.mikephil.charting.charts.LineChart;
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

public class Fragment_POSReportsMenu3 extends BaseFragment {
  /**
   * Cached root view; once set, onCreateView returns it as is, so the list, chart and search
   * listener are built only once per fragment instance.
   */
  View mainview;
  SharedPreferences session;
  public JSONArray jsonArray;
  /**
   * Rows currently displayed; the adapter is built over this object, and item clicks index into
   * whatever list this field holds, which after a search is the filtered list.
   */
  private List<Items_POS_Re_Categ1> newList = new ArrayList<>();
  /**
   * Full row set from the last response; filtering only reads it, so clearing the search can
   * restore every row.
   */
  private List<Items_POS_Re_Categ1> anotherlist = new ArrayList<>();
  ArrayAdapter<Items_POS_Re_Categ1> adapter;
  /**
   * Set true in onCreate and cleared after the first request, so the server is asked once per
   * fragment instance.
   */
  Boolean doReload;

  /**
   * Stores the instance number in the arguments; the item click pushes the next screen with mInt +
   * 1.
   */
  public static Fragment_POSReportsMenu3 newInstance(int instance){
    Bundle args = new Bundle();
    args.putInt("garvevio.growsafe.argsInstance",instance);
    Fragment_POSReportsMenu3 fragment = new Fragment_POSReportsMenu3();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    doReload = true;
  }
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    if (mainview != null) return mainview;
    //assigning xml
    mainview = inflater.inflate(R.layout.fragment_pos_re_menu3, container, false);

    // Read later by getParams for the Database and Id values.
    session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
    ((TextView)mainview.findViewById(R.id.headers)).setText(Fragment_POSReports.posCatBranchName+" | "+Fragment_POSReportsMenu1.posMenuName);

    ((EditText)mainview.findViewById(R.id.lv_search)).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
          // adapter stays null until the first non-empty response, so typing earlier throws here
          // and the search is ignored.
          adapter.getFilter().filter(s.toString());
        }catch (Exception e){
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

    if(doReload){
      makeRequest();
      doReload = false;
    }

    return mainview;
  }

  /**
   * Attached after the adapter is set; position indexes newList, which matches the visible rows
   * whether or not a search is active.
   */
  private void onitemclick(){
    ((ListView)mainview.findViewById(R.id.mis_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Items_POS_Re_Categ1 item = newList.get(position);

        // These statics are set before the next fragment is created.
        Fragment_POSReports.posCatMonth = item.getMonth();
        Fragment_POSReports.posCatYear = item.getYear();
        Fragment_POSReports.posCatDate = item.getDesc();
        // Without navigation the statics are still updated but no screen is pushed.
        if (mFragmentNavigation != null) {
          mFragmentNavigation.pushFragment(Fragment_POSReportsMenu4.newInstance(mInt + 1));
        }
      }
    });
  }

  /**
   * Rebuilds both lists and the chart series from jsonArray; each element needs date, counts,
   * showDate, sums, month and year, and a missing key skips that row while its x-axis label slot
   * stays null.
   */
  public void createList(){
    newList.clear();
    anotherlist.clear();
    ArrayList<Entry> values = new ArrayList<>();
    ArrayList<Entry> barEntry = new ArrayList<>();
    // One label per array index, so entry x value i is labelled by xAxis[i].
    String[] xAxis = new String[jsonArray.length()];
    for(int i = 0; i < jsonArray.length(); i++){
      try{
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        Items_POS_Re_Categ1 item = new Items_POS_Re_Categ1(
                jsonObject.getString("date"),
                jsonObject.getString("counts"),
                jsonObject.getString("showDate"),
                jsonObject.getString("sums"),
                jsonObject.getString("month"),
                jsonObject.getString("year")
        );
        newList.add(item);
        anotherlist.add(item);

        // sums becomes the y value of the first series, counts of the second; e.g. sums "1520.50"
        // at index 2 gives point (2, 1520.5), counts "12" gives (2, 12).
        values.add(new Entry(i, Float.parseFloat(jsonObject.getString("sums"))));
        barEntry.add(new Entry(i, Integer.parseInt(jsonObject.getString("counts"))));
        // showDate is cut to three characters, so "Monday" labels as "Mon"; shorter strings throw
        // StringIndexOutOfBoundsException, which this catch does not handle.
        xAxis[i] = jsonObject.getString("showDate").substring(0,3);

      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    salesChart(values,barEntry,xAxis);
  }

  /**
   * Draws sums (green) and counts (yellow) as two line series on the same left axis, sharing x
   * positions and labels.
   */
  void salesChart(ArrayList<Entry>values,ArrayList<Entry>barEntry, String[]xAxis){
    LineChart chart = mainview.findViewById(R.id.chart);
    // Maps each whole x value to the matching xAxis entry.
    IndexAxisValueFormatter formatter = new IndexAxisValueFormatter(xAxis);

    LineDataSet set1 = new LineDataSet(values, "DataSet 1");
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

    LineDataSet set2 = new LineDataSet(barEntry, "DataSet 1");
    set2.setMode(LineDataSet.Mode.LINEAR);
    set2.setCubicIntensity(0.2f);
    set2.setDrawCircles(true);
    set2.setLineWidth(1.8f);
    set2.setCircleRadius(4f);
    set2.setHighLightColor(Color.rgb(244, 117, 117));
    set2.setColor(Color.YELLOW);
    set2.setFillAlpha(100);
    set2.setDrawHorizontalHighlightIndicator(true);

    LineData data = new LineData(set1,set2);
    data.setValueTextSize(9f);
    data.setValueTextColor(Color.WHITE);
    data.setDrawValues(true);

    // Fixes the left axis at zero so both series share a zero baseline.
    chart.getAxisLeft().setAxisMinimum(0f);
    chart.setExtraOffsets(20f, 0.0f, 20f, 0f);
    chart.setPinchZoom(true);
    chart.setDoubleTapToZoomEnabled(false);
    chart.animateXY(500,500);
    chart.getDescription().setEnabled(false);
    chart.getLegend().setEnabled(false);
    chart.setScaleEnabled(false);
    chart.getXAxis().setAvoidFirstLastClipping(true);
    chart.getXAxis().setDrawLimitLinesBehindData(false);
    chart.getAxisLeft().setEnabled(true);
    chart.getAxisLeft().setTextColor(Color.WHITE);
    chart.getAxisRight().setEnabled(false);
    chart.getXAxis().setValueFormatter(formatter);
    chart.getXAxis().setTextColor(Color.WHITE);
    // Labels only at whole steps, so one index never shows two labels.
    chart.getXAxis().setGranularity(1F);
    chart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

    // Data is set after all styling so the chart draws with the final settings.
    chart.setData(data);
  }

  /**
   * A new adapter is created over newList on every successful response.
   */
  private void insertintoList(){
    try{
      adapter = new MyListAdapter();
      ((ListView)mainview.findViewById(R.id.mis_lv)).setAdapter(adapter);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  class Items_POS_Re_Categ1 {
    private String month;

    private String year;

    private String date;

    private String counts;

    private String desc;

    private String amount;

    /**
     * Argument order differs from field order; createList passes showDate as desc and sums as
     * amount.
     */
    Items_POS_Re_Categ1(String date, String counts, String desc, String amount, String month, String year) {
      this.month = month;
      this.year = year;
      this.date = date;
      this.counts = counts;
      this.desc = desc;
      this.amount = amount;
    }

    public String getMonth() {
      return month;
    }
    public String getYear() {
      return year;
    }
    public String getDate() {
      return date;
    }
    public String getCounts() {
      return counts;
    }
    public String getDesc() {
      return desc;
    }
    public String getAmount() {
      return amount;
    }
  }

  private class MyListAdapter extends ArrayAdapter<Items_POS_Re_Categ1> {
    private searchFilter filter;

    MyListAdapter() {
      // The adapter keeps this list object; clear and add in publishResults change its contents.
      super(getActivity(), R.layout.items_pos_report_dsr2, newList);
    }

    @Override
    public Filter getFilter() {
      if (filter == null)
        filter = new searchFilter();

      return filter;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
      View itemView = convertView;
      if (itemView == null) {
        // A recycled row view is reused and only inflated when none is supplied.
        itemView = getLayoutInflater().inflate(R.layout.items_pos_report_dsr2, parent, false);
      }
      try {
        // Find the item at the given position
        Items_POS_Re_Categ1 currentItem = newList.get(position);

        TextView cat_name = itemView.findViewById(R.id.pos_re_name);
        cat_name.setText(currentItem.getDesc());

        TextView item_count = itemView.findViewById(R.id.pos_re_count);
        item_count.setText(currentItem.getCounts());

        TextView item_amt = itemView.findViewById(R.id.pos_re_amt);
        item_amt.setText(currentItem.getAmount());
      } catch (Exception e) {
        e.printStackTrace();
      }
      return itemView;
    }

    /**
     * Case-insensitive substring match on desc (the showDate text); e.g. "mon" keeps a row whose
     * desc is "Monday".
     */
    private class searchFilter extends Filter {

      @Override
      protected FilterResults performFiltering(CharSequence constraint) {

        // onTextChanged always passes a String, so constraint is never null here.
        String filterString = constraint.toString().toLowerCase();

        FilterResults results = new FilterResults();

        if (filterString.length() > 0) {
          ArrayList<Items_POS_Re_Categ1> filterList = new ArrayList<>();
          for (int i = 0, l = anotherlist.size(); i < l; i++) {
            Items_POS_Re_Categ1 item = anotherlist.get(i);

            if (item.getDesc().toLowerCase().contains(filterString)) {
              filterList.add(item);
            }
          }
          results.count = filterList.size();
          results.values = filterList;

        } else {
          // An empty query returns the full anotherlist.
          synchronized (this) {
            results.values = anotherlist;
            results.count = anotherlist.size();
          }
        }
        return results;
      }

      @Override
      protected void publishResults(CharSequence constraint, FilterResults results) {

        // Both branches of performFiltering give an ArrayList, so this cast holds.
        newList = (ArrayList<Items_POS_Re_Categ1>) results.values;

        notifyDataSetChanged();
        // Empties the adapter's own list and refills it from the new newList.
        clear();
        for (int j = 0, l = newList.size(); j < l; j++) {
          add(newList.get(j));
        }
        notifyDataSetInvalidated();
      }
    }
  }

  private void makeRequest(){
    mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
    String url = MainActivity.serverURL+"v3/posReportMenu2.php";
    RequestQueue queue = MainActivity.requestQueue(getContext());
    StringRequest request = new StringRequest(Request.Method.POST, url,  new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // Skips the reply when the fragment is no longer attached.
        if (getContext() == null) return;
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        // Only the exact reply "[]" counts as no data; the list is cleared and detached, while the
        // chart keeps its earlier data.
        if(response.equals("[]")){
          Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
          newList.clear();
          anotherlist.clear();
          ((ListView)mainview.findViewById(R.id.mis_lv)).setAdapter(null);
        }else{
          try {
            // A reply that is not a JSON array throws here and is only logged; the loading panel
            // is already hidden.
            jsonArray = new JSONArray(response);
            createList();
            insertintoList();
            // createList must fill newList before the adapter is built over it, and the click
            // listener reads newList.
            onitemclick();
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // Errors hide the loading panel and are only logged; nothing is shown to the user.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        Log.d("Error.Response", error.toString());
      }
    }
    ) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Missing session keys fall back to "" and "0".
        params.put("database", session.getString("Database", ""));
        params.put("id", session.getString("Id", "0"));
        params.put("branchId", Fragment_POSReports.posCatBranchId);
        params.put("menuId", Fragment_POSReportsMenu1.posMenuId);
        return params;
      }
    };
    // 5000 ms timeout with zero retries, so a slow reply fails after one attempt.
    request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    queue.add(request);
  }

}
