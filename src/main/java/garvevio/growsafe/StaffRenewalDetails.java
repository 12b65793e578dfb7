/*
 * Loads one staff member's profile from the server and fills the details screen, with a button
 * that opens the phone dialer for that member. The record asked for is chosen by
 * StaffRenewal.staffId_activity, together with the session values in SharedPreferences. The reply
 * is a single JSON object whose fields are put into text views, and its PhoneNumber is kept in the
 * field call for the dial button. The button asks for CALL_PHONE when needed, and it opens the
 * dialer only once that permission is held.
 */
package garvevio.growsafe;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StaffRenewalDetails extends AppCompatActivity {

    SharedPreferences shared;
    /**
     * Phone number from the last reply; null until a reply has been parsed.
     */
    String call;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_renewal_details);

        // SharedPreferences
        shared = getSharedPreferences("session", MODE_PRIVATE);


        // PROFILE CALL BUTTON
        ImageView call = findViewById(R.id.sd_call);
        call.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String[] PERMISSIONS = {Manifest.permission.CALL_PHONE};

                // The permission request is asynchronous, so on the first tap the check below
                // still fails and the dialer opens only on a later tap after the user grants it.
                if (!hasPermissions(StaffRenewalDetails.this, PERMISSIONS) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ActivityCompat.requestPermissions(StaffRenewalDetails.this, PERMISSIONS, 1);
                }

                // Checks again on each tap, so taps go through only once the permission is held.
                if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL opens the dialer with the number filled in; the user still has
                    // to place the call.
                    intent.setData(Uri.parse("tel:" + StaffRenewalDetails.this.call));
                    startActivity(intent);
                }

            }
        });
        // END PROFILE CALL BUTTON


        makeRequest();

    }


    // Permissions Checking
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns false on the first permission not granted on API 23 and above; a null context or
        // array, or an older API level, yields true without checking.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }


    // Server Request
    private void makeRequest(){

        // Data loading object
        findViewById(R.id.loadingPanel).setVisibility(RelativeLayout.VISIBLE);

        // creating a request queue
        RequestQueue requestQueue = MainActivity.requestQueue(StaffRenewalDetails.this);

        // The reply is expected to be one JSON object, not an array as in the list screen.
        String url = "https://service.example/android/v1_0/staff_details.php";

        // making a string request to the given url
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String responseString) {

                        // response string
                        Log.d("staffProfile", responseString);

                        // End Data loading Object
                        findViewById(R.id.loadingPanel).setVisibility(RelativeLayout.GONE);

                        // converting the string to a JSON object
                        try {

                            // Response JSON Object
                            JSONObject jsonObj = new JSONObject(responseString);

                            // profile number
                            call = jsonObj.getString("PhoneNumber");

                            // TV
                            TextView sd_Name = findViewById(R.id.sd_name);
                            // Each view is looked up inside the try, so a missing key later still
                            // leaves fields already set.
                            TextView sd_Location = findViewById(R.id.sd_location);
                            TextView sd_VisaStatus = findViewById(R.id.sd_visastatus);
                            TextView sd_VisaNumber = findViewById(R.id.sd_visanumber);
                            TextView sd_VisaIssue = findViewById(R.id.sd_visaissue);
                            TextView sd_VisaExpire = findViewById(R.id.sd_visaexpiry);
                            TextView sd_CPRNo = findViewById(R.id.sd_cprno);
                            TextView sd_CPRExpire = findViewById(R.id.sd_cprexpire);
                            TextView sd_PPNo = findViewById(R.id.sd_passportnumber);
                            TextView sd_PPExpire = findViewById(R.id.sd_passportexpire);
                            TextView sd_compPeriod = findViewById(R.id.sd_comperiod);
                            TextView sd_compJoin = findViewById(R.id.sd_compjoin);
                            ImageView sd_Image = findViewById(R.id.sd_image);

                            // SetText
                            sd_Name.setText(jsonObj.getString("Name"));
                            sd_Location.setText(jsonObj.getString("location"));
                            sd_VisaStatus.setText(jsonObj.getString("VStatus"));

                            // The same prefix-to-colour mapping as the list rows, applied to the
                            // VStatus value, so both screens colour a status alike.
                            if(jsonObj.getString("VStatus").startsWith("Expiry")){
                                sd_VisaStatus.setBackgroundResource(R.drawable.label_status_orange);
                            } else if(jsonObj.getString("VStatus").startsWith("No ")) {
                                sd_VisaStatus.setBackgroundResource(R.drawable.label_status_blue);
                            } else if(jsonObj.getString("VStatus").startsWith("Acti")) {
                                sd_VisaStatus.setBackgroundResource(R.drawable.label_status_green);
                            } else if(jsonObj.getString("VStatus").startsWith("Vacation")) {
                                sd_VisaStatus.setBackgroundResource(R.drawable.label_status_black);
                            } else {
                                sd_VisaStatus.setBackgroundResource(R.drawable.label_status_red);
                            }

                            sd_VisaNumber.setText(jsonObj.getString("VNumber"));
                            sd_VisaIssue.setText(jsonObj.getString("VIssue"));
                            sd_VisaExpire.setText(jsonObj.getString("VExpire"));
                            sd_CPRNo.setText(jsonObj.getString("CPRNo"));
                            sd_CPRExpire.setText(jsonObj.getString("CPRExpire"));
                            sd_PPNo.setText(jsonObj.getString("PPNo"));
                            sd_PPExpire.setText(jsonObj.getString("PPExpire"));
                            sd_compPeriod.setText(jsonObj.getString("Service"));
                            sd_compJoin.setText(jsonObj.getString("Joined"));

                            // The noimage drawable stays in place until the image URL from
                            // ImageName loads.
                            Picasso.get().load(jsonObj.getString("ImageName")).placeholder(ContextCompat.getDrawable(StaffRenewalDetails.this, R.mipmap.noimage)).into(sd_Image);


                        } catch (Exception ex) {
                            // Any failure, such as a missing key or a reply that is not a JSON
                            // object, shows the toast; views set before the failure keep their new
                            // text.
                            ex.printStackTrace();
                            Toast.makeText(StaffRenewalDetails.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
                        }


                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                        // End Data loading Object
                        findViewById(R.id.loadingPanel).setVisibility(RelativeLayout.GONE);

                        //This code is executed if there is an error.
                        Log.d("Error.Response", volleyError.toString());

                    }
                }
        ) {
            protected Map<String, String> getParams() {

                //Creating parameters
                Map<String, String> params = new HashMap<>();

                //Add the parameters in the post
                params.put("database",shared.getString("Database",""));
                params.put("Id",shared.getString("Id",""));
                // The staff id selected on the list screen, or "0" when none was tapped since that
                // screen was created.
                params.put("StaffId",StaffRenewal.staffId_activity);

                return params;
            }
        };

        // Retry Policy without retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //adding the string request to request queue
        requestQueue.add(stringRequest);

    }


}
