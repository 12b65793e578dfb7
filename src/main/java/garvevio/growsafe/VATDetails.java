/*
 * Shows a VAT quarter summary. On creation it posts the session Database and Id, with
 * VATQuarters.vatQtr and vatYear, to a chart endpoint. The response fills a heading, up to three
 * Input and three Output month rows with amounts, and one bar chart per type. Each returned row is
 * routed by its "type" field. A running count per type is both the slot index for the row views
 * and the bar's x position, so labels and bars line up. Tapping a row stores its type and
 * displayed month in the static vatType and vatMonth, which VATDetails_2 reads when it opens.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VATDetails extends AppCompatActivity {

    /**
     * Static so that VATDetails_2 can read the chosen type ("Input" or "Output") and month text
     * after this activity starts it. Only the six row click handlers below set them, so they hold
     * the last tap.
     */
    public static String vatType, vatMonth;
    /**
     * Opened in onCreate before makeRequest because getParams and calculateValues read Database,
     * Id and Currency from it.
     */
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vatdetails);
        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        // The request is asynchronous and its response arrives later on the main thread. The views
        // it fills can be found then because setContentView has already run.
        makeRequest();
        RelativeLayout inputLayout1 = findViewById(R.id.inputLayout1);
        RelativeLayout inputLayout2 = findViewById(R.id.inputLayout2);
        RelativeLayout inputLayout3 = findViewById(R.id.inputLayout3);
        RelativeLayout outputLayout1 = findViewById(R.id.outputLayout1);
        RelativeLayout outputLayout2 = findViewById(R.id.outputLayout2);
        RelativeLayout outputLayout3 = findViewById(R.id.outputLayout3);

        inputLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The six handlers differ only in the type they store and the month TextView they
                // read. The month is the text the response wrote into that view, so a tap before
                // the response arrives passes the layout's own text.
                vatType = "Input";
                TextView month = findViewById(R.id.inputMonths1);
                vatMonth = month.getText().toString();
                startActivity(new Intent(VATDetails.this, VATDetails_2.class));
            }
        });

        inputLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vatType = "Input";
                TextView month = findViewById(R.id.inputMonths2);
                vatMonth = month.getText().toString();
                startActivity(new Intent(VATDetails.this, VATDetails_2.class));
            }
        });

        inputLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vatType = "Input";
                TextView month = findViewById(R.id.inputMonths3);
                vatMonth = month.getText().toString();
                startActivity(new Intent(VATDetails.this, VATDetails_2.class));
            }
        });

        outputLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vatType = "Output";
                TextView month = findViewById(R.id.outputMonths1);
                vatMonth = month.getText().toString();
                startActivity(new Intent(VATDetails.this, VATDetails_2.class));
            }
        });

        outputLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vatType = "Output";
                TextView month = findViewById(R.id.outputMonths2);
                vatMonth = month.getText().toString();
                startActivity(new Intent(VATDetails.this, VATDetails_2.class));
            }
        });

        outputLayout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vatType = "Output";
                TextView month = findViewById(R.id.outputMonths3);
                vatMonth = month.getText().toString();
                startActivity(new Intent(VATDetails.this, VATDetails_2.class));
            }
        });
    }

    private void makeRequest() {
        final RequestQueue queue = MainActivity.requestQueue(this);
        String url = "https://vat-portal.example/android/v2_0/vatCharts.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("response", response);
                // These arrays hold the x-axis labels. Each has three slots, matching the three
                // row views per type, and a slot with no matching row stays null.
                String[] inputMonths = new String[3];
                String[] outputMonths = new String[3];

                ArrayList<BarEntry> barEntriesInput = new ArrayList<>();
                ArrayList<BarEntry> barEntriesOutput = new ArrayList<>();

                TextView[] inputTV = new TextView[3];
                inputTV[0] = findViewById(R.id.inputMonths1);
                inputTV[1] = findViewById(R.id.inputMonths2);
                inputTV[2] = findViewById(R.id.inputMonths3);

                TextView[] outputTV = new TextView[3];
                outputTV[0] = findViewById(R.id.outputMonths1);
                outputTV[1] = findViewById(R.id.outputMonths2);
                outputTV[2] = findViewById(R.id.outputMonths3);

                TextView[] inAmount = new TextView[3];
                inAmount[0] = findViewById(R.id.inputAmount1);
                inAmount[1] = findViewById(R.id.inputAmount2);
                inAmount[2] = findViewById(R.id.inputAmount3);

                TextView[] outAmount = new TextView[3];
                outAmount[0] = findViewById(R.id.outputAmount1);
                outAmount[1] = findViewById(R.id.outputAmount2);
                outAmount[2] = findViewById(R.id.outputAmount3);

                TextView[] inAmountBottom = new TextView[3];
                inAmountBottom[0] = findViewById(R.id.inputAmount1Bottom);
                inAmountBottom[1] = findViewById(R.id.inputAmount2Bottom);
                inAmountBottom[2] = findViewById(R.id.inputAmount3Bottom);

                TextView[] outAmountBottom = new TextView[3];
                outAmountBottom[0] = findViewById(R.id.outputAmount1Bottom);
                outAmountBottom[1] = findViewById(R.id.outputAmount2Bottom);
                outAmountBottom[2] = findViewById(R.id.outputAmount3Bottom);

                try {
                    JSONArray jsonArray = new JSONArray(response);

                    // There is one counter per type, so the n-th Input row goes to input slot n-1
                    // wherever it sits in the array. For example, rows [Input, Output, Input] fill
                    // input slots 0 and 1 and output slot 0.
                    int inputCount = 0;
                    int outputCount = 0;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // A JSONException inside one row, such as a missing key, is printed and
                        // skips only the rest of that row. Later rows still render, and the
                        // counter is not advanced for the failed row.
                        try {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // The quarter heading comes from the first element only.
                            if (i == 0) {
                                TextView document_heading = findViewById(R.id.document_heading);
                                document_heading.setText(jsonObject.getString("quarter"));
                            }
                            // Any type other than exactly "Input" is handled as Output.
                            if (jsonObject.getString("type").equals("Input")) {
                                inputMonths[inputCount] = jsonObject.getString("months");
                                // The bar's x is the same counter used for the label slot, so the
                                // IndexAxisValueFormatter shows inputMonths[x] under each bar.
                                // sumChart arrives as a string and is parsed into the float bar
                                // height.
                                barEntriesInput.add(new BarEntry(inputCount, Float.parseFloat(jsonObject.getString("sumChart"))));

                                inputTV[inputCount].setText(jsonObject.getString("months"));
                                calculateValues(jsonObject.getString("amount"), jsonObject.getString("Bamount"), inAmount[inputCount], inAmountBottom[inputCount], jsonObject.getString("type"));
                                inputCount++;
                            } else {
                                outputMonths[outputCount] = jsonObject.getString("months");
                                barEntriesOutput.add(new BarEntry(outputCount, Float.parseFloat(jsonObject.getString("sumChart"))));

                                calculateValues(jsonObject.getString("amount"), jsonObject.getString("Bamount"), outAmount[outputCount], outAmountBottom[outputCount], jsonObject.getString("type"));
                                outputTV[outputCount].setText(jsonObject.getString("months"));
                                outputCount++;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    final IndexAxisValueFormatter inputXAxisLabel = new IndexAxisValueFormatter(inputMonths);
                    final IndexAxisValueFormatter outputXAxisLabel = new IndexAxisValueFormatter(outputMonths);

                    //Graph 1
                    BarChart chart = findViewById(R.id.barchartinput);
                    // The "Quarter 1" label never appears because the legend is disabled below.
                    BarDataSet barDataSet1 = new BarDataSet(barEntriesInput, "Quarter 1");
                    barDataSet1.setBarBorderWidth(0.9f);
                    // Three copies of one colour, so every bar in both charts is drawn the same.
                    int[] MATERIAL_COLORS = {
                            Color.parseColor("#72a9cf"), Color.parseColor("#72a9cf"), Color.parseColor("#72a9cf"),
                    };
                    barDataSet1.setColors(ColorTemplate.createColors(MATERIAL_COLORS));

                    BarData data = new BarData(barDataSet1);
                    final XAxis xAxis1 = chart.getXAxis();
                    xAxis1.setPosition(XAxis.XAxisPosition.BOTTOM);
                    // Granularity 1 keeps axis labels on whole-number positions, where the bars
                    // sit, so each label index maps to one month slot.
                    xAxis1.setGranularity(1f);
                    xAxis1.setValueFormatter(inputXAxisLabel);
                    xAxis1.disableGridDashedLine();
                    xAxis1.setDrawGridLines(false);
                    xAxis1.setDrawAxisLine(true);
                    chart.setData(data);
                    chart.setFitBars(true);
                    chart.setPinchZoom(false);
                    chart.setDoubleTapToZoomEnabled(false);
                    chart.animateXY(500, 500);
                    chart.getDescription().setEnabled(false);
                    chart.getLegend().setEnabled(false);
                    chart.setScaleEnabled(false);
                    // Forces the chart to redraw with the data and settings applied above.
                    chart.invalidate();

                    //Graph 2
                    chart = findViewById(R.id.barchartouput);
                    // The output chart repeats the input chart's setup, using barEntriesOutput and
                    // the output month labels, and reuses MATERIAL_COLORS.
                    BarDataSet outputdataset = new BarDataSet(barEntriesOutput, "Quarter 1");
                    outputdataset.setBarBorderWidth(0.9f);
                    outputdataset.setColors(ColorTemplate.createColors(MATERIAL_COLORS));

                    data = new BarData(outputdataset);
                    final XAxis xAxis = chart.getXAxis();
                    xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                    xAxis.setGranularity(1f);
                    xAxis.setValueFormatter(outputXAxisLabel);
                    xAxis.disableGridDashedLine();
                    xAxis.setDrawGridLines(false);
                    xAxis.setDrawAxisLine(true);
                    chart.setData(data);
                    chart.setPinchZoom(false);
                    chart.setDoubleTapToZoomEnabled(false);
                    chart.setFitBars(true);
                    chart.animateXY(500, 500);
                    chart.getDescription().setEnabled(false);
                    chart.getLegend().setEnabled(false);
                    chart.setScaleEnabled(false);
                    chart.invalidate();

                } catch (JSONException e) {
                    // A response that is not a JSON array is printed, and every view and chart
                    // keeps what the layout defined.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are only logged, so the screen keeps its layout defaults.
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("Id", shared.getString("Id", ""));
                params.put("qtr", VATQuarters.vatQtr);
                params.put("year", VATQuarters.vatYear);
                return params;
            }
        };
        // A 5000 ms timeout with zero retries, so a slow server produces one error callback rather
        // than repeated posts.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

    /**
     * Fills one month's pair of views: textViewGS shows the main figure and textViewB a status
     * line, with labels chosen by type. Traced for Input: amount "1200" with bamount "0" gives
     * "<currency> 1200" and "All Claimed" in #34ab1f. Amount "1200" with bamount "300" gives
     * "<currency> 1200" in #34ab1f and "<currency> 300" in #c70606. Amount "0" shows bamount on
     * top and "Not Claimed" in #c70606.
     */
    void calculateValues(String amount, String bamount, TextView textViewGS, TextView textViewB, String type) {
        String bottomLabel1, bottomLabel2;
        if (type.equals("Input")) {
            bottomLabel1 = "All Claimed";
            bottomLabel2 = "Not Claimed";
        } else {
            bottomLabel1 = "All Paid";
            bottomLabel2 = "Not Paid";

        }
        String currency = shared.getString("Currency", "");
        // The test compares against the exact string "0", so a value such as "0.00" is treated as
        // non-zero and takes this branch.
        if (!amount.equals("0")) {
            textViewGS.setText(currency + " " + amount);
            if (bamount.equals("0")) {
                textViewB.setText(bottomLabel1);
                textViewB.setTextColor(Color.parseColor("#34ab1f"));
            } else {
                textViewB.setText(currency + " " + bamount);
                textViewB.setTextColor(Color.parseColor("#c70606"));
                textViewGS.setTextColor(Color.parseColor("#34ab1f"));
            }
        } else {
            // Here amount is "0", so the top line shows bamount and the bottom line gets
            // bottomLabel2 in #c70606.
            textViewGS.setText(currency + " " + bamount);
            if (amount.equals("0")) {
                textViewB.setText(bottomLabel2);
                textViewB.setTextColor(Color.parseColor("#c70606"));
            } else {
                textViewB.setText(currency + " " + bamount);
                textViewB.setTextColor(Color.parseColor("#34ab1f"));
            }
        }
    }
}
