/*
 * Lists the VAT entries for the type and month chosen on VATDetails. It reads that screen's static
 * vatType and vatMonth, together with VATQuarters.vatYear and the session preferences. makeRequest
 * posts these values. On a non-empty JSON array, createList fills two parallel lists,
 * insertintoList binds an adapter over newList, and onitemclick wires taps to DocumentDetails.
 * anotherlist keeps every loaded entry, while newList holds the rows currently shown. The search
 * box runs the adapter's filter, which matches against anotherlist and swaps newList for the
 * result, so getView and the click handler index the same rows.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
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

import garvevio.growsafe.listviewitems.Items_vat_details;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VATDetails_2 extends AppCompatActivity {
    /**
     * The rows currently displayed. getView and the click handler index into it by position, and
     * publishResults repoints it at each filter result.
     */
    private List<Items_vat_details> newList = new ArrayList<>();
    /**
     * Every loaded entry, built alongside newList from the same JSON but as separate objects. The
     * filter searches this list in both its branches, so narrowing a query never loses rows for a
     * later, wider one.
     */
    private List<Items_vat_details> anotherlist = new ArrayList<>();
    SharedPreferences shared;
    ArrayAdapter<Items_vat_details> adapter;
    /**
     * Holds the last parsed response. createList reads from it, so it must be set before that
     * call.
     */
    public JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vatdetails_2);
        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        TextView header = findViewById(R.id.vatdetailsheader);

        // The header depends on VATDetails having set both statics on a row tap before starting
        // this activity.
        header.setText(VATDetails.vatType + " Tax - " + VATDetails.vatMonth);
        newList.clear();
        anotherlist.clear();
        makeRequest();

        EditText searchET = findViewById(R.id.searchBar);
        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                try {
                    // Every keystroke filters with the full current text. Before the response
                    // arrives, adapter is still null; the exception is caught and printed, so
                    // early typing has no effect.
                    VATDetails_2.this.adapter.getFilter().filter(charSequence.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * When an item is clicked, proceed to open the items.
     */
    private void onitemclick() {
        ListView listView = findViewById(R.id.ac2_secondpage_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // After a search, newList is the filtered list, so position maps to the tapped row
                // as displayed. The image name is read back from the row's vat_image TextView,
                // where getView stored item.getImage().
                Items_vat_details item = newList.get(position);
                TextView imageName = view.findViewById(R.id.vat_image);
                Intent intent = new Intent(VATDetails_2.this, DocumentDetails.class);
                intent.putExtra("ImageLink", imageName.getText());
                intent.putExtra("GSId", item.getGsid());
                startActivity(intent);


            }
        });

    }

    /**
     * Create items to be added in the LIST.
     */
    public void createList() {
        // Both lists are cleared first so a repeated response replaces rather than appends. A row
        // missing any of the seven keys throws before either add, so it is skipped from both lists
        // and they stay in step.
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                newList.add(new Items_vat_details(jsonObject.getString("status"), jsonObject.getString("vatamount"),
                        jsonObject.getString("headers"), jsonObject.getString("remarks"),
                        jsonObject.getString("date"), jsonObject.getString("ImageName"), jsonObject.getString("gsid")));
                anotherlist.add(new Items_vat_details(jsonObject.getString("status"), jsonObject.getString("vatamount"),
                        jsonObject.getString("headers"), jsonObject.getString("remarks"),
                        jsonObject.getString("date"), jsonObject.getString("ImageName"), jsonObject.getString("gsid")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    private void insertintoList() {
        try {

            // A new adapter is built on each successful response, over the object newList points
            // to at that moment, and its filter starts unset.
            adapter = new MyListAdapter();
            ListView listView = findViewById(R.id.ac2_secondpage_lv);
            listView.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The ArrayAdapter keeps the list object passed to its constructor as its own backing list.
     * After filtering, the field newList may point elsewhere, and publishResults copies rows into
     * that backing list to keep the two matched.
     */
    private class MyListAdapter extends ArrayAdapter<Items_vat_details> {
        private searchFilter filter;

        MyListAdapter() {
            super(VATDetails_2.this, R.layout.items_vat_details, newList);
        }

        @Override
        public Filter getFilter() {
            // Created lazily and then reused, so every search goes through the same searchFilter.
            if (filter == null) {

                filter = new searchFilter();
            }
            return filter;
        }

        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Both the query and the fields are lower-cased, so this is a case-insensitive
                // substring match. For example, "rent" matches a heading "Office Rent" or remarks
                // containing "RENT".
                String filter = charSequence.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                // A non-empty query builds a fresh list from anotherlist. An empty query returns
                // anotherlist itself, restoring every loaded entry.
                if (filter.length() > 0) {
                    ArrayList<Items_vat_details> filterList = new ArrayList<>();
                    int length = anotherlist.size();
                    for (int i = 0; i < length; i++) {
                        Items_vat_details temp = anotherlist.get(i);
                        if (temp.getHeading().toLowerCase().contains(filter) ||
                                temp.getAmount().toLowerCase().contains(filter) ||
                                temp.getVatamount().toLowerCase().contains(filter) ||
                                temp.getRemarks().toLowerCase().contains(filter)
                        ) {
                            filterList.add(temp);
                        }

                    }
                    filterResults.count = filterList.size();
                    filterResults.values = filterList;

                } else {
                    synchronized (this) {
                        filterResults.values = anotherlist;
                        filterResults.count = anotherlist.size();
                    }
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // newList is repointed at the result so getView and the click handler read the
                // filtered rows by position. clear and add then copy the same rows into the
                // adapter's backing list so its count matches.
                newList = (ArrayList<Items_vat_details>) filterResults.values;
                notifyDataSetChanged();
                clear();

                int length = newList.size();
                for (int i = 0; i < length; i++) {
                    add(newList.get(i));
                }
                notifyDataSetInvalidated();

            }
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Recycled row views are reused, and only a null view is inflated.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_vat_details, parent, false);
            try {
                Items_vat_details item = newList.get(position);
                TextView heading = view.findViewById(R.id.vat_head);
                TextView remarks = view.findViewById(R.id.vatRemarks);
                TextView date = view.findViewById(R.id.vatDate);
                TextView vatIncAmount = view.findViewById(R.id.vatIncAmount);
                TextView amount = view.findViewById(R.id.vatAmount);
                TextView imageName = view.findViewById(R.id.vat_image);

                heading.setText(item.getHeading());
                remarks.setText(item.getRemarks());
                date.setText(item.getDate());
                vatIncAmount.setText(item.getVatamount());
                amount.setText(item.getAmount());
                imageName.setText(item.getImage());
                // Amount text of exactly "CLAIMED" or "PAID" gets #34ab1f. Anything else,
                // including other casing, gets #c70606.
                if (item.getAmount().equals("CLAIMED") || item.getAmount().equals("PAID")) {
                    amount.setTextColor(Color.parseColor("#34ab1f"));
                } else {
                    amount.setTextColor(Color.parseColor("#c70606"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    private void makeRequest() {
        // The loading panel is shown before sending and hidden in both the response and the error
        // callbacks.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3_1/vatDetails.php";
        final RequestQueue queue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // new JSONArray().toString() is "[]", so only that exact reply counts as empty. It
                // clears both lists, detaches the adapter and shows the noData message.
                if (response.equals(new JSONArray().toString())) {
                    newList.clear();
                    anotherlist.clear();
                    ListView listView = findViewById(R.id.ac2_secondpage_lv);
                    listView.setAdapter(null);
                    TextView noData = findViewById(R.id.noData);
                    noData.setVisibility(View.VISIBLE);
                } else {
                    TextView noData = findViewById(R.id.noData);
                    noData.setVisibility(View.GONE);
                    try {
                        // The order matters: createList fills newList from jsonArray,
                        // insertintoList then binds an adapter over newList, and onitemclick
                        // attaches the tap handler to the same ListView.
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
                findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // On error the list is left unchanged, and nothing changes on screen except hiding
                // the loading panel.
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Read when Volley builds the body, so the statics from VATDetails and VATQuarters
                // are taken at send time. The user key sent here is "id", holding Id from the
                // session preferences.
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("Currency", shared.getString("Currency", ""));
                params.put("type", VATDetails.vatType);
                params.put("month", VATDetails.vatMonth);
                params.put("year", VATQuarters.vatYear);
                return params;
            }

        };
        // A 5000 ms timeout with no retries, as in VATDetails.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(stringRequest);
    }

}
