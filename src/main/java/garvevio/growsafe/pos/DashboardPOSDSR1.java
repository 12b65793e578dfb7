/*
 * Shows a branch picker. On its first view it POSTs the session's database and id to the branch
 * report endpoint, parses the JSON array reply into Branches_Items and lists them by name. Tapping
 * a row writes that branch's id and name into the static branchId and branchName fields and pushes
 * DashboardPOSDSR2, which reads those statics. The inflated view and the branches list stay on the
 * fragment, so going back to this screen reuses them without a new request.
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
import android.widget.TextView;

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

public class DashboardPOSDSR1 extends BaseFragment {

    /**
     * Puts instance into the arguments bundle under the key this package's screens share; callers
     * pass mInt+1 when pushing the next screen.
     */
    public static DashboardPOSDSR1 newInstance(int instance) {
        
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        DashboardPOSDSR1 fragment = new DashboardPOSDSR1();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static so the next screen can read the chosen branch without arguments; they keep the last
     * tapped values until another row is tapped.
     */
    public static String branchId, branchName;
    public JSONArray jsonArray;
    SharedPreferences session;
    View mainview;
    Boolean doReload;
    ArrayAdapter<Branches_Items> adapter;

    private List<Branches_Items> branches = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only when the fragment object is created, so a view built again on back navigation
        // does not fetch again.
        doReload = true;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Keeps the first inflated view, so later calls return the same view with its list already
        // filled.
        if(mainview == null){
            mainview = inflater.inflate(R.layout.fragment__dash_pos_re_1, container, false);
        }

        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        TextView headers = mainview.findViewById(R.id.headers);
        headers.setText("Select Branch");

        if(doReload) {
            makeRequest();
            doReload = false;
        }

        return mainview;
    }

    public void createList(){
        branches.clear();
        // Each element must have branchId and branchName strings; an element missing either is
        // logged and skipped, so row positions follow only the kept entries.
        for(int i = 0 ; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                Branches_Items b = new Branches_Items(obj.getString("branchId") , obj.getString("branchName"));
                branches.add(b);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try{
            // The adapter is backed by branches itself, so the position passed to the click
            // listener indexes the same list.
            adapter = new ListAdapter();
            final ListView lv = mainview.findViewById(R.id.mis_lv);
            lv.setAdapter(adapter);
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Set before the push because DashboardPOSDSR2 shows branchName in its header
                    // and sends branchId in its request.
                    branchId = branches.get(position).getBranchId();
                    branchName =  branches.get(position).getBranchName();
                    mFragmentNavigation.pushFragment( DashboardPOSDSR2.newInstance(mInt+1) );
                }
            });

        }catch (Exception e){}
    }

    void makeRequest(){
        String serverurl = MainActivity.serverURL + "v3/posReportBranches.php";
        RequestQueue MyRequestQueue = MainActivity.requestQueue(getContext());
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, serverurl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden on both success and error, so the spinner does not stay up after the
                // single attempt.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                try {
                    jsonArray = new JSONArray(response);
                    createList();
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
        }) {
            protected Map<String, String> getParams(){
                SharedPreferences session = getActivity().getSharedPreferences("session", Context.MODE_PRIVATE);
                Map<String,String> params = new HashMap<String, String>();
                // Missing session values fall back to an empty database and an id of "0".
                params.put("database",session.getString("Database", ""));
                params.put("id",session.getString("Id", "0"));
                return params;
            }
        };
        // 5000 ms timeout with zero retries: one attempt, then the error listener runs.
        MyStringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MyRequestQueue.add(MyStringRequest);

    }


    private class ListAdapter extends ArrayAdapter<Branches_Items> {

        ListAdapter() {
            super(getActivity(), R.layout.items_posbranches_dash, branches);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if(view == null)
                view = getLayoutInflater().inflate(R.layout.items_posbranches_dash, parent, false);
            Branches_Items branch = branches.get(position);
            TextView posbranchname = view.findViewById(R.id.posbranchname);
            posbranchname.setText(branch.getBranchName());
            // A branch id of "-1" gets the green panel; every other id gets the blue one.
            if(branch.getBranchId().equals("-1")){
                view.findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.greenpanel_gradient);
            }else{
                view.findViewById(R.id.mainLayout).setBackgroundResource(R.drawable.bluepanel_gradient);
            }
            return view;
        }

    }

}
