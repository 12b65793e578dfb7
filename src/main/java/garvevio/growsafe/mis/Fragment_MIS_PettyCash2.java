/*
 * Shows month-by-month petty cash totals for the account chosen on the previous screen, taken from
 * the static Fragment_MIS_First.AccountId and AccountName. onViewCreated sets the header and, once
 * per instance, posts the session's database and id together with that account id. The response
 * handler parses the rows through createList into a displayed list and a full list, binds
 * MyListAdapter and installs the click handler. A search box filters rows by month name. Tapping a
 * row asks whether to see cash in or cash out, stores that choice, a heading and the row's
 * PassDate in static Fragment_MIS_First fields, and pushes Fragment_MIS_PettyCash3.
 */
package garvevio.growsafe.mis;

import android.content.Context;
import android.content.DialogInterface;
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
import androidx.appcompat.app.AlertDialog;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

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

public class Fragment_MIS_PettyCash2 extends BaseFragment {

    /**
     * Builds the fragment with the given instance number stored in its arguments bundle.
     */
    public static Fragment_MIS_PettyCash2 newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_MIS_PettyCash2 fragment = new Fragment_MIS_PettyCash2();
        fragment.setArguments(args);
        return fragment;
    }

    View mainview;
    SharedPreferences session;
    /**
     * Set true in onCreate and cleared after the first request, so an instance fetches its data
     * only once even when its view is shown again.
     */
    Boolean doReload;

    /*MonthName, Cashin, Cashout, Net, PassDate*/
    ArrayAdapter<Items_mis_np> adapter;

    /**
     * Rows currently on screen; getView and the click handler index into it, and the search filter
     * points it at its result list.
     */
    private List<Items_mis_np> newList = new ArrayList<>();
    /**
     * Full, unfiltered rows from the last response; each search runs against this list.
     */
    private List<Items_mis_np> anotherlist = new ArrayList<>();
    public static String head;

    public JSONArray jsonArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Returns the view built earlier, keeping the loaded rows and listeners. onViewCreated
        // still runs after this, but doReload prevents a second fetch.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);

        EditText inputSearch = mainview.findViewById(R.id.lv_search);
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                try {
                    // Before the first non-empty response the adapter is null; the exception is
                    // caught and printed, so typing then does nothing.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return mainview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // session is set here, before makeRequest, because getParams and getView read Database, Id
        // and Currency from it.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView textView = mainview.findViewById(R.id.headers);
        // The header is the account name that Fragment_MIS_PettyCash1 stored just before pushing
        // this fragment.
        textView.setText(Fragment_MIS_First.AccountName);

        if (doReload) {
            makeRequest();
            doReload = false;
        }
    }

    private void onitemclick() {
        // On click listener on list items
        ListView listView = mainview.findViewById(R.id.mis_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View convertView, int position, long id) {

                // Declared final so the dialog button callbacks can read the tapped row; position
                // indexes newList, which holds the filtered rows after a search.
                final Items_mis_np clickeditem = newList.get(position);

                AlertDialog.Builder alert = new AlertDialog.Builder(
                        getActivity());
                alert.setTitle("Confirm");
                alert.setMessage("You want to see " + clickeditem.MonthName + " records for?");

                alert.setPositiveButton("Cash In",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cash In stores "DebitAmount" and Cash Out stores "CreditAmount".
                                // Both store a heading built from the month name, e.g. "All Cash
                                // In " plus the row's MonthName, and the row's PassDate as Month,
                                // before pushing the next screen.
                                Fragment_MIS_First.PayRec = "DebitAmount";
                                Fragment_MIS_First.g2Head = "All Cash In " + clickeditem.MonthName;
                                Fragment_MIS_First.Month = clickeditem.PassDate;
                                if (mFragmentNavigation != null) {
                                    // If no navigation is attached, the tap only updates the
                                    // static fields.
                                    mFragmentNavigation.pushFragment(Fragment_MIS_PettyCash3.newInstance(mInt + 1));
                                }
                            }
                        });
                alert.setNegativeButton("Cash Out",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Fragment_MIS_First.PayRec = "CreditAmount";
                                Fragment_MIS_First.g2Head = "All Cash Out " + clickeditem.MonthName;
                                Fragment_MIS_First.Month = clickeditem.PassDate;
                                if (mFragmentNavigation != null) {
                                    mFragmentNavigation.pushFragment(Fragment_MIS_PettyCash3.newInstance(mInt + 1));
                                }
                            }
                        });

                alert.setNeutralButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Cancel only closes the dialog and leaves the static fields
                                // unchanged.
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            }
        });
    }

    /**
     * Rebuilds both lists from jsonArray, creating one object per element for display and a
     * separate one kept as the search source.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject json_data = jsonArray.getJSONObject(i);

                // All five getString calls run before either add, so a row missing any key throws
                // before anything is added and is skipped in both lists, keeping them aligned.
                newList.add(new Items_mis_np(
                        json_data.getString("MonthName"),
                        json_data.getString("Cashin"),
                        json_data.getString("Cashout"),
                        json_data.getString("Net"),
                        json_data.getString("PassDate")));

                anotherlist.add(new Items_mis_np(
                        json_data.getString("MonthName"),
                        json_data.getString("Cashin"),
                        json_data.getString("Cashout"),
                        json_data.getString("Net"),
                        json_data.getString("PassDate")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            // A new adapter is made on each response, bound to whatever object newList refers to
            // at this moment.
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.mis_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeRequest() {

        // The panel stays visible until the response or the error listener hides it.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String URL = MainActivity.serverURL + "v3_1/acPettyCash2.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest postRequest = new StringRequest(
                Request.Method.POST, URL, new Response.Listener<String>() {
            public void onResponse(String response) {
                // A response that arrives after the fragment is detached is ignored.
                if (getContext() == null) return;

                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // Only a body that is exactly an empty JSON array after trimming counts as no
                // data; both lists are emptied and the list view's adapter removed.
                if (response.trim().equals("[]")) {
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ListView listView = mainview.findViewById(R.id.mis_lv);
                    listView.setAdapter(null);
                } else {
                    try {
                        // A body that is not a JSON array throws here; it is printed and the
                        // earlier rows stay on screen.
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
                    public void onErrorResponse(VolleyError error) {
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
                // The account chosen on the previous screen selects which account's months the
                // server returns.
                params.put("AccountId",Fragment_MIS_First.AccountId);
                return params;
            }
        };

        // Timeout of 5000 ms with 0 retries, so the request is tried once; a failure reaches the
        // error listener, which hides the panel and logs.
        int socketTimeout = 5000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        requestQueue.add(postRequest);
    }

    class Items_mis_np {

        /**
         * All values stay as received strings; only Net is parsed, and only for the "All" row.
         */
        private String MonthName, Cashin, Cashout, Net, PassDate;

        Items_mis_np(String MonthName, String Cashin, String Cashout, String Net, String PassDate) {
            this.MonthName = MonthName;
            this.Cashin = Cashin;
            this.Cashout = Cashout;
            this.Net = Net;
            this.PassDate = PassDate;
        }
    }

    private class MyListAdapter extends ArrayAdapter<Items_mis_np> {
        MyListAdapter() {
            // Built over the object newList refers to now; the filter later refills this same
            // object through clear and add.
            super(getActivity(), R.layout.items_mis_pettycash2, newList);
        }

        private searchFilter filter;

        @Override
        public Filter getFilter() {
            // Created lazily and kept, so each adapter has one filter instance.
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            View itemView = view;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_mis_pettycash2, parent, false);
            }
            try {
                // Any exception while filling the row, including an unparseable Net, is caught and
                // printed, and the view is returned as filled so far.
                Items_mis_np currentItem = newList.get(position);

                TextView mName = itemView.findViewById(R.id.mis_assetName);
                mName.setText(currentItem.MonthName);

                TextView cashIn = itemView.findViewById(R.id.mis_cashin);
                cashIn.setText(currentItem.Cashin);

                TextView cashOut = itemView.findViewById(R.id.mis_cashout);
                cashOut.setText(currentItem.Cashout);


                // The row whose PassDate is "All" shows the net total on a green panel; every
                // other row hides the net and uses a blue panel. Both branches set visibility and
                // background because a recycled view may carry the other kind's settings.
                if (currentItem.PassDate.equals("All")) {
                    TextView net = itemView.findViewById(R.id.mis_net);
                    net.setText(session.getString("Currency", "") + " " + currentItem.Net);

                    itemView.findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.greenpanel_gradient);

                    // Commas are stripped before parsing, e.g. "-1,250.50" becomes -1250.5, which
                    // is below zero and turns the text orange, while "3,400" becomes 3400 and
                    // turns it light green.
                    float f = Float.parseFloat(currentItem.Net.replace(",", ""));

                    if (f < 0) {
                        net.setTextColor(Color.parseColor("#ffa500"));
                    } else {
                        net.setTextColor(Color.parseColor("#81db81"));
                    }
                    itemView.findViewById(R.id.netShow).setVisibility(View.VISIBLE);
                } else {
                    itemView.findViewById(R.id.netShow).setVisibility(View.GONE);
                    itemView.findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.bluepanel_gradient);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }

        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Matching is case-insensitive: the query and each month name are lowercased.
                String filterString = charSequence.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // A non-empty query keeps rows whose month name contains it, e.g. "jan" matches
                // "January" but not "June".
                if (filterString.length() > 0) {
                    ArrayList<Items_mis_np> filterList = new ArrayList<Items_mis_np>();
                    for (int j = 0, l = anotherlist.size(); j < l; j++) {
                        Items_mis_np t = anotherlist.get(j);
                        if (t.MonthName.toLowerCase().contains(filterString)) {
                            filterList.add(t);
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // An empty query returns the full list object itself, so after publishing,
                    // newList and anotherlist refer to the same list.
                    synchronized (this) {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence,
                                          FilterResults filterResults) {
                // newList now refers to the result, which getView and the click handler read.
                // Clearing and re-adding copies the same items into the adapter's own list so its
                // count matches. The invalidate call then makes the list view redraw every row.
                newList = (ArrayList<Items_mis_np>) filterResults.values;
                notifyDataSetChanged();
                clear();
                int k = 0;
                int size = newList.size();
                while (k < size) {
                    add(newList.get(k));
                    k++;
                }
                notifyDataSetInvalidated();
            }
        }

    }

}
