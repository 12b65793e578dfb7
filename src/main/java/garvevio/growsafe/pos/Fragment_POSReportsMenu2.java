/*
 * Shows a searchable list of the menu items in the category picked on Fragment_POSReportsMenu1 and
 * opens Fragment_POSReportsMenu3 for the tapped item. The header text and the request both read
 * that screen's static posMenuCatName and posMenuCatId, so those must be set before this fragment
 * is pushed. onCreateView inflates once and, on the first creation, calls makeRequest, whose
 * response handler parses the array and runs createList, insertintoList and onitemclick in that
 * order. newList holds the rows on screen and anotherlist the unfiltered copy the search filter
 * reads. The tapped item's name and id are written back into Fragment_POSReportsMenu1's statics
 * for the next screen.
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

public class Fragment_POSReportsMenu2 extends BaseFragment {
    //list
    ArrayAdapter<Items_possetMenu> adapter;
    /**
     * Rows currently on screen; the filter swaps in its result list, and getView and the click
     * handler index into it.
     */
    private List<Items_possetMenu> newList;
    /**
     * Unfiltered master copy of the parsed items that every search starts from.
     */
    private List<Items_possetMenu> anotherlist;
    public JSONArray jsonArray;
    Boolean doReload;


    View mainview;
    SharedPreferences shared;


    public static Fragment_POSReportsMenu2 newInstance(int instance)
    {

        Fragment_POSReportsMenu2 fragment = new Fragment_POSReportsMenu2();
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only here and cleared after the first request, so a fragment instance loads its
        // items once.
        doReload=true;

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Returning the cached view keeps the loaded items and search text on back navigation and
        // avoids adding a second TextWatcher.
        if (mainview != null) return mainview;
        mainview = inflater.inflate(R.layout.fragment_pos_re_menu2, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView header=mainview.findViewById(R.id.headers);
        // The category name is read once, when this view is first built; the cached view keeps the
        // header it had then.
        header.setText("Items in " + Fragment_POSReportsMenu1.posMenuCatName);
        EditText filterText=mainview.findViewById(R.id.lv_search);
        filterText.addTextChangedListener( new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            { try{ adapter.getFilter().filter(s.toString());}catch (Exception ex){ex.printStackTrace();} }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void afterTextChanged(Editable s) {} });

        // The lists must exist before the response handler and filter use them, so they are
        // created just ahead of the request.
        if(doReload)
        {
            newList=new ArrayList<>();
            anotherlist=new ArrayList<>();
            makeRequest();
            doReload=false;
        }
        return mainview;
    }

    //on item click
    private void onitemclick()
    {
        ListView listView = mainview.findViewById(R.id.categList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {


                // position indexes newList, so after a search it refers to the filtered row the
                // user tapped.
                Items_possetMenu t=newList.get(position);
                // Stored in Fragment_POSReportsMenu1's statics rather than here, and set before
                // the push so the next screen can read them.
                Fragment_POSReportsMenu1.posMenuName=t.getName();
                Fragment_POSReportsMenu1.posMenuId=t.getId();
                // The next screen gets mInt + 1 as its instance number.
                mFragmentNavigation.pushFragment(Fragment_POSReportsMenu3.newInstance(mInt + 1));


            }

        });
    }

    @Override
    public void onResume() {
        // Unlike the category screen, nothing is reset on resume, so the selection written by the
        // last tap stays in place.
        super.onResume();
    }

    //Create the list
    public void createList() {
        anotherlist.clear();
        newList.clear();
        // getString throws if any of the ten keys is missing, and that whole entry is skipped from
        // both lists; e.g. an item lacking "k5" never appears, while its neighbours still do.
        for (int i = 0; i < jsonArray.length(); i++)
        {
            try
            {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                // All ten values are kept as received strings; price and vat are not parsed into
                // numbers here.
                newList.add(new Items_possetMenu(jsonObject.getString("name"),jsonObject.getString("id"),
                        jsonObject.getString("price"),jsonObject.getString("vat"),
                        jsonObject.getString("openprice"),jsonObject.getString("k1"),
                        jsonObject.getString("k2"),jsonObject.getString("k3"),
                        jsonObject.getString("k4"),jsonObject.getString("k5")));
                // An equal but separate object goes into the master list, so filtering never
                // touches the displayed list's items.
                anotherlist.add(new Items_possetMenu(jsonObject.getString("name"),jsonObject.getString("id"),
                        jsonObject.getString("price"),jsonObject.getString("vat"),
                        jsonObject.getString("openprice"),jsonObject.getString("k1"),
                        jsonObject.getString("k2"),jsonObject.getString("k3"),
                        jsonObject.getString("k4"),jsonObject.getString("k5")));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }
    //inserts the items into the list
    private void insertintoList()
    {
        try
        {
            // A fresh adapter is built per load and bound to the newList object current at that
            // time.
            adapter = new MyListAdapter();
            ListView categlist = mainview.findViewById(R.id.categList);
            categlist.setAdapter(adapter);

        }
        catch(Exception ex)
        { ex.printStackTrace(); }

    }
    private void makeRequest()
    {
        // The list stays hidden under the loading panel until a response; the error listener only
        // hides the panel, so the list stays hidden after a failed request.
        mainview.findViewById(R.id.categList).setVisibility(View.GONE);
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        String url=MainActivity.serverURL+"v3/posMenuItems.php";
        RequestQueue queue = MainActivity.requestQueue(this.getContext());

        StringRequest sr = new StringRequest(Request.Method.POST,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try
                {
                    mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    // Only the exact body "[]" is treated as no items; other bodies are parsed,
                    // and a parse failure is only logged.
                    if(response.equals("[]"))
                    {
                        Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                        newList.clear();
                        ListView list = mainview.findViewById(R.id.categList);
                        list.setAdapter(null);
                        list.setVisibility(View.GONE);

                    }
                    else
                    {
                        mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                        try
                        {
                            mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                            newList.clear();
                            jsonArray=new JSONArray(response);
                            createList();
                            insertintoList();
                            onitemclick();

                        }
                        catch (JSONException e)
                        { e.printStackTrace();    }
                    }
                }
                catch (Exception ex)
                { ex.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                // Both values come from the "session" preferences and become an empty string when
                // the key is absent.
                MyData.put("database", shared.getString("Database", ""));
                MyData.put("id", shared.getString("Id", ""));
                // Sends the category tapped on the previous screen; it is "0" when no category has
                // been tapped since that screen was last created or resumed.
                MyData.put("CatId",Fragment_POSReportsMenu1.posMenuCatId);
                return MyData;
            }
        };
        int socketTimeout = 5000;
        // A 5000 ms timeout with zero retries gives one attempt; the backoff multiplier is unused
        // without retries.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        sr.setRetryPolicy(policy);
        queue.add(sr);

    }

    private class MyListAdapter extends ArrayAdapter<Items_possetMenu> {
        private searchFilter filter;

        MyListAdapter() {
            // Reuses the category row layout, which has room only for the item name.
            super(getActivity(), R.layout.items_pos_re_menu1, newList);
        }

        @Override
        public Filter getFilter()
        {  if(filter==null){ filter=new searchFilter();} return filter; }

        @NonNull
        @Override
        public View getView(int position, View itemView, @NonNull ViewGroup parent) {
            // Recycled row views are reused; a row is inflated only when none is passed in.
            if (itemView == null)
                itemView = getLayoutInflater().inflate(R.layout.items_pos_re_menu1, parent, false);
            try
            {
                //getting the current item
                Items_possetMenu curr = newList.get(position);
                //showing its name
                TextView tv=itemView.findViewById(R.id.pos_cat_head);
                tv.setText(curr.getName());
            }
            catch (Exception e)
            { e.printStackTrace(); }
            return itemView;
        }

        //A filter used to search the items in the list
        private class searchFilter extends Filter
        {
            @Override
            protected FilterResults performFiltering(CharSequence constraint)
            {
                // Query and names are both lowercased, so matching is case-insensitive: "cola"
                // matches "Diet Cola". Filter calls this on a worker thread.
                constraint=constraint.toString().toLowerCase();
                FilterResults results = new FilterResults();
                if(constraint.toString().length()>0)//If the search text is not empty
                {
                    final ArrayList<Items_possetMenu> list = new ArrayList<>();
                    int count = anotherlist.size();
                    for (int i = 0; i < count; i++)
                    {   //Searches contains the input
                        Items_possetMenu item = anotherlist.get(i);
                        if (item.getName().toLowerCase().contains(constraint))
                        { list.add(item);  }
                    }
                    results.count = list.size();
                    results.values = list;
                }
                else //If the search text is empty
                {
                    synchronized(this)
                    {
                        // An empty search returns the master list object itself, not a copy.
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results)
            {
                // Runs on the UI thread: newList is pointed at the result so clicks and getView
                // follow it, then the adapter's own backing list is cleared and refilled with
                // those rows before the view is told to redraw.
                newList=(ArrayList<Items_possetMenu>)results.values;
                notifyDataSetChanged();
                clear();
                int count=newList.size();
                for(int i=0;i<count;i++)
                {   add(newList.get(i)); }
                notifyDataSetInvalidated();
            }
        }
    }
}
