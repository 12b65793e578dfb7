/*
 * Shows a list of VAT quarters fetched from the server and opens VATDetails for the tapped one. On
 * create, makeRequest posts the session's database and Id values from the "session" preferences. A
 * "[]" reply shows the no-data view. Any other reply is parsed into jsonArray, turned into row
 * objects in newList, and bound to a ListView through MyListAdapter. Tapping a row copies its
 * quarter and year text into the static vatQtr and vatYear before VATDetails starts, so those
 * fields must be set before that activity opens.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.listviewitems.Items_vat_quarters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VATQuarters extends AppCompatActivity {

    /**
     * Backing list for the adapter. It is cleared and refilled in place, so the adapter built on
     * it sees the same list object.
     */
    private List<Items_vat_quarters> newList = new ArrayList<>();
    ArrayAdapter<Items_vat_quarters> adapter;
    public JSONArray jsonArray;
    SharedPreferences shared;

    /**
     * Public static, so these values outlive this activity and other classes can read them without
     * Intent extras.
     */
    public static String vatQtr;
    public static String vatYear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vat_quarters);
        TextView heading=findViewById(R.id.ac_heading);
        heading.setText("VAT Quarters");
        // Cleared on every create, so a value from an earlier visit does not carry over before a
        // row is tapped.
        vatQtr="";
        vatYear="";
        shared=getSharedPreferences("session",MODE_PRIVATE);
        // The fetch runs only from onCreate, and onResume does not repeat it. Returning from
        // VATDetails keeps the list already loaded.
        makeRequest();
    }
    /**
     * Called after each successful load. It replaces any earlier listener on the same ListView.
     */
    private void onitemclick(){
        ListView listView=findViewById(R.id.documentLV);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                TextView vatQtr_qtr=view.findViewById(R.id.vat_qtr_qtr);
                TextView vatQtr_year=view.findViewById(R.id.vat_qtr_year);
                // Takes the values from the tapped row's TextViews rather than from newList, so
                // they are the strings getView wrote there.
                vatQtr=vatQtr_qtr.getText().toString();
                vatYear=vatQtr_year.getText().toString();
                Intent intent=new Intent(VATQuarters.this,VATDetails.class);
                startActivity(intent);

            }
        });
    }
    /**
     * Rebuilds newList from jsonArray and must run after jsonArray is set. A row missing any of
     * the seven keys throws JSONException in getString; that row is skipped and the loop goes on.
     */
    public void createList(){
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                //get the ith row
                JSONObject innerObj = jsonArray.getJSONObject(i);
                String vatQuarters = innerObj.getString("vatQuarters");
                String topInput = innerObj.getString("topInput");
                String topOutput = innerObj.getString("topOutput");
                String bottomInput=innerObj.getString("bottomInput");
                String bottomOutput=innerObj.getString("bottomOutput");
                String year=innerObj.getString("year");
                String qtr=innerObj.getString("qtr");
                newList.add(new Items_vat_quarters(vatQuarters,topInput,topOutput,bottomInput,bottomOutput,year,qtr));
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
    }
    /**
     * Builds a new adapter over newList on each load instead of notifying the old one.
     */
    private void insertintoList(){
        try{
            adapter=new MyListAdapter();
            ListView listView=findViewById(R.id.documentLV);
            listView.setAdapter(adapter);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Shows the loading panel. It is hidden again in both the success and error callbacks.
     */
    private void makeRequest() {
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://cloud-service.example/android/v2_0/vatQuarters.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("devlog",response);
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // The trimmed body is compared, so "[]" padded with whitespace or newlines still
                // counts as empty. The old list is dropped and the adapter removed so no stale
                // rows stay on screen.
                if (response.trim().equals("[]")){
                    Toast.makeText(VATQuarters.this, "No matching data found."
                            , Toast.LENGTH_SHORT).show();
                    newList.clear();
                    ListView listView = findViewById(R.id.documentLV);
                    listView.setAdapter(null);
                    findViewById(R.id.noTrans).setVisibility(View.VISIBLE);
                }else {
                    try {
                        // Any other body that is not a JSON array throws here. Only the stack
                        // trace is printed, and the list stays as it was.
                        jsonArray = new JSONArray(response);
                        createList();
                        // Order matters: the list must be filled before the adapter is set, and
                        // the click listener reads the rows it created.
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
                // On network failure or timeout, only the spinner is hidden and the error is
                // logged; no message is shown.
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these as the POST body. A missing session key sends an empty
                // string.
                Map<String,String> params = new HashMap<>();
                params.put("database", shared.getString("Database",""));
                params.put("Id", shared.getString("Id",""));
                return params;
            }
        };

        // 5000 ms timeout with 0 retries, so the POST is sent once and fails after five seconds
        // without an answer.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Fills the items_vat_quarters row layout from newList and reuses convertView when one is
     * given.
     */
    private class MyListAdapter extends ArrayAdapter<Items_vat_quarters>{
        public MyListAdapter() {
            super(VATQuarters.this,R.layout.items_vat_quarters,newList);
        }
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null)
                itemView = getLayoutInflater().inflate(R.layout.items_vat_quarters, parent, false);
            try{
            // Wrapped in a try, so a failure binding one row is printed and the row is returned
            // partly filled.
            Items_vat_quarters curReport = newList.get(position);

            TextView lv_vatQtr_Heading = itemView.findViewById(R.id.vat_qtr_heading);
            TextView lv_vatQtr_qtr = itemView.findViewById(R.id.vat_qtr_qtr);
            TextView lv_vatQtr_year=itemView.findViewById(R.id.vat_qtr_year);
            TextView lv_topInputText=itemView.findViewById(R.id.topinputtext);
            TextView lv_topOutputText=itemView.findViewById(R.id.topoutputtext);
            TextView lv_bottomInputText=itemView.findViewById(R.id.bottominputtext);
            TextView lv_bottomOutputText=itemView.findViewById(R.id.bottomoutputtext);
            ImageView topInputImage=itemView.findViewById(R.id.topinputimage);
            ImageView topOutputImage=itemView.findViewById(R.id.topoutputimage);
            ImageView bottomInputImage=itemView.findViewById(R.id.bottominputimage);
            ImageView bottomOutputImage=itemView.findViewById(R.id.bottomoutputimage);


            lv_vatQtr_Heading.setText(curReport.getHeader());
            lv_vatQtr_qtr.setText(curReport.getQtr());
            lv_vatQtr_year.setText(curReport.getYear());

            // Amounts are compared as strings, so only the exact text "0" counts as zero. With
            // Currency "GBP", topInput "120" and bottomInput "0", the row shows "GBP 120", then
            // "All Claimed" with the yes icon, and the top image is hidden.
            if (!curReport.getTopinput().equals("0")){
                lv_topInputText.setText(shared.getString("Currency","") + " " + curReport.getTopinput());
                topInputImage.setVisibility(View.GONE);
                if ((curReport.getBottominput().equals("0"))){
                    lv_bottomInputText.setText("All Claimed");
                    bottomInputImage.setImageResource(R.mipmap.yes);
                    topInputImage.setVisibility(View.GONE);
                }else {
                    // Top and bottom both nonzero: the bottom amount is shown, and the top image
                    // is visible only in this case.
                    lv_bottomInputText.setText(shared.getString("Currency","") + " " + curReport.getBottominput());
                    topInputImage.setVisibility(View.VISIBLE);
                }
            }else {
                // When topInput is "0", the top line shows the bottom input amount instead. The
                // bottom line shows "Not Claimed" with the minus icon.
                lv_topInputText.setText(shared.getString("Currency","") + " " + curReport.getBottominput());
                if ((curReport.getTopinput().equals("0"))){
                    lv_bottomInputText.setText("Not Claimed");
                    bottomInputImage.setImageResource(R.mipmap.minusicon);
                    topInputImage.setVisibility(View.GONE);
                }else {
                    lv_bottomInputText.setText(shared.getString("Currency","") + " " + curReport.getBottominput());
                    topInputImage.setVisibility(View.VISIBLE);
                }
            }
            // Output mirrors the input block, with "All Paid" and "Not Paid" in place of the
            // claimed texts.
            if (!curReport.getTopoutput().equals("0")){
                lv_topOutputText.setText(shared.getString("Currency","") + " " + curReport.getTopoutput());
                topOutputImage.setVisibility(View.GONE);
                if ((curReport.getBottomoutput().equals("0"))){
                    lv_bottomOutputText.setText("All Paid");
                    bottomOutputImage.setImageResource(R.mipmap.yes);
                    topOutputImage.setVisibility(View.GONE);
                }else {
                    lv_bottomOutputText.setText(shared.getString("Currency","") + " " + curReport.getBottomoutput());
                    topOutputImage.setVisibility(View.VISIBLE);
                }
            }else {
                lv_topOutputText.setText(shared.getString("Currency","") + " " + curReport.getBottomoutput());
                if ((curReport.getTopoutput().equals("0"))){
                    lv_bottomOutputText.setText("Not Paid");
                    bottomOutputImage.setImageResource(R.mipmap.minusicon);
                    topOutputImage.setVisibility(View.GONE);
                }else {
                    lv_bottomOutputText.setText(shared.getString("Currency","") + " " + curReport.getBottomoutput());
                    topOutputImage.setVisibility(View.VISIBLE);
                }
            }

            }catch (Exception e){
                e.printStackTrace();
            }
            return itemView;
        }
    }

}
