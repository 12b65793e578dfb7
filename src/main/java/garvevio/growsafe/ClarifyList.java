/*
 * Shows the clarification items fetched for the current session and opens ClarifyEnter for the
 * tapped one. Each onResume builds a fresh list and posts the session's database and Id, read from
 * the "session" preferences, to the server. The JSON array reply is parsed by createList into
 * newList, wrapped by MyListAdapter and set on the ListView, and only after that is the row click
 * listener attached. A reply of exactly "[]" closes the screen. Each row stores every item field
 * in a TextView, and the click handler reads those views back from the tapped row to fill the
 * Intent extras.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.listviewitems.Items_Clarify;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClarifyList extends AppCompatActivity {
    /**
     * Last server reply parsed as an array; createList reads it, so it must be set before that
     * call.
     */
    public JSONArray jsonArray;
    /**
     * Backing list shared with the adapter, which holds this same list object, so createList
     * refills it in place. It is null until the first onResume.
     */
    private List<Items_Clarify> newList;
    ArrayAdapter<Items_Clarify> adapter;
    /**
     * Session preferences, opened in onCreate and read when the request parameters are built.
     */
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clarify_list);
        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
    }
    /**
     * Attaches the row click listener. The extras come from the TextViews of the tapped row as
     * getView filled them, not from newList, so each value ClarifyEnter gets must have a matching
     * view in the items_clarify layout. Example: a row whose doc_id view shows 42 sends docId
     * "42".
     */
    private void onitemclick(){
        ListView listView = findViewById(R.id.rem_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                TextView clarifyimageName_td = view.findViewById(R.id.doc_imagename);
                TextView gsid_td = view.findViewById(R.id.doc_id);
                TextView heading_td = view.findViewById(R.id.doc_desc);
                TextView cBtns_td = view.findViewById(R.id.doc_btns);
                TextView cBtn1Title_td = view.findViewById(R.id.doc_btn1);
                TextView cBtn2Title_td = view.findViewById(R.id.doc_btn2);
                TextView cTextViews_td = view.findViewById(R.id.doc_tvs);
                TextView cTextViewTitle_td = view.findViewById(R.id.doc_tv);
                TextView cAttachs_td = view.findViewById(R.id.doc_attachs);
                TextView cAttachTitle_td = view.findViewById(R.id.doc_attach);
                TextView cInvGenerates_td = view.findViewById(R.id.doc_gens);
                TextView cInvGenerateTitle_td = view.findViewById(R.id.doc_gen);

                Intent intent = new Intent(ClarifyList.this, ClarifyEnter.class);
                intent.putExtra("ImageLink", clarifyimageName_td.getText().toString());
                intent.putExtra("Heading", heading_td.getText().toString());
                intent.putExtra("docId", gsid_td.getText().toString());
                intent.putExtra("btns", cBtns_td.getText().toString());
                intent.putExtra("btn1", cBtn1Title_td.getText().toString());
                intent.putExtra("btn2", cBtn2Title_td.getText().toString());
                intent.putExtra("tvs", cTextViews_td.getText().toString());
                intent.putExtra("tv", cTextViewTitle_td.getText().toString());
                intent.putExtra("attachs", cAttachs_td.getText().toString());
                intent.putExtra("attach", cAttachTitle_td.getText().toString());
                intent.putExtra("invs", cInvGenerates_td.getText().toString());
                intent.putExtra("inv", cInvGenerateTitle_td.getText().toString());
                startActivity(intent);
            }
        });
    }
    /**
     * Rebuilds newList from jsonArray with one Items_Clarify per element, in array order. All
     * sixteen keys are required: a missing key or a non-object element makes the getters throw,
     * and only that element is skipped while the rest are still added, so three elements with one
     * bad one yield two rows.
     */
    public void createList() {
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jo = jsonArray.getJSONObject(i);
                newList.add(new Items_Clarify(jo.getString("Subject"),jo.getString("Description"), jo.getString("ImageId"),jo.getString("ImageName"), jo.getString("cBtns"), jo.getString("cBtn1Title"), jo.getString("cBtn2Title"), jo.getString("cTextView"), jo.getString("cTextViewTitle"), jo.getString("cAttach"), jo.getString("cAttachTitle"), jo.getString("cInvGenerate"), jo.getString("cInvGenerateTitle"), jo.getString("date"), jo.getString("month"), jo.getString("reminings")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new adapter over newList and sets it on the ListView each time a reply arrives,
     * replacing any earlier adapter instead of notifying it.
     */
    private void insertintoList() {
        try {
            adapter = new ClarifyList.MyListAdapter();
            ListView list = findViewById(R.id.rem_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new list on every resume means each visit starts empty and the rows are fetched again
        // whenever the screen returns to the foreground.
        newList = new ArrayList<Items_Clarify>();
        newList.clear();
        makeRequest();
    }

    /**
     * Shows the loading panel and queues a POST on the queue supplied by MainActivity. Both the
     * success and error paths hide the panel; on error nothing else changes.
     */
    private void makeRequest() {
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        RequestQueue MyRequestQueue = MainActivity.requestQueue(this);
        String myUrl = "https://app-backend.example/android/v2_0/clarifyList.php";
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code is executed if the server responds, whether or not the response contains data.
                //The String 'response' contains the server's response.
                Log.d("stafflist", response);
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // An empty array means nothing to clarify, so the screen closes instead of showing
                // an empty list. This is an exact text match, so a reply such as "[ ]" takes the
                // parse path and shows an empty list.
                if (response.equals("[]")) {
                    ClarifyList.this.finish();
                } else {
                    try {
                        findViewById(R.id.rem_lv).setVisibility(View.VISIBLE);
                        newList.clear();
                        // Order matters here: the array must be stored before createList reads it,
                        // and the adapter must be set before the listener is attached. A reply
                        // that is not a JSON array throws at this line, leaving the list view
                        // visible with no new adapter.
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
                //This code is executed if there is an error.
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            // Form fields sent with the POST; a preference that was never stored is sent as an
            // empty string.
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("database", shared.getString("Database",""));
                MyData.put("Id", shared.getString("Id",""));
                return MyData;
            }
        };
        // Five-second timeout with zero retries, so a slow server goes straight to the error
        // listener.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }
    //Custom Adapter for the listview

    private class MyListAdapter extends ArrayAdapter<Items_Clarify> {

        /**
         * Binds the adapter to newList, the list createList fills, and to the items_clarify row
         * layout.
         */
        public MyListAdapter() {
            super(ClarifyList.this, R.layout.items_clarify, newList);
        }

        /**
         * Reuses a recycled row when one is given, otherwise inflates items_clarify. Every item
         * field is written into its TextView, including those the row only needs so that
         * onitemclick can read them back. Any failure, such as a view id missing from the layout,
         * is printed and the row is returned partly filled.
         */
        @Override
        @NonNull
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.items_clarify, parent, false);
            }
            try {
                Items_Clarify currentItem = newList.get(position);
                TextView heading_td = view.findViewById(R.id.doc_heading);
                TextView documentDetails_td = view.findViewById(R.id.doc_desc);
                TextView gsid_td = view.findViewById(R.id.doc_id);
                TextView clarifyimageName_td = view.findViewById(R.id.doc_imagename);
                TextView cBtns_td = view.findViewById(R.id.doc_btns);
                TextView cBtn1Title_td = view.findViewById(R.id.doc_btn1);
                TextView cBtn2Title_td = view.findViewById(R.id.doc_btn2);
                TextView cTextViews_td = view.findViewById(R.id.doc_tvs);
                TextView cTextViewTitle_td = view.findViewById(R.id.doc_tv);
                TextView cAttachs_td = view.findViewById(R.id.doc_attachs);
                TextView cAttachTitle_td = view.findViewById(R.id.doc_attach);
                TextView cInvGenerates_td = view.findViewById(R.id.doc_gens);
                TextView cInvGenerateTitle_td = view.findViewById(R.id.doc_gen);
                TextView remaining_td = view.findViewById(R.id.doc_remaining);
                TextView date_td = view.findViewById(R.id.doc_date);
                TextView month_td = view.findViewById(R.id.doc_month);
                heading_td.setText(currentItem.getHeading());
                documentDetails_td.setText(currentItem.getMessage());
                cBtns_td.setText(currentItem.getBtns());
                cBtn1Title_td.setText(currentItem.getBtn1());
                cBtn2Title_td.setText(currentItem.getBtn2());
                cTextViews_td.setText(currentItem.getTvs());
                cTextViewTitle_td.setText(currentItem.getTv());
                cAttachs_td.setText(currentItem.getAttachs());
                cAttachTitle_td.setText(currentItem.getAttach());
                cInvGenerates_td.setText(currentItem.getGenerates());
                cInvGenerateTitle_td.setText(currentItem.getGenerate());
                remaining_td.setText(currentItem.getRemaining());
                date_td.setText(currentItem.getDate());
                month_td.setText(currentItem.getMonth());
                gsid_td.setText(currentItem.getId());
                clarifyimageName_td.setText(currentItem.getImageName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

    }

}
