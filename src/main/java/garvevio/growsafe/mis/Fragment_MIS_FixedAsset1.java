/*
 * Lists the fixed-asset groups returned by the server, with a search box that filters by asset
 * name, and opens Fragment_MIS_FixedAsset2 when a row is tapped. onCreateView inflates the layout
 * once and attaches the search listener. onViewCreated loads the "session" preferences and, on the
 * first pass only, calls makeRequest. A parseable, non-empty response flows through createList,
 * insertintoList and onitemclick, in that order. Tapping a row stores its account ids and name in
 * the static fields accountIds and head, which the next fragment reads for its request and its
 * header.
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

public class Fragment_MIS_FixedAsset1 extends BaseFragment
{
    /**
     * Cached root view. onCreateView returns it unchanged after the first inflation, so the loaded
     * list and search box survive when the fragment's view is recreated.
     */
    View mainview;
    SharedPreferences session;
    /**
     * Stays null until the first parseable, non-empty response builds it.
     */
    ArrayAdapter<Items_mis_np> adapter;
    /**
     * newList holds the rows the list shows, and the click handler indexes into it. anotherlist
     * keeps the full unfiltered set that the search filter reads.
     */
    private List<Items_mis_np> newList = new ArrayList<>();
    private List<Items_mis_np> anotherlist = new ArrayList<>();
    /**
     * Set true in onCreate and cleared after the first request, so recreating the view without
     * recreating the fragment does not fetch again.
     */
    Boolean doReload;
    public JSONArray jsonArray;
    /**
     * Static so that Fragment_MIS_FixedAsset2 can read the tapped row's values after it is pushed.
     */
    public static String accountIds,head;

    /**
     * Stores the instance number in the arguments bundle; the click handler pushes the next
     * fragment with mInt + 1.
     */
    public static Fragment_MIS_FixedAsset1 newInstance(int instanceNumber)
    {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instanceNumber);
        Fragment_MIS_FixedAsset1 fragment = new Fragment_MIS_FixedAsset1();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        doReload = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Returning the cached view skips the reset of accountIds and a second registration of the
        // search listener.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_mis_groups_first, container, false);

        EditText inputSearch = mainview.findViewById(R.id.lv_search);
        accountIds = "";

        inputSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                try {
                    // Until a response has built the adapter this throws a NullPointerException,
                    // which is caught and logged, so typing before the data loads does nothing.
                    adapter.getFilter().filter(cs.toString());
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                                          int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        return mainview;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view,savedInstanceState);
        // Loaded before makeRequest because getParams reads the database and id from it.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView header = mainview.findViewById(R.id.headers);
        header.setText("Fixed Assets");
        if(doReload)
        {
            makeRequest();
            doReload = false;
        }
    }

    private void onitemclick()
    {
        // Re-registered after each successful response; any listener set earlier on the same
        // ListView is replaced.
        ListView listview = mainview.findViewById(R.id.mis_lv);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes newList, which publishResults replaces with the filtered
                // rows, so it matches what is shown.
                Items_mis_np selectedItem = newList.get(i);
                accountIds = selectedItem.getAccountIds();
                head = selectedItem.getAssetName();

                if (mFragmentNavigation != null) {
                    mFragmentNavigation.pushFragment(Fragment_MIS_FixedAsset2.newInstance(mInt + 1));
                }
            }
        });
    }

    /**
     * Builds two separate lists with equal contents from the parsed array, so filtering can
     * replace newList while anotherlist keeps every row. If any of the five keys is missing from a
     * row, getString throws and the row is skipped in both lists.
     */
    public void createList()
    {
        newList.clear();
        anotherlist.clear();
        for(int i=0;i<jsonArray.length();i++)
        {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_mis_np(jsonObject.getString("AssetName"), jsonObject.getString("AssetValue"), jsonObject.getString("DepriValue"), jsonObject.getString("Net"), jsonObject.getString("AccountIds")));
                anotherlist.add(new Items_mis_np(jsonObject.getString("AssetName"), jsonObject.getString("AssetValue"), jsonObject.getString("DepriValue"), jsonObject.getString("Net"), jsonObject.getString("AccountIds")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes a new adapter over the current newList object on each call and attaches it; errors are
     * only logged.
     */
    private void insertintoList()
    {
        try
        {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.mis_lv);
            list.setAdapter(adapter);
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * Posts the session database, the user id and Fragment_MIS_First.leftAccount, and shows the
     * loading panel until the response or error listener hides it.
     */
    private void makeRequest()
    {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3_1/acFixedAsset1.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String response) {
                // A detached fragment has no context, so the response is dropped before any view
                // or toast is touched.
                if (getContext() == null) return;
                Log.d("FixedAsset1",response);
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // An empty JSON array (for example "[]" or " [] " once trimmed) shows a toast and
                // detaches the adapter, leaving the list blank; the adapter field keeps its old
                // instance.
                if(response.trim().equals("[]")){
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                    newList.clear();
                    anotherlist.clear();
                    ((ListView)mainview.findViewById(R.id.mis_lv)).setAdapter(null);
                }
                else{
                    try {
                        // A body that is not a JSON array throws here; the error is only logged
                        // and the previously shown list stays as it was.
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        onitemclick();
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Failures only hide the panel and log; the user sees no message.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String>  params = new HashMap<>();
                // Missing preferences fall back to "" for the database and "0" for the id.
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                params.put("LeftAccount",Fragment_MIS_First.leftAccount);
                return params;
            }
        };
        // A 5000 ms timeout with 0 retries means one attempt, so a stalled request reaches the
        // error listener after about five seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    //<---------------------- Fragment : Fixed Assets Child --------------------->
    class Items_mis_np
    {
        /**
         * Holds the server's strings as received, including any thousands separators in the
         * amounts.
         */
        private String AssetName,AValue,DValue,Net,AccountIds;

        Items_mis_np(String name, String Avalue, String Dvalue,String net,String accountids)
        {
            this.AssetName = name;
            this.AValue = Avalue;
            this.DValue = Dvalue;
            this.Net = net;
            this.AccountIds = accountids;
        }
        public String getAccountIds(){return AccountIds;}
        public String getAssetName() {return AssetName;}
        public String getAValue() {return AValue;}
        public String getDValue() {return DValue;}
        public String getNet() {
            return Net;
        }
    }
    /**
     * Backed by the newList object that exists when it is constructed.
     */
    private class MyListAdapter extends ArrayAdapter<Items_mis_np>
    {
        private MyListAdapter()
        {
            super(getActivity(), R.layout.items_mis_fasset_first, newList);
        }

        /**
         * Creates the filter lazily and then reuses the same instance.
         */
        @Override
        public Filter getFilter() {
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        private searchFilter filter;

        private class searchFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Lower-casing both sides makes the match case-insensitive; for example "LAN"
                // becomes "lan" and matches "Land".
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                // A non-empty constraint keeps the rows whose asset name contains it; an empty one
                // returns anotherlist itself with its full size.
                if (constraint.toString().length() > 0)
                {
                    ArrayList<Items_mis_np> filt = new ArrayList<>();
                    Items_mis_np checked;
                    int listSize = anotherlist.size();
                    for(int i = 0; i < listSize; i ++)
                    {
                        checked = anotherlist.get(i);
                        if (checked.getAssetName().toLowerCase().contains(constraint))
                        {
                            filt.add(checked);
                        }
                    }

                    result.count = filt.size();
                    result.values = filt;
                }
                else
                {
                    synchronized(this)
                    {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }

                return result;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Points newList at the result list, so getView and the click handler now read the
                // filtered rows, and then refills the adapter's own list with clear and add.
                newList = (ArrayList<Items_mis_np>) results.values;
                MyListAdapter.this.notifyDataSetChanged();
                MyListAdapter.this.clear();
                int listSize = newList.size();
                for(int i = 0; i < listSize; i++)
                {
                    MyListAdapter.this.add(newList.get(i));
                }
                MyListAdapter.this.notifyDataSetInvalidated();
            }
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent)
        {
            View currentView = convertView;
            if(currentView == null)
                currentView = getLayoutInflater().inflate(R.layout.items_mis_fasset_first, parent, false);
            try {
                // Reads from newList rather than from getItem.
                Items_mis_np currentItem = newList.get(position);
                ((TextView) currentView.findViewById(R.id.mis_assetName)).setText(currentItem.getAssetName());
                ((TextView) currentView.findViewById(R.id.mis_asset)).setText(currentItem.getAValue());
                ((TextView) currentView.findViewById(R.id.mis_depri)).setText(currentItem.getDValue());
                TextView net = currentView.findViewById(R.id.mis_net);
                net.setText(currentItem.getNet());
                // Commas are stripped before parsing, so "-1,250.00" becomes -1250.0 and gets
                // "#ffa500", while "3,400" gets "#81db81". A non-numeric value throws, the
                // exception is logged, and the text colour stays whatever the recycled view last
                // had.
                if(Float.parseFloat(currentItem.getNet().replace(",","")) < 0)
                    net.setTextColor(Color.parseColor("#ffa500"));
                else
                    net.setTextColor(Color.parseColor("#81db81"));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            return currentView;
        }
    }
    //<---------------------- Fragment : Fixed Assets Child Ends --------------------->
}
