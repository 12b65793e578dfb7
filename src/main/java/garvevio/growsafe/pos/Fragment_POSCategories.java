/*
 * Lists POS categories and opens a details screen for adding or editing one. Every onResume starts
 * a fresh list and POSTs the session's database and id to the categories endpoint, so coming back
 * from the details screen reloads the list. The reply is a JSON array of objects with name and id.
 * It is turned into Items_possetCat rows, bound through MyListAdapter, and then the click handler
 * is set. The chosen category reaches Fragment_POSCategories_Details through the static posCatId
 * and posCatName fields, and the add button sets posCatId to "0".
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

public class Fragment_POSCategories extends BaseFragment {

    public static Fragment_POSCategories newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSCategories fragment = new Fragment_POSCategories();
        fragment.setArguments(args);
        return fragment;
    }

    View mainview;
    SharedPreferences shared;
    /**
     * Static so the details screen can read the selection; posCatId is "0" after the add button, a
     * view build or a resume, and holds a real id only after a row tap.
     */
    public static String posCatId,posCatName;
    ArrayAdapter<Items_possetCat> adapter;

    private List<Items_possetCat> newList;
    public JSONArray jsonArray;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated again on every call, so the list appears only once the request from onResume
        // returns.
        mainview = inflater.inflate(R.layout.fragment_poscategories, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        posCatId = "0";
        RelativeLayout posset_add = mainview.findViewById(R.id.posset_catgories_add);
        posset_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset just before the push so an id from an earlier row tap is not carried into
                // the add flow.
                posCatId = "0";
                mFragmentNavigation.pushFragment( Fragment_POSCategories_Details.newInstance(mInt+1) );
            }
        });

        return mainview;
    }

    private void onitemclick(){
        final ListView lv = mainview.findViewById(R.id.categList);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index newList, the same list the adapter wraps, so the tapped row and
                // the stored id match.
                Items_possetCat selectedItem = newList.get(position);
                posCatId = selectedItem.getId();
                posCatName = selectedItem.getName();
                mFragmentNavigation.pushFragment(Fragment_POSCategories_Details.newInstance(mInt+1));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new list object on every resume, including the return from the details screen; the
        // adapter built after the reply wraps this new object.
        newList = new ArrayList<>();
        newList.clear();
        // Clears any id left over from the last row tap.
        posCatId = "0";
        makeRequest();
    }

    public void createList(){
        newList.clear();
        // Each element needs name and id; an element missing either is logged and skipped.
        for(int i = 0 ; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                Items_possetCat b = new Items_possetCat(obj.getString("name"),obj.getString("id"));
                newList.add(b);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList(){
        try {
            adapter = new MyListAdapter();
            ListView lv = mainview.findViewById(R.id.categList);
            lv.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void makeRequest(){
        // The list stays hidden while loading and is shown again only for a non-empty reply.
        mainview.findViewById(R.id.categList).setVisibility(View.GONE);
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String serverurl = MainActivity.serverURL + "v3/posCategories.php";
        RequestQueue MyRequestQueue = MainActivity.requestQueue(getContext());
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                    // Only a body exactly equal to [] counts as empty. No whitespace is trimmed
                    // here, so any other text goes to the JSON parser.
                    if(response.equals("[]")){
                        Toast.makeText(getContext(),"No matching data found.", Toast.LENGTH_SHORT).show();
                        newList.clear();
                        ListView lv = mainview.findViewById(R.id.categList);
                        lv.setAdapter(null);
                        lv.setVisibility(View.GONE);
                    }else {
                        mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);

                        try {
                            mainview.findViewById(R.id.categList).setVisibility(View.VISIBLE);
                            newList.clear();

                            jsonArray = new JSONArray(response);
                            createList();
                            insertintoList();
                            onitemclick();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Exception e){
                    // Logs any other exception raised while updating the views, so it does not
                    // leave the listener.
                    e.printStackTrace();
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
                params.put("database",shared.getString("Database", ""));
                // A missing id falls back to an empty string here, not the "0" the dashboard
                // screens send.
                params.put("id",shared.getString("Id", ""));
                return params;
            }
        };
        // 5000 ms timeout with zero retries: one attempt, then the error listener runs.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);
    }

    private class MyListAdapter extends ArrayAdapter<Items_possetCat> {

        MyListAdapter() {
            super(getActivity(), R.layout.fragment_poscategories_items , newList);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if(view == null)
                view = getLayoutInflater().inflate(R.layout.fragment_poscategories_items, parent, false);
            try{
                // Reads from newList directly; each row shows only the category name.
                Items_possetCat curItem = newList.get(position);
                TextView name = view.findViewById(R.id.pos_cat_head);
                name.setText(curItem.getName());
            }catch (Exception e){
                e.printStackTrace();
            }
            return view;
        }

    }
}
