/*
 * Shows a searchable list of petty cash entries fetched from the server for the account, month and
 * document type held in Fragment_MIS_First's static fields. makeRequest posts those values
 * together with the session's database and id. On success, createList turns the JSON array into
 * items and fills both newList and anotherlist; insertintoList then binds a MyListAdapter, and
 * onitemclick attaches the tap handler, in that order. Typing in the search box runs searchFilter,
 * which matches the lowercased text against each entry's Date in anotherlist and makes newList the
 * visible subset. Tapping a row opens DocumentDetails with that row's gsid and docid.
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

public class Fragment_MIS_PettyCash3 extends BaseFragment {

    /**
     * Rows currently shown. getView and the click handler index into it by position, and
     * publishResults replaces it with each filter result.
     */
    private List<Items_mis_forth> newList = new ArrayList<>();
    /**
     * Full unfiltered copy of the last response. searchFilter always searches this list, so
     * shortening or clearing the query can bring rows back.
     */
    private List<Items_mis_forth> anotherlist = new ArrayList<>();
    View mainview;
    SharedPreferences session;
    ArrayAdapter<Items_mis_forth> adapter;
    /**
     * True only between onCreate and the first onCreateView, so the server is queried once per
     * fragment instance rather than every time the view is rebuilt.
     */
    Boolean doReload;

    /**
     * Builds the fragment with the given instance number stored in its arguments under the
     * garvevio.growsafe.argsInstance key.
     */
    public static Fragment_MIS_PettyCash3 newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);

        Fragment_MIS_PettyCash3 frag = new Fragment_MIS_PettyCash3();
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept in mainview and reused when the view is recreated, so the list
        // view keeps its adapter and rows on return to this screen.
        if (mainview == null) {
            mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        }

        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView head = mainview.findViewById(R.id.headers);
        // Header text is read from Fragment_MIS_First.g2Head each time the view is created.
        head.setText(Fragment_MIS_First.g2Head);

        final EditText editText = mainview.findViewById(R.id.lv_search);
        editText.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    // Each keystroke refilters. Before the first successful response, adapter is
                    // still null; the resulting exception is caught and printed, so typing has no
                    // effect.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        if (doReload) {
            makeRequest();
            doReload = false;
        }

        return mainview;
    }

    private void onitemclick() {
        ((ListView) mainview.findViewById(R.id.mis_lv)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position refers to newList, which holds only the filtered rows while a search is
                // active, so the item looked up is the row shown on screen.
                Items_mis_forth item = newList.get(position);

                Intent intent = new Intent(getContext(), DocumentDetails.class);
                // The item's gsid is passed under the ImageLink key and its docid under GSId.
                intent.putExtra("ImageLink", item.getGsid());
                intent.putExtra("GSId", item.docid);
                startActivity(intent);


            }
        });
    }

    public JSONArray jsonArray;

    //Create Groups List from JSONArray.
    public void createList() {
        // Both lists are emptied first so a new response replaces the previous rows instead of
        // appending to them.
        newList.clear();
        anotherlist.clear();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                // getString throws JSONException when a key is missing, so an object lacking any
                // of the seven fields is skipped and the loop goes on to the next one.
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                Items_mis_forth items = new Items_mis_forth(
                        jsonobject.getString("Balance"),
                        jsonobject.getString("InvoiceNo"),
                        jsonobject.getString("Remarks"),
                        jsonobject.getString("Date"),
                        jsonobject.getString("GSId"),
                        jsonobject.getString("docid"),
                        jsonobject.getString("gStatus")
                );

                // The same item object goes into both lists, so newList starts out as the full
                // list.
                newList.add(items);
                anotherlist.add(items);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    //Setting up List
    private void insertintoList() {

        try {
            // A fresh adapter is built on each successful response, which also drops the previous
            // adapter's searchFilter.
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.mis_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds one entry's fields exactly as the server sent them, all as strings, with no parsing of
     * the balance or date.
     */
    class Items_mis_forth {
        private String Invoice, Remarks, Balance, date, gsid, docid, gStatus;

        /**
         * Parameter order differs from field order: Balance comes first and Invoice second, and
         * createList passes the JSON values in this same order.
         */
        Items_mis_forth(String Balance, String Invoice, String Remarks,
                        String date, String gsid, String docid, String gStatus) {
            this.Invoice = Invoice;
            this.Remarks = Remarks;
            this.Balance = Balance;
            this.date = date;
            this.gsid = gsid;
            this.docid = docid;
            this.gStatus = gStatus;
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
            // The adapter is backed by the list newList refers to at construction time.
            // publishResults later refills that list through clear and add while also pointing the
            // newList field at the filter result.
            super(getActivity(), R.layout.items_mis_groups_forth, newList);
        }

        @Override
        public Filter getFilter() {
            // Created lazily once per adapter and reused for every keystroke.
            if (filter == null) {
                filter = new searchFilter();
            }

            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            // Reuse the given view or inflate a new one.
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_mis_groups_forth, parent, false);
            }

            try {

                //Find the single item.
                final Items_mis_forth currentObj = newList.get(position);

                //To put corresponding value in text.

                TextView invoice = itemView.findViewById(R.id.mis_invoice);
                invoice.setText(currentObj.getInvoice());

                TextView remarks = itemView.findViewById(R.id.mis_remarks);
                remarks.setText(currentObj.getRemarks());

                TextView amount = itemView.findViewById(R.id.mis_amount);
                // The text is the session's Currency string, a space, then the Balance text, e.g.
                // a Balance of 250.00 with no Currency saved shows " 250.00".
                amount.setText(session.getString("Currency", "") + " " + currentObj.getBalance());

                TextView date = itemView.findViewById(R.id.mis_date);
                date.setText(currentObj.getDate());

                //Set status, hidden when it is "0"
                TextView textView = itemView.findViewById(R.id.mis_gStatus);
                // Visibility is set in both branches because row views are recycled through
                // convertView; a row hidden for a "0" status would otherwise stay hidden when
                // reused for another entry.
                if (currentObj.gStatus.equals("0")) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(currentObj.gStatus);
                    textView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                // A binding failure is printed and the partly filled row is still returned, so the
                // rest of the list keeps drawing.
                e.printStackTrace();
            }

            return itemView;
        }

        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Filter runs this off the UI thread. The query is lowercased and matched against
                // the lowercased Date, so typing "Mar" becomes "mar" and keeps any entry whose
                // Date contains those letters in any case.
                constraint = constraint.toString().toLowerCase(); // charsequence of edittext
                FilterResults result = new FilterResults();
                // An empty query skips matching and returns anotherlist itself, restoring every
                // row.
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_mis_forth> filt = new ArrayList<Items_mis_forth>();

                    // Get current array size and assign it into temp.
                    int arraysize = anotherlist.size();
                    Items_mis_forth filtered = null;

                    for (int i = 0; i < arraysize; i++) {

                        // Assign in temporary object instead on database list.
                        filtered = anotherlist.get(i);

                        // Only the Date field is searched; invoice, remarks and balance text are
                        // not matched.
                        if (
                                filtered.getDate().toLowerCase().contains(constraint)
                        ) {

                            filt.add(filtered);

                        }
                    }
                    result.count = filt.size();
                    result.values = filt;
                } else {
                    synchronized (this) {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. newList now holds the result so getView and taps use
                // filtered positions, and the adapter's own list is cleared and refilled with the
                // same items so its count matches.
                newList = (ArrayList<Items_mis_forth>) results.values;
                adapter.notifyDataSetChanged();
                adapter.clear();
                int listsize = newList.size();
                for (int i = 0; i < listsize; i++) {

                    adapter.add(newList.get(i));
                }
                adapter.notifyDataSetInvalidated();

            }

        }
    }


    //This method is used to send request to server.
    private void makeRequest() {
        // The loading panel is shown here and hidden again in both the success and error
        // listeners.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3_1/acPettyCash3.php";

        RequestQueue MyRequestQueue = MainActivity.requestQueue(getContext());
        StringRequest MyStringRequest = new StringRequest(
                Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The fragment may have been detached while the request was in flight; nothing is
                // updated then, and the loading panel is left as it was.
                if (getContext() == null) return;

                //Hide Loader
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                //Check if server returns blank array [].
                if (response.trim().equals("[]")) {
                    // An empty array clears both lists and removes the adapter from the list view,
                    // so no rows from an earlier load remain.
                    Toast.makeText(getContext(),
                            "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();

                    //and then display it.
                    ListView list = mainview.findViewById(R.id.mis_lv);
                    list.setAdapter(null);
                } else {
                    try {
                        // A response that is not a JSON array throws here and is only printed,
                        // leaving the previously shown list in place.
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

                // error
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                // Errors are only logged; the list keeps whatever it showed before.
                Log.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Database name and user id come from the session preferences, defaulting to an
                // empty string and "0". month, docType and AccountId are read from
                // Fragment_MIS_First's static fields when Volley builds the request body.
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("month", Fragment_MIS_First.Month);
                params.put("docType", Fragment_MIS_First.PayRec);
                params.put("AccountId", Fragment_MIS_First.AccountId);

                return params;
            }
        };

        // Volley waits up to 5000 ms and makes no retries, so a slow or failed call goes straight
        // to the error listener.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyRequestQueue.add(MyStringRequest);
    }
}
