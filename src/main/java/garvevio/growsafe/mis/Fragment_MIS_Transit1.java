/*
 * Shows a searchable list of transit accounts fetched from the server and lets the user drill into
 * one of them. makeRequest posts the session's database and id. A non-empty JSON response goes
 * through createList, which fills newList and anotherlist; insertintoList then binds a
 * MyListAdapter, and onitemclick attaches the tap handler. Each row shows the account name, a
 * status text tinted with the colour the server sent, and the value prefixed by the session
 * currency. Typing filters by account name against anotherlist. Tapping a row stores its account
 * id and name in Fragment_MIS_First's static fields before pushing Fragment_MIS_PettyCash2.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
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

public class Fragment_MIS_Transit1 extends BaseFragment {

    /**
     * Rows currently shown. getView and the click handler index into it by position, and
     * publishResults swaps in each filter result.
     */
    private List<Items_mis_first> newList = new ArrayList<>();
    /**
     * Full unfiltered copy of the last response, which searchFilter always searches so that
     * clearing the query restores every account.
     */
    private List<Items_mis_first> anotherlist = new ArrayList<>();
    View mainview;
    SharedPreferences session;
    ArrayAdapter<Items_mis_first> adapter;
    /**
     * True only until the first onCreateView after onCreate, so the account list is requested once
     * per fragment instance.
     */
    Boolean doReload;

    /**
     * Builds the fragment with the given instance number stored in its arguments under the
     * garvevio.growsafe.argsInstance key.
     */
    public static Fragment_MIS_Transit1 newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);

        Fragment_MIS_Transit1 frag = new Fragment_MIS_Transit1();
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

        // Once the view exists it is returned unchanged, so the header, search listener and
        // request are set up only on the first call for this instance.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);

        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView head = mainview.findViewById(R.id.headers);
        head.setText("Transit Accounts");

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
                    // Each keystroke refilters. Until the first successful response adapter is
                    // null; the exception is caught and printed, so typing does nothing yet.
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

                // position indexes newList, which holds the filtered rows during a search, so the
                // looked-up account matches the tapped row.
                Items_mis_first itemsMisFirst = newList.get(position);

                // The account is written to Fragment_MIS_First's static fields before the push, so
                // they already hold this row's values when the next fragment is created.
                Fragment_MIS_First.AccountId = itemsMisFirst.getAccountId();
                Fragment_MIS_First.AccountName = itemsMisFirst.getAccountName();

                if (mFragmentNavigation != null) {
                    // The pushed fragment gets an instance number one higher than mInt. When
                    // mFragmentNavigation is null the push is skipped, although the static fields
                    // have already been changed.
                    mFragmentNavigation.pushFragment(Fragment_MIS_PettyCash2.newInstance(1 + mInt));
                }

            }
        });
    }

    public JSONArray jsonArray;

    //Create Groups List from JSONArray.
    public void createList() {
        // Both lists are emptied so each response replaces the previous accounts instead of adding
        // to them.
        newList.clear();
        anotherlist.clear();

        for (int i = 0; i < jsonArray.length(); i++) {

            try {
                // getString throws JSONException for a missing key, so an object lacking any of
                // the five fields is skipped and the loop continues.
                JSONObject jsonobject = jsonArray.getJSONObject(i);
                Items_mis_first items = new Items_mis_first(
                        jsonobject.getString("AccountName"),
                        jsonobject.getString("AccountId"),
                        jsonobject.getString("Value"),
                        jsonobject.getString("Status"),
                        jsonobject.getString("Color")
                );

                // The same object goes into both lists, so newList starts as the full account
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
            // A new adapter, and with it a new searchFilter, is created on every successful
            // response.
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.mis_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class Items_mis_first {
        private String AccountName, AccountId, Value, Status, Color;

        /**
         * Argument order matches the JSON keys passed by createList: AccountName, AccountId,
         * Value, Status, Color.
         */
        Items_mis_first(String AccountName, String AccountId, String Value,
                        String Status, String Color) {
            this.AccountId = AccountId;

            this.AccountName = AccountName;
            this.Value = Value;
            this.Status = Status;
            this.Color = Color;
        }

        public String getValue() {
            return Value;
        }

        public String getAccountId() {
            return AccountId;
        }

        public String getAccountName() {
            return AccountName;
        }
    }


    private class MyListAdapter extends ArrayAdapter<Items_mis_first> {

        private searchFilter filter;

        MyListAdapter() {
            // The adapter is backed by the list newList refers to at construction time;
            // publishResults refills that list while pointing the newList field at the filter
            // result.
            super(getActivity(), R.layout.items_mis_groups_first, newList);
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
                itemView = getLayoutInflater().inflate(R.layout.items_mis_groups_first, parent, false);
            }

            try {

                //Find the single item.
                final Items_mis_first currentObj = newList.get(position);

                //To put corresponding value in text.
                TextView accountname = itemView.findViewById(R.id.mis_name);
                accountname.setText(currentObj.getAccountName());

                //Set Transit Status and Color
                TextView transit = itemView.findViewById(R.id.mis_text);
                // Status is shown as sent and is not looked up or translated.
                transit.setText(currentObj.Status);
                // Color.parseColor throws IllegalArgumentException for a value it does not
                // recognise. The catch below then skips the remaining steps, so a recycled row
                // keeps its old amount and imageView4 stays visible.
                transit.setTextColor(Color.parseColor(currentObj.Color));

                TextView amount = itemView.findViewById(R.id.mis_amount);
                // Session Currency, a space, then the Value text, e.g. Value 1200 with no Currency
                // saved shows " 1200".
                amount.setText(session.getString("Currency", "") + " " + currentObj.getValue());

                // The row layout's imageView4 is hidden for every account in this list.
                itemView.findViewById(R.id.imageView4).setVisibility(View.GONE);

            } catch (Exception e) {
                // Binding failures are printed and the partly filled row is still returned so the
                // list keeps drawing.
                e.printStackTrace();
            }

            return itemView;
        }

        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Runs off the UI thread. The query and each AccountName are lowercased, so typing
                // "Cash" becomes "cash" and keeps both "Petty Cash" and "CASH IN HAND".
                constraint = constraint.toString().toLowerCase(); // charsequence of edittext
                FilterResults result = new FilterResults();
                // An empty query returns anotherlist itself, showing every account again.
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_mis_first> filt = new ArrayList<Items_mis_first>();

                    // Get current array size and assign it into temp.
                    int arraysize = anotherlist.size();
                    Items_mis_first filtered = null;

                    for (int i = 0; i < arraysize; i++) {

                        // Assign in temporary object instead on database list.
                        filtered = anotherlist.get(i);

                        // Only the account name is searched; status and value are ignored.
                        if (
                                filtered.getAccountName().toLowerCase().contains(constraint)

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
                // Runs on the UI thread. newList takes the result for getView and taps, and the
                // adapter's backing list is cleared and refilled with the same items so its count
                // agrees.
                newList = (ArrayList<Items_mis_first>) results.values;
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
        // The loading panel is shown here and hidden in both the success and error listeners.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3_1/acTransit1.php";

        RequestQueue MyRequestQueue = MainActivity.requestQueue(getContext());
        StringRequest MyStringRequest = new StringRequest(
                Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the fragment was detached while the request was pending, nothing is touched
                // and the loading panel stays as it was.
                if (getContext() == null) return;

                //Hide Loader
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                //Check if server returns blank array [].
                if (response.trim().equals("[]")) {
                    // An empty array clears both lists and removes the adapter from the list view
                    // so no earlier accounts remain visible.
                    Toast.makeText(getContext(),
                            "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();

                    //and then display it.
                    ListView list = mainview.findViewById(R.id.mis_lv);
                    list.setAdapter(null);
                } else {
                    try {
                        // A body that is not a JSON array throws here and is only printed; the
                        // list keeps its previous contents.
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

                // Failures are only logged, with no message shown to the user.
                Log.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Only the session database name and user id are sent, defaulting to an empty
                // string and "0".
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));

                return params;
            }
        };

        // Volley waits up to 5000 ms and makes no retries, so a timeout reaches the error listener
        // after a single attempt.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        MyRequestQueue.add(MyStringRequest);
    }

}
