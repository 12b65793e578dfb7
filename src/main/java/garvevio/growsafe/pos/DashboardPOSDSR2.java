/*
 * Lists per-category sales rows for the branch chosen on DashboardPOSDSR1, with a search box that
 * narrows the rows by description. On its first view it POSTs the session values plus
 * DashboardPOSDSR1.branchId, then parses the reply into Items_POS_Re_Categ1 rows. The rows are
 * held twice: newList for display and anotherlist as the unfiltered source for searching. It then
 * binds the adapter and the row click handler in that order, because the adapter needs the filled
 * list and the listener indexes newList. Tapping a row copies its date and description, with the
 * branch id and name, into static fields of Fragment_POSReports and pushes
 * Fragment_POSReportsDSR3.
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

public class DashboardPOSDSR2 extends BaseFragment {

    public static DashboardPOSDSR2 newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        DashboardPOSDSR2 fragment = new DashboardPOSDSR2();
        fragment.setArguments(args);
        return fragment;
    }

    public JSONArray jsonArray;
    SharedPreferences session;
    View mainview;
    /**
     * True only from onCreate until the first request is sent, so one fragment object fetches
     * once.
     */
    Boolean doReload;

    ArrayAdapter<Items_POS_Re_Categ1> adapter;
    private List<Items_POS_Re_Categ1> newList = new ArrayList<>();
    private List<Items_POS_Re_Categ1> anotherlist = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Returning early keeps the search listener and the request from being set up twice when
        // the view is asked for again after back navigation.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_pos_re_dsr2, container, false);

        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView headers = mainview.findViewById(R.id.headers);
        // The header shows the branch name that the previous screen stored statically.
        headers.setText(DashboardPOSDSR1.branchName);

        EditText lv_tag_search = mainview.findViewById(R.id.lv_search);
        lv_tag_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null until the first non-empty reply, so typing before then throws
                // here and is only logged.
                try {
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        if(doReload) {
            makeRequest();
            doReload = false;
        }

        return mainview;
    }

    private void onitemclick(){

        final ListView lv = mainview.findViewById(R.id.mis_lv);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from newList, which publishResults replaces with the filtered rows, so a
                // tap on a filtered list maps to the row on screen.
                Items_POS_Re_Categ1 posSales = newList.get(position);
                Fragment_POSReports.posCatDate = posSales.getDate();
                Fragment_POSReports.posCatCatName = posSales.getDesc();
                Fragment_POSReports.posCatBranchId = DashboardPOSDSR1.branchId;
                Fragment_POSReports.posCatBranchName = DashboardPOSDSR1.branchName;
                // Skips navigation when no navigation host is attached.
                if(mFragmentNavigation != null)
                    mFragmentNavigation.pushFragment( Fragment_POSReportsDSR3.newInstance(mInt+1));
            }
        });

    }

    public void createList(){
        newList.clear();
        anotherlist.clear();
        // Each element needs dates, tickets, Desc and values; an element missing any of them is
        // left out of both lists. anotherlist gets its own objects built from the same fields.
        for(int i = 0 ; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                Items_POS_Re_Categ1 b = new Items_POS_Re_Categ1(obj.getString("dates"),obj.getString("tickets"),obj.getString("Desc"),obj.getString("values"));
                newList.add(b);
                anotherlist.add(new Items_POS_Re_Categ1(obj.getString("dates"),obj.getString("tickets"),obj.getString("Desc"),obj.getString("values")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList(){
        try {
            adapter = new MyListAdapter();
            final ListView lv = mainview.findViewById(R.id.mis_lv);
            lv.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void makeRequest(){
        // Shown here and hidden again in both the success and error listeners.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String serverurl = MainActivity.serverURL + "v3_1/posReportDSRSecondPage_dash.php";
        RequestQueue MyRequestQueue = MainActivity.requestQueue(getContext());
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment has lost its context is dropped, because
                // the toast and views need that context.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // A body that is [] after trimming whitespace is the empty case: both lists are
                // cleared and the list's adapter removed, with no parsing.
                if(response.trim().equals("[]")){
                    Toast.makeText(getContext(),"No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ListView lv = mainview.findViewById(R.id.mis_lv);
                    lv.setAdapter(null);
                }else {
                    try {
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
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            protected Map<String, String> getParams(){
                Map<String,String> params = new HashMap<String, String>();
                params.put("database",session.getString("Database", ""));
                params.put("id",session.getString("Id", "0"));
                // Sends the branch chosen on the previous screen, which must already be set before
                // this request runs.
                params.put("brnachId",DashboardPOSDSR1.branchId);
                return params;
            }
        };
        // 5000 ms timeout with zero retries: one attempt, then the error listener runs.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }

    /**
     * Holds one reply row as four strings: dates becomes date, tickets becomes counts, Desc
     * becomes desc and values becomes amount. They are shown as text and never parsed as numbers.
     */
    class Items_POS_Re_Categ1{
        private  String date,counts,desc,amount;
        Items_POS_Re_Categ1(String _date,String _counts,String _desc,String _amount){
            this.date = _date;
            this.counts = _counts;
            this.desc = _desc;
            this.amount = _amount;
        }

        public String getDate() {
            return date;
        }

        public String getCounts() {
            return counts ;
        }

        public String getDesc() {
            return desc ;
        }

        public String getAmount() {
            return  amount;
        }
    }

    private class MyListAdapter extends ArrayAdapter<Items_POS_Re_Categ1> {
        /**
         * Created lazily in getFilter so the same filter object is reused on every keystroke.
         */
        private searchFilter filter;
        MyListAdapter() {
            super(getActivity(), R.layout.items_pos_report_dsr2, newList);
        }

        public Filter getFilter() {
            if (filter == null){
                filter = new searchFilter();
            }
            return filter;
        }
        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if(view == null)
                view = getLayoutInflater().inflate(R.layout.items_pos_report_dsr2, parent, false);
            try{
                // Reads from newList rather than from the adapter's own items, so rows follow
                // whichever list publishResults last assigned.
                Items_POS_Re_Categ1 curItem = newList.get(position);
                TextView name = view.findViewById(R.id.pos_re_name);
                name.setText(curItem.getDesc());

                TextView counts = view.findViewById(R.id.pos_re_count);
                counts.setText(curItem.getCounts());
                TextView amount = view.findViewById(R.id.pos_re_amt);
                amount.setText(curItem.getAmount());
            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }

        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Both sides are lowercased, so matching ignores case: typing Bev becomes bev,
                // which is contained in beverages, so a description of Beverages is kept.
                constraint = constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_POS_Re_Categ1> filterList = new ArrayList<>();
                    int range = anotherlist.size();
                    for(int i = 0 ; i < range ; i++){
                        String desc = anotherlist.get(i).getDesc().toLowerCase();
                        if (desc.contains(constraint)) {
                            filterList.add(anotherlist.get(i));
                        }
                    }

                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    // An empty query returns the whole anotherlist, which brings back every row.
                    synchronized (this) {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;

            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Swaps newList to the result list, then refills the adapter's own items from it
                // one by one and tells the list to redraw.
                newList = (ArrayList<Items_POS_Re_Categ1>) results.values;
                notifyDataSetChanged();
                MyListAdapter.this.clear();
                int count = newList.size();
                for (int i = 0; i < count; i++) {
                    MyListAdapter.this.add(newList.get(i));
                }
                notifyDataSetInvalidated();
            }
        }
    }

}
