/*
 * Shows a form for creating or updating a POS menu item. It fills a category spinner from
 * Fragment_POSMenu.posMenuCatArray. When Fragment_POSMenu_Categories.posMenuId is neither "" nor
 * "0", it pre-fills the name, price, VAT and open-price fields from that class's static fields.
 * Save requires a non-blank name and price, then saveMenuItem posts the values with an update flag
 * taken from the same id test. If Fragment_POSSettings.saved returns true for the reply, a success
 * alert is shown and the screen pops back to the list, which reloads on resume.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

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

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_POSMenu_Details extends BaseFragment {
    View mainview;
    SharedPreferences shared;
    /**
     * Category ids in spinner order, so the selected spinner position indexes the id to send.
     */
    List<String> Ids=new ArrayList<String>();
    /**
     * Stores the navigation depth under the argsInstance key in the fragment's arguments.
     */
    public static Fragment_POSMenu_Details newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);

        Fragment_POSMenu_Details fragment = new Fragment_POSMenu_Details();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainview=inflater.inflate(R.layout.fragment_posmenu_details, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        Spinner spinnerData = mainview.findViewById(R.id.posEditCategory);
        // Stays at the first category when no id matches posMenuCatId.
        int spinnerPos=0;
        List<String> categoryCatName = new ArrayList<String>();
        for (int i = 0; i < Fragment_POSMenu.posMenuCatArray.length(); i++) {
            try {
                JSONObject jsonObject = Fragment_POSMenu.posMenuCatArray.getJSONObject(i);
                Ids.add(jsonObject.getString("id"));
                categoryCatName.add(jsonObject.getString("name"));
                // With category ids 4, 7, 9 and posMenuCatId "7", spinnerPos becomes 1.
                if(jsonObject.getString("id").equals(Fragment_POSMenu.posMenuCatId)){
                    spinnerPos=i;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        ArrayAdapter adapterData = new ArrayAdapter(getActivity(), R.layout.spinner_row, categoryCatName);
        spinnerData.setAdapter(adapterData);
        spinnerData.setSelection(spinnerPos);

        // An id of "" or "0" means a new item, so the fields stay blank.
        if(!Fragment_POSMenu_Categories.posMenuId.equals("")&&!Fragment_POSMenu_Categories.posMenuId.equals("0")){
            ((EditText) mainview.findViewById(R.id.posEditName)).setText(Fragment_POSMenu_Categories.posMenuName);
            ((EditText) mainview.findViewById(R.id.posEditPrice)).setText(Fragment_POSMenu_Categories.posMenuPrice);
            CheckBox vat=mainview.findViewById(R.id.pos_vatcheckbox);
            // Flags arrive as strings; only "1" checks the box, and any other value leaves it
            // unchecked.
            if(Fragment_POSMenu_Categories.posMenuVat.equals("1")){
                vat.setChecked(true);
            }else{
                vat.setChecked(false);
            }
            CheckBox open=mainview.findViewById(R.id.pos_openpricecheckbox);
            if(Fragment_POSMenu_Categories.posMenuOpenPrice.equals("1")){
                open.setChecked(true);
            }else{
                open.setChecked(false);
            }
        }


        Button savecat = mainview.findViewById(R.id.savePosCatButton);
        // The same id test switches the button label to Update for an existing item.
        if(!Fragment_POSMenu_Categories.posMenuId.equals("")&&!Fragment_POSMenu_Categories.posMenuId.equals("0")){
                savecat.setText("Update");
        }

        savecat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText EditName = mainview.findViewById(R.id.posEditName);
                Spinner Category = mainview.findViewById(R.id.posEditCategory);
                EditText EditPrice = mainview.findViewById(R.id.posEditPrice);
                CheckBox openprice = mainview.findViewById(R.id.pos_openpricecheckbox);
                CheckBox vat = mainview.findViewById(R.id.pos_vatcheckbox);

                // Checkbox states are sent as "1" or "0", the same form the list screen reads them
                // in.
                String open="0",va="0";
                if(openprice.isChecked())
                    open="1";
                if(vat.isChecked())
                    va="1";

                // Blank means empty after trimming. The text actually sent is untrimmed, and the
                // price is not checked to be numeric.
                if (EditName.getText().toString().trim().length() > 0) {
                    if (EditPrice.getText().toString().trim().length() > 0) {

                        // Category is sent as the id at the spinner's selected position, not as
                        // its name.
                        saveMenuItem(EditName.getText().toString(),Ids.get(Category.getSelectedItemPosition()),EditPrice.getText().toString(),va,open);



                    } else {
                        MainActivity.showAlert(getActivity(), "Alert", "Price cannot be empty", "OK");
                    }
                } else
                    MainActivity.showAlert(getActivity(), "Alert", "User name cannot be empty", "OK");
            }
        });

        return mainview;
    }



    private void saveMenuItem(String Name, String Categ, String Price, String vat, String open) {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL+"v3/posMenuCreate.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Returns before touching views if the fragment has been detached by the time the
                // reply arrives.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // Stops here, leaving the form open, unless Fragment_POSSettings.saved returns
                // true for the reply.
                if (!Fragment_POSSettings.saved(getActivity(), response)) return;
                MainActivity.showAlert(getActivity(), "Success", "Item updated","Done");
                // Popping returns to the list screen, whose onResume fetches the items again.
                mFragmentNavigation.popFragment();

            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("Name", Name);
                params.put("Category", Categ);
                params.put("Price", Price);
                // The item id is sent under the key catId; the update flag below is "1" only when
                // that id is neither "" nor "0".
                params.put("catId",Fragment_POSMenu_Categories.posMenuId);
                params.put("vat",vat);
                params.put("openPrice",open);
                if(!Fragment_POSMenu_Categories.posMenuId.equals("")&&!Fragment_POSMenu_Categories.posMenuId.equals("0")){
                    params.put("update","1");
                }else{
                    params.put("update","0");
                }

                return params;
            }
        };

        // 5000 ms timeout with 0 retries, so a slow server fails after a single attempt.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5*1000,0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);


    }

}
