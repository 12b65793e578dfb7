/*
 * Shows an editor for one POS user, driven by the static selection held in Fragment_POSUsers: when
 * its id is neither empty nor "0", the name, password and access spinner are prefilled and the
 * button reads Update. On creation it asks the server for the branches tied to that user, turns
 * the JSON array into Items_POS_Branches rows in newList, and binds them to a ListView through
 * MyListAdapter. Toggling a row's switch posts that branch row's new visibility, while pressing
 * the button validates the three fields and posts a create or update, popping the fragment on
 * success. Every request takes database and id from the "session" preferences and is sent once
 * with no retries.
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
import android.widget.Spinner;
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

public class Fragment_POSUsers_Details extends BaseFragment {
    View mainview;
    SharedPreferences shared;
    /**
     * Holds the last parsed branch response, which createList reads, so it must be set before
     * createList runs.
     */
    public JSONArray jsonArray;
    /**
     * Backs the adapter directly: createList clears and refills it in place and the switch
     * listener changes its items.
     */
    private List<Items_POS_Branches> newList = new ArrayList<>();
    ArrayAdapter<Items_POS_Branches> adapter;

    /**
     * The instance number is stored under a key in the arguments, but nothing in this class reads
     * it back.
     */
    public static Fragment_POSUsers_Details newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSUsers_Details fragment = new Fragment_POSUsers_Details();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainview =  inflater.inflate(R.layout.fragment_posusers_details, container, false);
        // Must be set before any request is built, because each getParams reads Database and Id
        // from it.
        shared =  getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        // An id of "" or "0" marks a new user, so the fields stay blank and the button keeps its
        // layout text.
        if(!Fragment_POSUsers.posUserId.equals("") && !Fragment_POSUsers.posUserId.equals("0")) {
            EditText posEditName = mainview.findViewById(R.id.posEditName);
            posEditName.setText(Fragment_POSUsers.posUserName);
            EditText posEditPass = mainview.findViewById(R.id.posEditPass);
            posEditPass.setText(Fragment_POSUsers.posUserPassword);
            Spinner posEditAccess =  mainview.findViewById(R.id.posEditAccess);
            // Maps role names to spinner positions 0 to 4, so it depends on the spinner's entries
            // being in this order; an unmatched role leaves the current selection.
            switch (Fragment_POSUsers.posUserAccess){
                case "Cashier": posEditAccess.setSelection(0); break;
                case "Waiter": posEditAccess.setSelection(1); break;
                case "Manager": posEditAccess.setSelection(2); break;
                case "Delivery Driver": posEditAccess.setSelection(3); break;
                case "Admin": posEditAccess.setSelection(4); break;
                default: break;
            }

        }

        // Runs for new users too, posting the empty or "0" id as UserId.
        bringBranches();
        final Button savePosCat = mainview.findViewById(R.id.savePosCatButton);
        if(!Fragment_POSUsers.posUserId.equals("") && !Fragment_POSUsers.posUserId.equals("0"))
            savePosCat.setText("Update");
        savePosCat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText name =mainview.findViewById(R.id.posEditName);
                Spinner access =mainview.findViewById(R.id.posEditAccess);
                EditText pass =mainview.findViewById(R.id.posEditPass);

                // Checks go name, then access, then password, and only the first failure is
                // reported. Trimmed lengths are tested but the untrimmed text is sent, so " bob"
                // is saved with its leading space.
                if(name.getText().toString().trim().length()>0) {
                    if(access.getSelectedItem().toString().trim().length()>0) {
                        if (pass.getText().toString().trim().length() > 0)
                            saveUser(name.getText().toString(), access.getSelectedItem().toString(), pass.getText().toString());
                        else
                            MainActivity.showAlert(getActivity(),"Alert", "User Password cannot be empty", "OK");
                    }else {
                        MainActivity.showAlert(getActivity(),"Alert", "User Access cannot be empty", "OK");
                    }
                }else {
                    MainActivity.showAlert(getActivity(),"Alert", "User name cannot be empty", "OK");
                }
            }
        });

        return mainview;
    }

    private void bringBranches() {
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        String regURL = MainActivity.serverURL + "v3/posUsersBranches.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        // The spinner is hidden before parsing, so it disappears even if parsing fails. A body of
        // exactly "[]" leaves the list as it was, and a body that is not a JSON array throws
        // inside the try and is only printed.
        StringRequest request = new StringRequest(Request.Method.POST, regURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                    if(!response.equals("[]")) {
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database",""));
                params.put("id", shared.getString("Id",""));
                params.put("UserId", Fragment_POSUsers.posUserId);
                return params;
            }
        };
        // A 5000 ms timeout with 0 retries means a slow reply goes straight to the error listener
        // after one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * Rebuilds newList from jsonArray. A row missing name, id or visible is skipped with a printed
     * trace while the other rows still load.
     */
    public void createList() {
        newList.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject myObject = jsonArray.getJSONObject(i);
                // The third value, visible, becomes the flag that getActive returns and the switch
                // shows.
                newList.add(new Items_POS_Branches(myObject.getString("name"), myObject.getString("id"), myObject.getString("visible")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private void insertintoList() {
        try {
            // A new adapter is made on each load; it wraps newList itself, so later changes to the
            // list items show through it.
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.branchesList);
            list.setAdapter(adapter);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }


    private class MyListAdapter extends ArrayAdapter<Items_POS_Branches> {
        MyListAdapter() {
            super (getActivity(), R.layout.items_pos_branches, newList);
        }

        @Override
        @NonNull
        public View getView(int position, View itemView, @NonNull ViewGroup parent) {
            // A null itemView means there is no recycled row to reuse, so a new one is inflated.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_pos_branches, parent, false);
            }
            try {
                final Items_POS_Branches currentitem = newList.get(position);
                final TextView itemText = itemView.findViewById(R.id.ua_username);
                final Switch mySwitch = itemView.findViewById(R.id.ua_switch);
                // a recycled row still carries the previous item's listener
                mySwitch.setOnCheckedChangeListener(null);
                // Only the string "1" shows as checked; any other value, including "true", shows
                // as off.
                if(currentitem.getActive().equals("1")) {
                    mySwitch.setChecked(true);
                }else {
                    mySwitch.setChecked(false);
                }
                itemText.setText(currentitem.getName());
                // Attached after setChecked so that filling the row does not itself fire a server
                // update.
                mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String value = "0";
                        if(isChecked)
                            value = "1";
                        // A branch row whose id is "0" has not been stored yet; toggling it forces
                        // the switch back off and posts nothing.
                        if(currentitem.getId().equals("0")) {
                            MainActivity.showAlert(getActivity(),"Alert", "User is not yet saved, please save before changing branch visibility", "OK");
                            mySwitch.setChecked(false);
                        }else {
                            // The item changes before the request is sent, so a redraw shows the
                            // new state while the post is in flight. On a failed post,
                            // branchNotUpdated gets the same list, adapter, id and value.
                            currentitem.setActive(value);
                            updateBranch(currentitem.getId(), value);
                        }
                    }
                });

            }catch (Exception e) {
                e.printStackTrace();
            }
            return itemView;
        }
    }

    /**
     * Id is the branch row's own id, not the user's, and it is posted with table assignuser and
     * column visible.
     */
    private void updateBranch(final String Id, final String Value) {

        String regURL = MainActivity.serverURL + "v3/posUpdateBranches.php";

        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        // A successful reply is not inspected; only a network or server error triggers handling.
        StringRequest request = new StringRequest(Request.Method.POST, regURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Once the fragment is detached getContext is null, so the handler stops before it
                // touches the views or the activity.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
                Fragment_POSSettings.branchNotUpdated(getActivity(), newList, adapter, Id, Value);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database",""));
                params.put("id", shared.getString("Id",""));
                params.put("TableId", Id);
                params.put("Visibility", Value);
                params.put("TableName", "assignuser");
                params.put("VisibleColumn", "visible");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

    /**
     * Shows the loading panel, then posts the three field values along with the selected user id.
     */
    private void saveUser(final String name, final String access, final String pass) {
        mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.VISIBLE);
        String regURL = MainActivity.serverURL + "v3/posUsersCreate.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest request = new StringRequest(Request.Method.POST, regURL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                // saved judges the reply. When it returns false this handler stops, so no success
                // alert is shown and the fragment stays open.
                if (!Fragment_POSSettings.saved(getActivity(), response)) return;
                MainActivity.showAlert(getActivity(), "Success", "User updated", "Done");
                // Leaving the screen on success means any later edit starts again from the list
                // fragment.
                mFragmentNavigation.popFragment();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanelBranches).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database",""));
                params.put("id", shared.getString("Id",""));
                params.put("Name", name);
                params.put("Access", access);
                params.put("Pass", pass);
                params.put("catId", Fragment_POSUsers.posUserId);
                // Example: an id of "" or "0" sends update "0" for a create, and "42" sends update
                // "1"; catId carries the id either way.
                if(Fragment_POSUsers.posUserId.equals("") || Fragment_POSUsers.posUserId.equals("0"))
                    params.put("update", "0");
                else
                    params.put("update", "1");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(request);
    }

}
