/*
 * Lists category totals for the branch picked on the report menu. On first view creation it shows
 * a loading panel and posts the session's database, id and the static branch id. It then turns the
 * JSON response into two lists: newList, which the adapter displays and taps index, and
 * anotherlist, the unfiltered copy the search filter draws from. The search box filters by
 * category name as the user types, and tapping a row stores the category id and name in the menu's
 * static fields and pushes Categ2. An exact "[]" response clears both lists and the list view
 * instead.
 */
package garvevio.growsafe.pos;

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

public class Fragment_POSReportsCateg1 extends BaseFragment {
    View mainview;
    SharedPreferences session;
    ArrayAdapter<Items_POS_Re_Categ1> adapter;
    /**
     * Holds the latest parsed response; createList reads it.
     */
    public JSONArray jsonArray;
    Boolean doReload;

    /**
     * Displayed list, read by getView and the item click listener; the search filter replaces this
     * reference with its results.
     */
    private List<Items_POS_Re_Categ1> newList = new ArrayList<>();
    // Unfiltered copy that the search filter works from
    private List<Items_POS_Re_Categ1> anotherlist = new ArrayList<>();

    public static Fragment_POSReportsCateg1 newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSReportsCateg1 fragment = new Fragment_POSReportsCateg1();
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
        // Returns the existing view on re-creation, so the search listener, header text and
        // request below run once per inflated view.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        final EditText search =  mainview.findViewById(R.id.lv_search);
        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            // Filters on every text change. Any exception here, such as before a response has
            // created the adapter, is printed and typing continues.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ((TextView)mainview.findViewById(R.id.headers)).setText(Fragment_POSReports.posCatBranchName);


        // Unlike the branch menu, the error listener here does not set doReload again.
        if(doReload){
            makeRequest();
            doReload = false;
        }
        return mainview;
    }

    /**
     * Attached after each successful load. Position indexes newList, which after a search holds
     * only the matching rows, so the tapped row and its object stay aligned.
     */
    private void onitemclick(){
        ListView lv = mainview.findViewById(R.id.mis_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Items_POS_Re_Categ1 obj = newList.get(position);
                // Sets the category selection beside the branch selection before pushing, so
                // Categ2 can read both.
                Fragment_POSReports.posCatCatId = obj.getCategId();
                Fragment_POSReports.posCatCatName = obj.getCategName();

                // Without a navigation callback the tap only records the selection.
                if(mFragmentNavigation != null){
                    mFragmentNavigation.pushFragment(Fragment_POSReportsCateg2.newInstance(mInt+1));
                }

            }
        });

    }

    /**
     * Rebuilds both lists from jsonArray, adding a separate object to each per element, so they
     * start with equal contents in response order. An element missing any of the eight keys throws
     * before either add and is skipped in both, keeping them the same length.
     */
    public void createList(){
        newList.clear();
        anotherlist.clear();

        for (int i = 0; i < jsonArray.length(); i++){
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                // Constructor order maps month1/value1 to the tm fields, month2/value2 to lm and
                // month3/value3 to lm2.
                newList.add(new Items_POS_Re_Categ1(
                        obj.getString("categId"),
                        obj.getString("categName"),
                        obj.getString("month1"),
                        obj.getString("value1"),
                        obj.getString("month2"),
                        obj.getString("value2"),
                        obj.getString("month3"),
                        obj.getString("value3")

                ));
                anotherlist.add(new Items_POS_Re_Categ1(
                        obj.getString("categId"),
                        obj.getString("categName"),
                        obj.getString("month1"),
                        obj.getString("value1"),
                        obj.getString("month2"),
                        obj.getString("value2"),
                        obj.getString("month3"),
                        obj.getString("value3")

                ));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a fresh adapter over the current newList for each successful response and sets it on
     * the list view; any failure is printed.
     */
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ((ListView) mainview.findViewById(R.id.mis_lv)).setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One category row: id, name and three month label/amount pairs, all kept as the strings the
     * server sent.
     */
    class Items_POS_Re_Categ1{
        private String CategId, CategName, tmName ,tmValue, lmName, lmValue, lm2Name,lm2Value;
        Items_POS_Re_Categ1(String CategId, String CategName, String tmName ,String tmValue, String lmName, String lmValue, String lm2Name,String lm2Value){
            this.CategId = CategId;
            this.CategName = CategName;

            this.tmName = tmName;
            this.tmValue = tmValue;

            this.lmName = lmName;
            this.lmValue = lmValue;

            this.lm2Name = lm2Name;
            this.lm2Value = lm2Value;
        }

        public String getCategId() {
            return CategId;
        }

        public String getCategName() {
            return CategName;
        }

        public String getTmName() {
            return tmName;
        }

        public String getTmValue() {
            return tmValue;
        }

        public String getLmName() {
            return lmName;
        }

        public String getLmValue() {
            return lmValue;
        }

        public String getLm2Name() {
            return lm2Name;
        }

        public String getLm2Value() {
            return lm2Value;
        }
    }

    /**
     * Shows the loading panel, then posts the branch request. Both listeners hide the panel again,
     * though the success listener does so only while the fragment is still attached.
     */
    private void makeRequest(){
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        String URL = MainActivity.serverURL+"v3/posReportCateg1.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has detached; returning here avoids
                // touching views or making a Toast without a context.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // Only the exact text "[]" counts as empty here; every other body goes to parsing.
                if(response.equals("[]")){
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();

                    // Clearing both lists and removing the adapter empties the list view and
                    // leaves the filter with nothing to search.
                    newList.clear();
                    anotherlist.clear();

                    ((ListView)mainview.findViewById(R.id.mis_lv)).setAdapter(null);
                    return;
                }


                try {
                    // A body that is not a JSON array throws and is printed, and the list keeps
                    // whatever it showed before.
                    jsonArray = new JSONArray(response);
                    createList();
                    insertintoList();
                    onitemclick();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                Log.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                // The branch id set by the menu's dialog, or "0" if the menu reset it without a
                // new pick.
                params.put("branchId",  Fragment_POSReports.posCatBranchId);


                return params;
            }
        };
        // 5000 ms timeout and no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);

    }

    /**
     * Displays newList rows and supplies the name search filter, which is created lazily and then
     * reused.
     */
    private class MyListAdapter extends ArrayAdapter<Items_POS_Re_Categ1> {
        private searchFilter filter;

        public MyListAdapter(){
            super(getActivity(), R.layout.items_pos_report_categ1, newList);
        }

        @Override
        public Filter getFilter() {
            if (filter == null){
                filter = new searchFilter();
            }
            return filter;
        }
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View view = convertView;
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.items_pos_report_categ1, parent, false);
            }try {

                // Reads newList rather than getItem, so rows follow whatever list publishResults
                // last assigned.
                Items_POS_Re_Categ1 item = newList.get(position);

                ((TextView)view.findViewById(R.id.pos_re_categ1_name)).setText(item.getCategName());

                ((TextView)view.findViewById(R.id.pos_re_l2m_name)).setText(item.getLm2Name());
                    ((TextView)view.findViewById(R.id.pos_re_l2m_amt)).setText(item.getLm2Value());

                ((TextView)view.findViewById(R.id.pos_re_lm_name)).setText(item.getLmName());
                    ((TextView)view.findViewById(R.id.pos_re_lm_amt)).setText(item.getLmValue());

                ((TextView)view.findViewById(R.id.pos_re_tm_name)).setText(item.getTmName());
                    ((TextView)view.findViewById(R.id.pos_re_tm_amt)).setText(item.getTmValue());

            }catch (Exception e){
                e.printStackTrace();
            }

            return view;
        }

        /**
         * Filters from anotherlist, so each search starts from the full data rather than from the
         * previous result.
         */
        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Matching is a case-insensitive substring test: typing "BEV" becomes "bev" and
                // matches a name "Beverages", lowercased to "beverages".
                CharSequence filterString = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();

                // An empty query returns anotherlist itself, restoring every category.
                if (filterString.toString().length() > 0) {
                    final ArrayList<Items_POS_Re_Categ1> matchValues = new ArrayList<>();

                    for (Items_POS_Re_Categ1 item : anotherlist) {
                        if (item.getCategName().toLowerCase().contains(filterString)) {
                            matchValues.add(item);
                        }
                    }
                    results.count = matchValues.size();
                    results.values = matchValues;
                }
                else {
                    synchronized (this) {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Points newList at the result list, then clears and refills the adapter with the
                // same items so that its count and newList agree for getView and item clicks.
                newList = (ArrayList<Items_POS_Re_Categ1>) results.values;

                notifyDataSetChanged();
                clear();

                // After the refill, notifyDataSetInvalidated makes the list view redraw from the
                // new contents.
                for(int i = 0, l = newList.size(); i < l; i++)
                {
                    add(newList.get(i));
                }
                notifyDataSetInvalidated();
            }
        }
    }
}
