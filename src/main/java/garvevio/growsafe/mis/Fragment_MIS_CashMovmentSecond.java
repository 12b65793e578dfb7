/*
 * Lists the individual cash-in or cash-out documents for the month chosen on the first
 * cash-movement screen, with a date search, and starts DocumentDetails for a tapped row.
 * makeRequest posts the static Month, Year and PayRec that the first screen set. The response
 * flows through createList into the displayed newList and the master anotherlist, then
 * insertintoList binds MyListAdapter and onitemclick attaches the tap handler. onCreateView does
 * all the setup and sends the request once per instance, guarded by doReload. The heading and
 * request parameters come from static fields of Fragment_MIS_First, so this fragment depends on
 * those having been written before it is created.
 */
package garvevio.growsafe.mis;

import android.content.Context;
import android.content.Intent;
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
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.BaseFragment;
import garvevio.growsafe.DocumentDetails;
import garvevio.growsafe.MainActivity;
import garvevio.growsafe.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_MIS_CashMovmentSecond  extends BaseFragment {

    /**
     * Set in onCreateView before makeRequest runs. getParams reads it, and getView reads the
     * currency from it.
     */
    SharedPreferences session;
    /**
     * Same factory shape as the first screen, storing the instance number in the arguments.
     */
    public static Fragment_MIS_CashMovmentSecond newInstance(int instance) {
        final Bundle b = new Bundle();
        b.putInt("garvevio.growsafe.argsInstance", instance);
        final Fragment_MIS_CashMovmentSecond fragment = new Fragment_MIS_CashMovmentSecond();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Rows on screen, indexed by position in getView and the tap handler. After a search the field
     * is pointed at the filtered list.
     */
    private List<Items_mis_forth> newList = new ArrayList<>();
    /**
     * Full parsed result that every search scans, so clearing the search brings back all
     * documents.
     */
    private List<Items_mis_forth> anotherlist = new ArrayList<>();
    ArrayAdapter<Items_mis_forth> adapter;

    public JSONArray jsonArray;
    View mainview;
    /**
     * Set true in onCreate and cleared after the first request, so recreating the view reuses the
     * loaded rows.
     */
    Boolean doReload;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        doReload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and kept, but the session, heading and search listener below
        // are set up again on each call.
        if (mainview == null) {
            mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        }

        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView header = mainview.findViewById(R.id.headers);
        // Read each time the view is created, so it shows the heading written by the first
        // screen's most recent selection.
        header.setText(Fragment_MIS_First.g2Head);

        final EditText lv_search = mainview.findViewById(R.id.lv_search);
        lv_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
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

        // The request is sent only after session is assigned above, because getParams reads from
        // it.
        if(doReload) {
            makeRequest();
            doReload = false;
        }

        return mainview;
    }

    private void onitemclick() {

        ListView listView = mainview.findViewById(R.id.mis_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The position indexes newList, which matches the visible rows even after
                // filtering.
                final Items_mis_forth selected = newList.get(i);

                Intent details = new Intent(getContext(), DocumentDetails.class);
                // The extra named "ImageLink" carries the GSId value, and the extra named "GSId"
                // carries docid.
                details.putExtra("ImageLink", selected.getGsid());
                details.putExtra("GSId", selected.docid);
                startActivity(details);

            }
        });
    }

    public void createList(){
        // Both lists are cleared so that a new response replaces the old rows.
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i<jsonArray.length(); i++ ) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // Each object becomes two separate equal items, one shown and one kept for
                // filtering. All seven keys are read before either add, so an object missing one
                // is logged and left out of both lists.
                newList.add(new Items_mis_forth(jsonObject.getString("Balance"),
                                                jsonObject.getString("InvoiceNo"),
                                                jsonObject.getString("Remarks"),
                                                jsonObject.getString("Date"),
                                                jsonObject.getString("GSId"),
                                                jsonObject.getString("docid"),
                                                jsonObject.getString("gStatus")));
                anotherlist.add(new Items_mis_forth(jsonObject.getString("Balance"),
                                                jsonObject.getString("InvoiceNo"),
                                                jsonObject.getString("Remarks"),
                                                jsonObject.getString("Date"),
                                                jsonObject.getString("GSId"),
                                                jsonObject.getString("docid"),
                                                jsonObject.getString("gStatus")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList(){

        try {
            // A fresh adapter, and so a fresh filter, is made for each response, backed by
            // newList.
            adapter = new MyListAdapter();
            ListView listItems = mainview.findViewById(R.id.mis_lv);
            listItems.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * One document row, with every value kept as the server's string. docid and gstatus have no
     * getters and are read directly by the enclosing code.
     */
    class Items_mis_forth {

        private String Balance, Invoice, Remarks, date, gsid, docid, gstatus;

        /**
         * Arguments come in the order createList reads them, Balance first, which differs from the
         * field order.
         */
        Items_mis_forth(String balance, String invoice, String remarks, String date, String gsid, String docid, String gstatus){
            this.Invoice = invoice;
            this.Remarks = remarks;
            this.Balance = balance;
            this.date = date;
            this.gsid = gsid;
            this.docid = docid;
            this.gstatus = gstatus;
        }


        public String getBalance() {
            return Balance;
        }
        public String getInvoice() {
            return Invoice;
        }
        public String getRemarks() {
            return Remarks;
        }
        public String getDate() {
            return date;
        }
        public String getGsid() {
            return gsid;
        }

    }

    private class MyListAdapter extends ArrayAdapter<Items_mis_forth> {

        private searchFilter filter;

        MyListAdapter() {
            // newList becomes the adapter's internal list, so publishResults refills that list
            // object rather than replacing it.
            super(getActivity(), R.layout.items_mis_groups_forth, newList);
        }

        @NonNull
        @Override
        public Filter getFilter() {
            if (filter == null)
                filter = new searchFilter();

            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // A recycled row is reused, and every field below, including the status visibility, is
            // set again for the new item.
            if (convertView == null)
                convertView = getLayoutInflater().inflate(R.layout.items_mis_groups_forth, parent, false);
            try {
                Items_mis_forth currentItem  = newList.get(position);
                TextView invoice = convertView.findViewById(R.id.mis_invoice);
                invoice.setText(currentItem.getInvoice());

                TextView remarks = convertView.findViewById(R.id.mis_remarks);
                remarks.setText(currentItem.getRemarks());

                TextView amount = convertView.findViewById(R.id.mis_amount);
                // The amount is prefixed with the session's currency and a space, so currency
                // "USD" and balance "1,200.00" give "USD 1,200.00".
                amount.setText(session.getString("Currency", "") + " " + currentItem.getBalance());

                TextView date= convertView.findViewById(R.id.mis_date);
                date.setText(currentItem.getDate());

                TextView gStatus = convertView.findViewById(R.id.mis_gStatus);
                // A status of exactly "0" hides the label. Any other value is shown as text and
                // made visible again.
                if(currentItem.gstatus.equals("0")){
                    gStatus.setVisibility(View.GONE);
                }else{
                    gStatus.setText(currentItem.gstatus);
                    gStatus.setVisibility(View.VISIBLE);
                }

            }catch (Exception e){
                e.printStackTrace();
            }
            return convertView;
        }

        private class searchFilter extends Filter{

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both the search text and the date are lower-cased, making this a
                // case-insensitive substring test on the date string as sent.
                CharSequence filterSeq = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                // Non-empty text keeps documents whose date contains it anywhere, so "05" keeps
                // every date with "05" in it. Empty text returns the master list itself.
                if(filterSeq.toString().length() > 0) {
                    ArrayList<Items_mis_forth> tempList = new ArrayList<>();

                    for(Items_mis_forth item: anotherlist){
                        if (item.getDate().toLowerCase().contains(filterSeq)) {
                            tempList.add(item);
                        }
                    }

                    results.count = tempList.size();
                    results.values = tempList;

                }else{

                    synchronized (this) {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }


                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // newList now refers to the filtered list, or to anotherlist itself when the
                // search is empty.
                newList = (ArrayList<Items_mis_forth>) results.values;
                notifyDataSetChanged();
                // clear and add act on the adapter's original backing list, refilling it with the
                // filtered items so that its count matches newList.
                clear();
                for(int i = 0, l = newList.size(); i < l; i++) {
                    add(newList.get(i));
                }
                notifyDataSetInvalidated();
            }

        }

    }

    private void makeRequest() {

        // Stays visible until the success or error listener hides it.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3/acCashMovementSecondPage.php";

        // Instantiate the RequestQueue.
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Skips a response that arrives after the fragment is detached.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // An empty array shows a toast, clears both lists and removes the adapter
                        // from the list view.
                        if (response.trim().equals("[]")) {
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ListView listItems = mainview.findViewById(R.id.mis_lv);
                            listItems.setAdapter(null);
                        } else {
                            try {

                                // A body that is not a JSON array throws here and is only logged,
                                // leaving the existing rows.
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
                // On failure the panel is hidden and the error logged, and the list is left
                // unchanged.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                // Month, Year and PayRec are the static values written when the user picked a
                // month and Cash In or Cash Out on the first screen. PayRec is sent as docType,
                // either "REC" or "PAY".
                params.put("month", Fragment_MIS_First.Month);
                params.put("year", Fragment_MIS_First.Year);
                params.put("docType", Fragment_MIS_First.PayRec);
                return params;
            }
        };
        // 5000 ms timeout and no retries, so one slow attempt ends in the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Add the request to the RequestQueue.
        requestQueue.add(stringRequest);


    }

}
