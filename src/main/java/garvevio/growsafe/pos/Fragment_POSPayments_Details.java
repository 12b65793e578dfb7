/*
 * Form to create or update one payment method and to switch its visibility on or off per branch.
 * It reads the static selection from Fragment_POSPayment: an id of "" or "0" means a new payment,
 * with blank fields, a Save button and update=0. Any other id prefills the fields, labels the
 * button Update and sends update=1. On creation, bringBranches loads the branch rows for that
 * payment id. Each row switch posts its new visibility through updateBranch, and a failure is
 * handed to Fragment_POSSettings.branchNotUpdated. savePayment posts name and prints and, if
 * Fragment_POSSettings.saved accepts the reply, shows success and pops back.
 */
package garvevio.growsafe.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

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
import garvevio.growsafe.listviewitems.Items_POS_Branches;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_POSPayments_Details extends BaseFragment {

    ArrayAdapter<Items_POS_Branches> adapter;
    /**
     * This list is shared with the adapter and, on a failed branch update, with branchNotUpdated.
     * It must stay the same object.
     */
    private List<Items_POS_Branches> newList = new ArrayList<>();
    public JSONArray jsonArray;
    SharedPreferences shared;
    View mainview;

    public static Fragment_POSPayments_Details newInstance(int instance) {
        Bundle bundle = new Bundle();
        bundle.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSPayments_Details f = new Fragment_POSPayments_Details();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_pospayments_details, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        // An empty id and "0" are both treated as a new payment, so nothing is prefilled.
        if (!(Fragment_POSPayment.posPayId.equals("") || Fragment_POSPayment.posPayId.equals("0"))) {
            ((EditText) mainview.findViewById(R.id.posEditName)).setText(Fragment_POSPayment.posPayName);
            ((EditText) mainview.findViewById(R.id.posEditPrints)).setText(Fragment_POSPayment.posPayPrints);
        }
        // Branches are requested even for a new payment, in which case PaymentId is sent as "0".
        bringBranches();
        Button saveCatButton = mainview.findViewById(R.id.savePosCatButton);
        if (!(Fragment_POSPayment.posPayId.equals("") || Fragment_POSPayment.posPayId.equals("0"))) {
            saveCatButton.setText("Update");
        }
        saveCatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editTextName = mainview.findViewById(R.id.posEditName);
                EditText editTextPrints = mainview.findViewById(R.id.posEditPrints);
                // Trimming is used only for this check; the untrimmed text is sent. For example, "
                // Cash " passes and is posted with its spaces. Prints is only checked for being
                // non-empty.
                if (editTextName.getText().toString().trim().length() > 0) {
                    if (editTextPrints.getText().toString().trim().length() > 0) {
                        savePayment(editTextName.getText().toString(), editTextPrints.getText().toString());
                    }
                    else {
                        MainActivity.showAlert(getActivity(), "Alert", "Prints cannot be empty", "OK");
                    }
                }
                else {
                    MainActivity.showAlert(getActivity(), "Alert", "User name cannot be empty", "OK");
                }
            }
        });
        return mainview;
    }

    private void bringBranches() {
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/posPaymentBranches.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                    // On an exact "[]" no adapter is set, so the branch list stays empty.
                    if (!response.equals("[]")) {
                        try {
                            jsonArray = new JSONArray(response);
                            createList();
                            insertintoList();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("PaymentId", Fragment_POSPayment.posPayId);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Each element needs "name", "id" and "visible". An element missing any key is skipped and the
     * others are kept.
     */
    public void createList() {
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                newList.add(new Items_POS_Branches(jsonObject.getString("name"), jsonObject.getString("id"),jsonObject.getString("visible")));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.branchesList);
            list.setAdapter(adapter);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a generic visibility change: table assignpayment, column visible, row TableId, set to
     * Vis. A successful reply is ignored.
     */
    private void updateBranch(final String Id, final String Vis){
        String url = MainActivity.serverURL + "v3/posUpdateBranches.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the fragment is detached when the error arrives, no views or activity are
                // touched.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
                // branchNotUpdated is given the shared list, the adapter, the row id and the value
                // that failed to save.
                Fragment_POSSettings.branchNotUpdated(getActivity(), newList, adapter, Id, Vis);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("TableId", Id);
                params.put("Visibility", Vis);
                params.put("TableName", "assignpayment");
                params.put("VisibleColumn", "visible");
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    private class MyListAdapter extends ArrayAdapter<Items_POS_Branches> {
        MyListAdapter() {
            super(getActivity(), R.layout.items_pos_branches, newList);
        }

        @NonNull
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView = convertView;
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_pos_branches, parent, false);
            }
            try {
                // The final row item is captured by the listener below, so each switch acts on the
                // item it was bound with.
                final Items_POS_Branches currentitem = newList.get(position);
                TextView listName = itemView.findViewById(R.id.ua_username);
                Switch mySwitch = itemView.findViewById(R.id.ua_switch);
                // A recycled row still carries the previous item's listener
                mySwitch.setOnCheckedChangeListener(null);
                // The state is set while no listener is attached, so binding or scrolling a row
                // sends no request.
                if (currentitem.getActive().equals("1")) {
                    mySwitch.setChecked(true);
                }
                else {
                    mySwitch.setChecked(false);
                }
                listName.setText(currentitem.getName());
                mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // A checked switch maps to "1" and an unchecked one to "0".
                        String visibility = b ? "1" : "0";
                        // A row with id "0" cannot be updated. The alert is shown and the switch
                        // is forced back off.
                        if (currentitem.getId().equals("0")){
                            MainActivity.showAlert(getActivity(), "Alert", "Payment is not yet saved, please save before changing branch visibility", "OK");
                            mySwitch.setChecked(false);
                        }
                        else {
                            // The item is updated before the request is sent, so a rebound row
                            // shows the new state. If the request fails, branchNotUpdated receives
                            // the same id and value.
                            currentitem.setActive(visibility);
                            updateBranch(currentitem.getId(), visibility);
                        }

                    }
                });
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    private void savePayment(final String Name, final String Prints){
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3/posPaymentsCreate.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // If the fragment is already detached when the reply arrives, we stop here.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                // If saved rejects the reply, the form stays open with the spinner hidden, so the
                // user can try again.
                if (!Fragment_POSSettings.saved(getActivity(), response)) return;
                MainActivity.showAlert(getActivity(), "Success", "Payment Updated", "Done");
                // Popping returns to the payment list only after a reply that saved accepted.
                mFragmentNavigation.popFragment();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the spinner is hidden. No alert is shown and the form
                // stays filled in.
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("Name", Name);
                params.put("Prints", Prints);
                // The payment id is sent as catId. It is "0" or "" for a new payment.
                params.put("catId", Fragment_POSPayment.posPayId);
                // The update flag follows the id. For example, id "7" sends update=1, while "0" or
                // "" sends update=0.
                if (Fragment_POSPayment.posPayId.equals("") || Fragment_POSPayment.posPayId.equals("0")) {
                    params.put("update", "0");
                }
                else {
                    params.put("update", "1");
                }
                return params;
            }
        };
        // Timeout is 5000 ms with no retries, so a save is never re-sent automatically.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

}
