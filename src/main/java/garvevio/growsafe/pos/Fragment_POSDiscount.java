/*
 * Lists the POS discounts for the current session's database and opens the detail screen to add or
 * edit one. Every onResume reloads the list through makeRequest, whose JSON reply flows through
 * createList into newList and through insertintoList into MyListAdapter; onitemclick then wires
 * row taps. The chosen discount reaches Fragment_POSDiscount_Details through the static posDisId,
 * posDisName and posDisPercent fields, where posDisId "0" means a new discount.
 */
package garvevio.growsafe.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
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

public class Fragment_POSDiscount extends BaseFragment {
    View mainview;
    SharedPreferences shared;
    /**
     * Created fresh in onResume, so it is null until the first resume; the adapter and the click
     * listener both read it by position.
     */
    private List<Items_possetDiscount> newList;
    ArrayAdapter<Items_possetDiscount> adapter;
    /**
     * Set on a row tap; the add button resets only posDisId to "0", so name and percent keep the
     * last tapped values.
     */
    public static String posDisName;
    public static String posDisPercent;
    public static String posDisId;

    public static Fragment_POSDiscount newInstance(int i) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", i);
        Fragment_POSDiscount fragment = new Fragment_POSDiscount();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_posdiscounts, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        // Starts as "0" so no discount is selected before any tap.
        posDisId = "0";
        RelativeLayout button = mainview.findViewById(R.id.posset_catgories_add);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset right before pushing so the detail screen opens for a new discount even
                // after an earlier row tap.
                Fragment_POSDiscount.posDisId="0";
                mFragmentNavigation.pushFragment(Fragment_POSDiscount_Details.newInstance(mInt+1));
            }
        });
        return mainview;
    }

    public JSONArray jsonArray;
    /**
     * Looks up newList at tap time, so a tap maps to the list last bound by insertintoList; it is
     * registered again after every non-empty load.
     */
    private void onitemclick() {
        ListView listView = mainview.findViewById(R.id.categList);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked, final int position, long id) {
                Items_possetDiscount selectedItem = newList.get(position);
                Fragment_POSDiscount.posDisId = selectedItem.getId();
                Fragment_POSDiscount.posDisName = selectedItem.getName();
                Fragment_POSDiscount.posDisPercent = selectedItem.getPercent();
                mFragmentNavigation.pushFragment(Fragment_POSDiscount_Details.newInstance(mInt+1));
            }
        });
    }
    @Override
    public void onResume(){
        super.onResume();
        // Building the list on every resume means that coming back from the detail screen fetches
        // the discounts from the server again.
        newList = new ArrayList<>();
        newList.clear();
        posDisId = "0";
        makeRequest();
    }

    //create our list
    public void createList(){
        // Each object needs name, id and percent; one missing any of them is skipped and the rest
        // still load.
        newList.clear();
        for(int i = 0; i<jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                newList.add(new Items_possetDiscount(object.getString("name"),object.getString("id"),object.getString("percent")) );
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    //we create our ListView or custom row adapter
    private void insertintoList(){
        try{
            adapter = new MyListAdapter();
            ListView listView = mainview.findViewById(R.id.categList);
            listView.setAdapter(adapter);
        }catch(Exception e){e.printStackTrace();}
    }

    //Here we construct our adapter
    private class MyListAdapter extends ArrayAdapter<Items_possetDiscount> {
        MyListAdapter() {
            super(Fragment_POSDiscount.this.getActivity(), R.layout.fragment_poscategories_items, newList);
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if(itemView==null)
                itemView = getLayoutInflater().inflate(R.layout.fragment_poscategories_items, parent, false);
            try{
                Items_possetDiscount currentitem = newList.get(position);
                TextView name =  itemView.findViewById(R.id.pos_cat_head);
                // The label is the name followed by the percent, so name "Staff" and percent "10"
                // give "Staff 10%".
                name.setText(currentitem.getName()+" "+currentitem.getPercent()+"%");

            }catch(Exception e){e.printStackTrace();}
            return itemView;
        }
    }
    private void makeRequest(){
        // The list is hidden while loading and shown again only once a non-empty reply arrives.
        mainview.findViewById(R.id.categList).setVisibility(View.GONE);
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String URL =  MainActivity.serverURL +"v3/posDiscounts.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("devlog",response);
                try{
                    mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

                    // An empty array clears the data, detaches the adapter and hides the list, so
                    // no old rows stay tappable.
                    if(response.equals("[]")){
                        Toast.makeText(getContext(),"No matching data found.",Toast.LENGTH_SHORT).show();
                        newList.clear();
                        ListView listView = mainview.findViewById(R.id.categList);
                        listView.setAdapter(null);
                        listView.setVisibility(View.GONE);
                    }else {
                        mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                        try {
                            mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                            newList.clear();
                            // A reply that is not a JSON array throws here and is only printed.
                            jsonArray = new JSONArray(response);
                            createList();
                            insertintoList();
                            onitemclick();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }catch(Exception e){e.printStackTrace();}
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the loader is hidden; the list stays hidden until the next resume
                // reloads it.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }){
            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                return params;
            }
        };
        // 5000 ms timeout with no retries, so any failure goes directly to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
