/*
 * Shows five switches that turn printing of the currently selected POS menu on or off at five
 * kitchen printers. Their starting states come from static string fields on
 * Fragment_POSMenu_Categories, where "1" means on, so those fields and posMenuId must be filled
 * before this view is built. Each tap sends the kitchen column, the new value and the menu id to
 * the server through updatePrinter. A successful reply changes nothing on screen. A failed one
 * puts the switch back and shows an alert.
 */
package garvevio.growsafe.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.BaseFragment;
import garvevio.growsafe.MainActivity;
import garvevio.growsafe.R;

import java.util.HashMap;
import java.util.Map;

public class Fragment_POSMenu_Printers extends BaseFragment {
    SharedPreferences shared;
    View mainview;

    /**
     * The instance number goes into the arguments bundle, which Android keeps when it recreates
     * the fragment.
     */
    public static Fragment_POSMenu_Printers newInstance(int instance) {
        Bundle bundle = new Bundle();
        bundle.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_POSMenu_Printers f = new Fragment_POSMenu_Printers();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_posmenu_printers, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        final Switch cb1 = mainview.findViewById(R.id.pos_printer1);
        final Switch cb2 = mainview.findViewById(R.id.pos_printer2);
        final Switch cb3 = mainview.findViewById(R.id.pos_printer3);
        final Switch cb4 = mainview.findViewById(R.id.pos_printer4);
        final Switch cb5 = mainview.findViewById(R.id.pos_printer5);

        // Only the exact string "1" turns a switch on. Any other value, such as "0" or "", leaves
        // the switch in its layout default. Each of these static values must be non-null here, or
        // equals throws.
        if(Fragment_POSMenu_Categories.posMenuK1.equals("1")){
            cb1.setChecked(true);
        }
        if(Fragment_POSMenu_Categories.posMenuK2.equals("1")){
            cb2.setChecked(true);
        }
        if(Fragment_POSMenu_Categories.posMenuK3.equals("1")){
            cb3.setChecked(true);
        }
        if(Fragment_POSMenu_Categories.posMenuK4.equals("1")){
            cb4.setChecked(true);
        }
        if(Fragment_POSMenu_Categories.posMenuK5.equals("1")){
            cb5.setChecked(true);
        }

        // A click listener is used rather than a checked-change listener, so it fires only for
        // user taps. The setChecked calls above and the revert in updatePrinter therefore send
        // nothing. By the time onClick runs, isChecked already holds the new state. For example,
        // tapping an off switch gives isChecked true and sends kitchenone=1.
        cb1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb1.isChecked()) {
                    updatePrinter(cb1, "kitchenone", "1");
                }
                else {
                    updatePrinter(cb1, "kitchenone", "0");
                }
            }
        });
        cb2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb2.isChecked()) {
                    updatePrinter(cb2, "kitchentwo", "1");
                }
                else {
                    updatePrinter(cb2, "kitchentwo", "0");
                }
            }
        });
        cb3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb3.isChecked()) {
                    updatePrinter(cb3, "kitchenthree", "1");
                }
                else {
                    updatePrinter(cb3, "kitchenthree", "0");
                }
            }
        });
        cb4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb4.isChecked()) {
                    updatePrinter(cb4, "kitchenfour", "1");
                }
                else {
                    updatePrinter(cb4, "kitchenfour", "0");
                }
            }
        });
        cb5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cb5.isChecked()) {
                    updatePrinter(cb5, "kitchenfive", "1");
                }
                else {
                    updatePrinter(cb5, "kitchenfive", "0");
                }
            }
        });

        return mainview;
    }

    /**
     * Posts one column/value change for the menu in posMenuId. The success body is ignored, so the
     * switch keeps the state the user gave it.
     */
    private void updatePrinter(final Switch cb, final String kitchen, final String value){
        String url = MainActivity.serverURL + "v3/posMenuPinters.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The reply can arrive after the fragment has left its activity. getContext is
                // then null, so we return before touching views.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
                // not saved: the switch goes back (setChecked is no click, so nothing is sent)
                cb.setChecked(!value.equals("1"));
                MainActivity.showAlert(getActivity(), "Alert", "Printer could not be updated", "OK");
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("Column", kitchen);
                params.put("Value", value);
                params.put("MenuId", Fragment_POSMenu_Categories.posMenuId);
                return params;
            }
        };
        // Timeout is 5000 ms with zero retries. A slow request fails once after 5 s and triggers
        // the revert instead of being sent again. The backoff multiplier has no effect when there
        // are no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
