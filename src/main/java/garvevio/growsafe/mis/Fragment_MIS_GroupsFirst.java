/*
 * Lists the accounts of the selected group for the month and year chosen on the chart screen,
 * using the same fetch, parse and filter pattern. The request adds the month and year to the
 * database, id, leftAccount and sumOf parameters. Rows keep the server's order, and the search
 * matches account names. A tap stores the account's id and name in Fragment_MIS_First's static
 * fields, then opens Fragment_MIS_GroupsThird (also setting g3Head) when isDC is "1", or
 * Fragment_MIS_GroupsSecond otherwise.
 */
package garvevio.growsafe.mis;

import android.content.Context;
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
import androidx.annotation.Nullable;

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

public class Fragment_MIS_GroupsFirst extends BaseFragment {

    /**
     * Stores the instance number in the argument bundle; onitemclick pushes the next screen with
     * mInt + 1.
     */
    public static Fragment_MIS_GroupsFirst newInstance(int instance) {
        Bundle args = new Bundle();
        Fragment_MIS_GroupsFirst fragment = new Fragment_MIS_GroupsFirst();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Kept after the first inflation so a later onCreateView returns the same populated view.
     */
    View mainview;
    SharedPreferences session;
    ArrayAdapter<Items_mis_first> adapter;
    /**
     * True from onCreate until the first request is sent, limiting the server query to once per
     * fragment instance.
     */
    Boolean doReload;
    public JSONArray jsonArray;
    /**
     * The rows on display, which clicks index into; the search filter reassigns this field to its
     * latest result list.
     */
    private List<Items_mis_first> newList = new ArrayList<Items_mis_first>();
    /**
     * Full set of rows from the last reply; the filter always searches this list.
     */
    private List<Items_mis_first> anotherlist = new ArrayList<Items_mis_first>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning the cached view skips re-inflation, the listener setup and the request.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        TextView headers = mainview.findViewById(R.id.headers);
        // The header text comes from a static field that the screen pushing this one set.
        headers.setText(Fragment_MIS_First.g1Head);

        EditText inputSearch = mainview.findViewById(R.id.lv_search);
        inputSearch.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The adapter is null until the first non-empty reply, so typing earlier
                    // throws and is caught here.
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        if (doReload) {
            makeRequest();
            doReload = false;
        }

        return mainview;
    }

    private void onitemclick() {
        ListView lv = mainview.findViewById(R.id.mis_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // newList holds the filtered rows after a search, so the position maps to the
                // account actually shown.
                Items_mis_first item = newList.get(i);

                // These static fields pass the chosen account to whichever screen is pushed next.
                Fragment_MIS_First.AccountId = item.getAccountId();
                Fragment_MIS_First.g2Head = item.getAccountName();
                Fragment_MIS_First.AccountName = item.getAccountName();

                if (mFragmentNavigation != null) {
                    // When isDC is "1", this screen goes straight to the third level and builds
                    // its header from account name, month name and year; otherwise the second
                    // level is shown.
                    if (Fragment_MIS_First.isDC.equals("1")) {
                        Fragment_MIS_First.g3Head = Fragment_MIS_First.AccountName + " " + Fragment_MIS_First.MonthName + " " + Fragment_MIS_First.Year;
                        mFragmentNavigation.pushFragment(Fragment_MIS_GroupsThird.newInstance(mInt + 1));
                    } else
                        mFragmentNavigation.pushFragment(Fragment_MIS_GroupsSecond.newInstance(mInt + 1));
                }
            }
        });
    }

    /**
     * Rebuilds both lists from jsonArray in array order, adding a separate item object to each
     * list; an element missing any of its four keys is skipped after its error is printed.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();
        for (int count = 0; count < jsonArray.length(); count++) {
            try {
                JSONObject myObj = jsonArray.getJSONObject(count);
                newList.add(new Items_mis_first(
                        myObj.getString("AccountName"),
                        myObj.getString("AccountId"),
                        myObj.getString("avg"),
                        myObj.getString("avgText")));
                anotherlist.add(new Items_mis_first(
                        myObj.getString("AccountName"),
                        myObj.getString("AccountId"),
                        myObj.getString("avg"),
                        myObj.getString("avgText")));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes a new adapter over newList for each successful reply and attaches it to the list view.
     */
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.mis_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeRequest() {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/acGroupsFirstPage.php";
        RequestQueue mQueue = MainActivity.requestQueue(getContext());
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment has left its activity is
                        // dropped, because getContext is then null.
                        if (getContext() == null) return;
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // A bare "[]" reply shows a toast, empties both lists and detaches the
                        // adapter; unlike the chart screen, no empty-state view is shown.
                        if (response.trim().equals("[]")) {
                            Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                            newList.clear();
                            anotherlist.clear();
                            ListView list = mainview.findViewById(R.id.mis_lv);
                            list.setAdapter(null);
                        } else {
                            try {
                                // Parse first; createList needs jsonArray, the adapter wraps the
                                // filled newList, and the click handler reads its rows.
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
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the loading panel is hidden and the error is logged; the list
                        // keeps its earlier contents.
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley writes the body, so the month and year stored by the chart
                // screen's tap are the ones sent; Id defaults to "0".
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("LeftAccount", Fragment_MIS_First.leftAccount);
                params.put("sumOf", Fragment_MIS_First.sumOf);
                params.put("month", Fragment_MIS_First.Month);
                params.put("year", Fragment_MIS_First.Year);
                return params;
            }
        };
        // One attempt with a five-second timeout, so any failure reaches the error listener.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(5000, // timeout in milliseconds
                0, // in this case there will be no retry
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(postRequest);
    }

    /**
     * Adapter over newList whose rows show the account name and, for one group, its average
     * figures.
     */
    private class MyListAdapter extends ArrayAdapter<Items_mis_first> {
        private Filter filter;

        MyListAdapter() {
            super(getActivity(), R.layout.items_mis_groups_first, newList);
        }

        public Filter getFilter() {
            if (filter == null)
                filter = new searchFilter();
            return this.filter;
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Reuses a recycled row view if Android passes one and inflates a new row otherwise.
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_mis_groups_first, parent, false);
            try {
                Items_mis_first currentItem = newList.get(position);
                TextView name = view.findViewById(R.id.mis_name);
                name.setText(currentItem.getAccountName());
                TextView avg = view.findViewById(R.id.mis_amount);
                TextView avgText = view.findViewById(R.id.mis_text);
                // The average figures are shown only when leftAccount is "4100" and hidden for
                // every other group; both branches set the visibility, so a reused row never keeps
                // the other state.
                if (Fragment_MIS_First.leftAccount.equals("4100")) {
                    avg.setVisibility(View.VISIBLE);
                    avg.setText(currentItem.getAvg());
                    avgText.setVisibility(View.VISIBLE);
                    avgText.setText(currentItem.getAvgText());
                } else {
                    avg.setVisibility(View.GONE);
                    avgText.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        /**
         * Keeps accounts whose names contain the query, ignoring case and searching the full
         * anotherlist, so "cash" matches "Petty Cash". An empty query returns anotherlist itself.
         */
        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android runs performFiltering on a worker thread and passes its result to
                // publishResults on the main thread.
                CharSequence filterSequence = constraint.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();
                if (filterSequence.toString().length() > 0) {
                    ArrayList<Items_mis_first> filtered = new ArrayList<>();
                    for (int i = 0, a = anotherlist.size(); i < a; i++) {
                        final Items_mis_first item = anotherlist.get(i);
                        if (item.getAccountName().toLowerCase().contains(filterSequence))
                            filtered.add(item);
                    }
                    filterResults.count = filtered.size();
                    filterResults.values = filtered;
                } else {
                    synchronized (this) {
                        filterResults.values = anotherlist;
                        filterResults.count = anotherlist.size();
                    }
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Points newList at the result list so getView and the click handler use the
                // filtered rows.
                newList = (ArrayList<Items_mis_first>) results.values;
                notifyDataSetChanged();
                clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * One account row holding the values received for account name, id, average and average label.
     */
    class Items_mis_first {
        private String AccountName, AccountId, AvgText, Avg;

        Items_mis_first(String AccountName, String AccountId, String avg, String avgText) {
            this.AccountId = AccountId;
            this.AccountName = AccountName;
            this.Avg = avg;
            this.AvgText = avgText;
        }

        public String getAvg() {
            return Avg;
        }

        public String getAvgText() {
            return AvgText;
        }

        public String getAccountId() {
            return AccountId;
        }

        public String getAccountName() {
            return AccountName;
        }
    }

}
