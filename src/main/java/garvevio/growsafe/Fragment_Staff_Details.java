/*
 * Fetches one staff member's profile and shows it: on view creation it posts the session's
 * database and Id with Fragment_HumanResource.staffId, then fills twelve text fields from the JSON
 * reply, colours the visa status label by its leading text and loads the photo. The phone number
 * from the same reply is kept in call, which the dial button reads when tapped.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The profile of the staff member tapped in the Human Resource tab (Fragment_HumanResource.staffId).
 */
public class Fragment_Staff_Details extends BaseFragment {

    SharedPreferences shared;
    View mainview;
    /**
     * Phone number from the latest reply; null until a reply is parsed.
     */
    String call;

    /**
     * FIELDS and KEYS are parallel arrays: the view at index i shows the JSON value under the key
     * at the same index, so both must keep the same length and order; index 2, for example, puts
     * VStatus into sd_visastatus.
     */
    private static final int[] FIELDS = {R.id.sd_name, R.id.sd_location, R.id.sd_visastatus, R.id.sd_visanumber,
            R.id.sd_visaissue, R.id.sd_visaexpiry, R.id.sd_cprno, R.id.sd_cprexpire, R.id.sd_passportnumber,
            R.id.sd_passportexpire, R.id.sd_comperiod, R.id.sd_compjoin};
    private static final String[] KEYS = {"Name", "location", "VStatus", "VNumber", "VIssue", "VExpire", "CPRNo",
            "CPRExpire", "PPNo", "PPExpire", "Service", "Joined"};

    /**
     * Stores n under a literal argument key; nothing in this fragment reads it back.
     */
    public static Fragment_Staff_Details newInstance(int n) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", n);
        Fragment_Staff_Details fragment = new Fragment_Staff_Details();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.activity_staff_renewal_details, container, false);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        mainview.findViewById(R.id.sd_call).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse("tel:" + call));
                startActivity(intent);
            }
        });

        // Runs on every view creation, so coming back to this fragment from the back stack fetches
        // the profile again.
        makeRequest();
        return mainview;
    }

    private void makeRequest() {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://service.example/android/v1_0/staff_details.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // Read first: if PhoneNumber is missing, getString throws before any
                            // field is filled and the catch leaves the screen blank.
                            call = jsonObj.getString("PhoneNumber");
                            // getString throws on a missing key, so a reply lacking one of KEYS
                            // stops at that field and only the fields before it are filled.
                            for (int i = 0; i < FIELDS.length; i++) {
                                ((TextView) mainview.findViewById(FIELDS[i])).setText(jsonObj.getString(KEYS[i]));
                            }

                            String status = jsonObj.getString("VStatus");
                            TextView visaStatus = mainview.findViewById(R.id.sd_visastatus);
                            // Matched by prefix in this order: "Active" starts with "Acti" and
                            // turns green, while "None" lacks the space after "No" and falls
                            // through to red.
                            if (status.startsWith("Expiry")) {
                                visaStatus.setBackgroundResource(R.drawable.label_status_orange);
                            } else if (status.startsWith("No ")) {
                                visaStatus.setBackgroundResource(R.drawable.label_status_blue);
                            } else if (status.startsWith("Acti")) {
                                visaStatus.setBackgroundResource(R.drawable.label_status_green);
                            } else if (status.startsWith("Vacation")) {
                                visaStatus.setBackgroundResource(R.drawable.label_status_black);
                            } else {
                                visaStatus.setBackgroundResource(R.drawable.label_status_red);
                            }

                            // Loaded last, so an earlier failure in the reply leaves the photo
                            // unloaded; the noimage placeholder shows while it loads.
                            Picasso.get().load(jsonObj.getString("ImageName")).placeholder(ContextCompat.getDrawable(getContext(), R.mipmap.noimage))
                                    .into((ImageView) mainview.findViewById(R.id.sd_image));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("Id", shared.getString("Id", ""));
                // Read from the static when Volley builds the body, so it holds whichever staff id
                // was set last.
                params.put("StaffId", Fragment_HumanResource.staffId);
                return params;
            }
        };
        // Five-second timeout with no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
