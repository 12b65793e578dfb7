/*
 * Shows a searchable list of invoice-level rows that the server returns for the account, date and
 * sumOf chosen on earlier MIS screens, and opens a document details screen when a row is tapped.
 * The first time the view is built, makeRequest posts those values, read from static fields of
 * Fragment_MIS_First, along with the session database and id. A non-empty JSON array response is
 * split into two parallel lists by createList, bound through MyListAdapter, and then given a click
 * handler. newList holds the rows on screen and anotherlist holds the full set; the search box
 * drives the adapter's filter, which matches against anotherlist and copies the matches back into
 * newList and the adapter.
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
import com.android.volley.RetryPolicy;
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

public class Fragment_MIS_GroupsFourth extends BaseFragment {
    /**
     * Inflated once and kept across view recreation, so the loaded rows survive when the
     * fragment's view is rebuilt.
     */
    View mainview;
    SharedPreferences session;
    /**
     * Rows currently on screen, and the list that getView and the item click index into; the
     * search filter repoints it at each filter result.
     */
    private List<Items_mis_forth> newList = new ArrayList<>();
    /**
     * Full, unfiltered copy of the last response's rows; the search filter always matches against
     * this list.
     */
    private List<Items_mis_forth> anotherlist = new ArrayList<>();
    public JSONArray jsonArray;
    ArrayAdapter<Items_mis_forth> adapter;
    /**
     * True from onCreate until the first request is sent, so the server is queried once per
     * fragment instance rather than on every view recreation.
     */
    Boolean doReload;

    /**
     * Stores the given instance number in the arguments bundle under the argsInstance key.
     */
    public static Fragment_MIS_GroupsFourth newInstance(int instance){
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_MIS_GroupsFourth fragment = new Fragment_MIS_GroupsFourth();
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

        // The cached view is reused, but the session, the header and a search watcher are still
        // set up on every call.
        if(mainview == null)
            mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);

        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        // Get the header for this page.
        ((TextView) mainview.findViewById(R.id.headers)).setText(Fragment_MIS_First.g4Head);

        if(doReload) {
            makeRequest();
            doReload = false;
        }

        ((EditText)mainview.findViewById(R.id.lv_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // adapter stays null until the first non-empty response is bound, so typing
                    // before then throws and the exception is only printed; after that, each
                    // keystroke re-filters using the whole current text.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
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
    private void onitemclick() {
        ListView lv = mainview.findViewById(R.id.mis_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes newList, which holds the filtered rows, so the tapped row is
                // the one that was displayed.
                Items_mis_forth item = newList.get(position);
                Intent i = new Intent(getContext(), DocumentDetails.class);
                // The row's gsid is sent as ImageLink and its docid as GSId; docid is read as a
                // field because the item has no getter for it.
                i.putExtra("ImageLink", item.getGsid());
                i.putExtra("GSId", item.docid);
                startActivity(i);
            }
        });
    }
    public void createList() {
        // Both lists are cleared and refilled together. A row missing any of the seven keys throws
        // before either add runs, so it is skipped in both and the lists stay the same length.
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_mis_forth(jsonObject.getString("Balance"), jsonObject.getString("InvoiceNo"),jsonObject.getString("Remarks"),jsonObject.getString("Date"),jsonObject.getString("GSId"),jsonObject.getString("gStatus"),jsonObject.getString("docid")));
                anotherlist.add(new Items_mis_forth(jsonObject.getString("Balance"), jsonObject.getString("InvoiceNo"),jsonObject.getString("Remarks"),jsonObject.getString("Date"),jsonObject.getString("GSId"),jsonObject.getString("gStatus"),jsonObject.getString("docid")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void insertintoList() {

        try {
            // A new adapter backed by newList is built on every successful response and replaces
            // any earlier one on the list view.
            adapter = new MyListAdapter();
            ListView lv = mainview.findViewById(R.id.mis_lv);

            lv.setAdapter(adapter);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    private void makeRequest(){
        // The loading panel is hidden again in both the success and the error listener.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3_1/acGroupsForthPage.php";

        RequestQueue rq = MainActivity.requestQueue(getContext());
        StringRequest submitRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        // A response that arrives after the fragment has left its activity is
                        // dropped before it touches the view.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // An empty JSON array clears both lists and detaches the adapter, so rows
                        // from an earlier load are not left on screen.
                        if(response.trim().equals("[]")){
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ((ListView) mainview.findViewById(R.id.mis_lv)).setAdapter(null);

                        }else{
                            try {
                                // Malformed JSON is only printed, which leaves the previous list
                                // in place.
                                jsonArray =new JSONArray(response);
                                createList();
                                insertintoList();
                                // The click handler is attached after the adapter is built, so it
                                // reads the freshly filled newList.
                                onitemclick();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<String, String>();
                // Missing session values fall back to an empty database and an id of "0"; Volley
                // calls this method when it builds the request body, so the static fields are read
                // at send time.
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("AccountId", Fragment_MIS_First.AccountId);
                params.put("date", Fragment_MIS_First.Date);
                params.put("sumOf", Fragment_MIS_First.sumOf);

                return params;
            }
        };

        int socketTimeout = 5000;// 5 seconds
        // One 5-second attempt with zero retries, so a slow server goes straight to the error
        // listener.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        submitRequest.setRetryPolicy(policy);


        rq.add(submitRequest);
    }
    /**
     * Holds one response row as strings, exactly as received.
     */
    class Items_mis_forth {
        private String Invoice, Remarks, Balance,date,gsid,gStatus, docid;

        Items_mis_forth(String Balance, String Invoice, String Remarks,String date,String gsid,String gStatus,String docid) {
            this.Invoice = Invoice;
            this.Remarks = Remarks;
            this.Balance = Balance;
            this.date=date;
            this.gsid = gsid;
            this.gStatus=gStatus;
            this.docid=docid;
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

        public String getgStatus() {
            return gStatus;
        }

        public String getGsid() {
            return gsid;
        }
    }
    private class  MyListAdapter extends ArrayAdapter<Items_mis_forth> {


        MyListAdapter(){
            // Passing newList makes that list object the adapter's own backing list.
            super(getActivity(), R.layout.items_mis_groups_forth, newList);
        }
        private searchFilter filter;
        @Override
        public Filter getFilter() {
            // The filter is created on first use and reused for every later search.
            if (filter == null)
                filter = new searchFilter();

            return filter;
        }
        @Override
        @NonNull
        public View getView(int pos, View v, @NonNull ViewGroup viewGroup){
            // A recycled row view is filled in place; a new one is inflated only when none is
            // offered.
            if (v == null){
                v = getLayoutInflater().inflate(R.layout.items_mis_groups_forth, viewGroup, false);
            }
            try{

                Items_mis_forth item = newList.get(pos);

                ((TextView) v.findViewById(R.id.mis_invoice)).setText(item.getInvoice());
                TextView remarks = v.findViewById(R.id.mis_remarks);
                remarks.setText(item.getRemarks());
                TextView date = v.findViewById(R.id.mis_date);
                ((TextView) v.findViewById(R.id.mis_amount)).setText(session.getString("Currency", "") + " " + item.getBalance());
                date.setText(item.getDate());

                TextView tv = v.findViewById(R.id.mis_gStatus);
                // A status of "0" hides the status view and any other value is shown as text.
                // Visibility is set in both branches because a recycled row keeps the previous
                // row's state.
                if(item.getgStatus().equals("0")){
                    tv.setVisibility(View.GONE);
                }else{
                    tv.setText(item.getgStatus());
                    tv.setVisibility(View.VISIBLE);
                }

            }catch (Exception ex){
                ex.printStackTrace();
            }
            return v;

        }
        private class searchFilter extends Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // This runs off the UI thread. The constraint is lowercased once, so matching is a
                // case-insensitive substring test on date, invoice and remarks; for example, "inv"
                // matches invoice "INV-7".
                constraint = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (constraint.toString().length() > 0) {
                    List<Items_mis_forth> foundFilters = new ArrayList<>();
                    Items_mis_forth item ;
                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        item = anotherlist.get(i);
                        if (item.getDate().toLowerCase().contains(constraint)||item.getInvoice().toLowerCase().contains(constraint) || item.getRemarks().toLowerCase().contains(constraint)) {
                            foundFilters.add(item);

                        }
                    }
                    filterResults.count = foundFilters.size();
                    filterResults.values = foundFilters;
                } else {
                    // An empty query returns anotherlist itself, which restores every row.
                    synchronized (this) {
                        filterResults.values = anotherlist;
                        filterResults.count = anotherlist.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // This runs on the UI thread. newList is repointed at the result, then clear and
                // add refill the adapter's own backing list with those rows, so the adapter's
                // count matches the newList that getView reads.
                newList = (ArrayList<Items_mis_forth>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));
                // Invalidating forces the list view to redraw every visible row from the refilled
                // data.
                notifyDataSetInvalidated();

            }
        }

    }
}
