/*
 * Shows the home dashboard. On every resume it fills in the cached company name, then posts the
 * session ids to the dashboard endpoint and sets the cards, badges, reminder panel and an optional
 * popup from the JSON reply. The session SharedPreferences are the shared state: they supply the
 * request parameters and store values from the reply. An inactive account wipes the session and
 * stored chats and returns the user to login. The popup's Close button can start a second request
 * that refreshes the stored user id and email.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.jaredrummler.android.device.DeviceName;
import com.squareup.picasso.Picasso;

import garvevio.growsafe.pos.DashboardPOSDSR1;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Dashboard extends BaseFragment {
    View mainview;
    SharedPreferences sharedPreferences;
    /**
     * Set to empty in onCreateView; the dashboard reply writes its image link to preferences
     * rather than to this field.
     */
    String ImageLink;
    /**
     * Holds the reply's uploadBool text; only "1" sends an uploads tap to the months screen.
     */
    String uploadBool;

    /**
     * The instance number is stored in the arguments under a package-qualified key, so a recreated
     * fragment still carries it.
     */
    public static Fragment_Dashboard newInstance(int instance) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instance);
        Fragment_Dashboard fragment = new Fragment_Dashboard();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // The "session" file is read and written by every request in this fragment, so it must be
        // set before loadData and before any request is made.
        sharedPreferences = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        ImageLink = "";
        // Shows the cached company name at once, before the network reply arrives.
        loadData();

        ((RelativeLayout) mainview.findViewById(R.id.home_reports)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ReportsActivity.class));
            }
        });

        ((RelativeLayout) mainview.findViewById(R.id.home_reminder)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), Reminders.class));
            }
        });

        ((RelativeLayout) mainview.findViewById(R.id.home_renewal)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), StaffRenewal.class));
            }
        });

        ((RelativeLayout) mainview.findViewById(R.id.home_clarify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), ActionRequired.class));
            }
        });

        ((RelativeLayout) mainview.findViewById(R.id.home_uploads)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // uploadBool stays null until the dashboard response has arrived
                if ("1".equals(uploadBool))
                {
                    startActivity(new Intent(getContext(), Uploads_Months.class));
                }else {
                    // Without upload permission, or before the reply has set uploadBool, the tap
                    // switches the bottom bar to its third tab (index 2) instead.
                    MainActivity.bottomBar.selectTabAtPosition(2);
                }
            }
        });

        ((RelativeLayout) mainview.findViewById(R.id.home_billing)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), BillingActivity.class));
            }
        });


        ((ImageView) mainview.findViewById(R.id.p_message)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), AlertActivity.class));
            }
        });

        ((RelativeLayout) mainview.findViewById(R.id.search_layolut)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFragmentNavigation != null) {
                    // Pushes the search screen one level deeper than this one (mInt + 1); nothing
                    // happens if no navigation host is attached.
                    mFragmentNavigation.pushFragment(Fragment_Search.newInstance(mInt + 1));
                }
            }
        });


        return mainview;
    }

    /**
     * Falls back to an empty name when no CompanyName is stored in the session.
     */
    void loadData()
    {
        ((TextView) mainview.findViewById(R.id.p_name)).setText(sharedPreferences.getString("CompanyName",""));
    }

    /**
     * Shows the loading panel, then posts to the dashboard endpoint; the panel is hidden again by
     * either the response or the error listener.
     */
    private void makeRequest() {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url = MainActivity.serverURL + "v3_1/dashboard.php";
        RequestQueue queue = MainActivity.requestQueue(getContext());

        StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                try {
                    JSONObject jo = new JSONObject(response);
                    // An account marked inactive ends the session: preferences are cleared, stored
                    // chats deleted, and the login screen replaces this activity, with the rest of
                    // the reply ignored.
                    if (jo.getString("active").equals("0"))
                    {

                        sharedPreferences.edit().clear().apply();
                        sharedPreferences.edit().commit();

                        DatabaseHelper dbHelper;
                        dbHelper = new DatabaseHelper(getActivity());
                        dbHelper.deleteDataChats();
                        dbHelper.close();

                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                        // Returning here skips all card updates, since the activity is already
                        // finishing.
                        return;
                    }
                    // Any missing key below makes getString throw, which jumps to the outer catch
                    // and leaves the remaining cards as they were.
                    TextView mon_of_text = mainview.findViewById(R.id.p_month_of);
                    TextView uploadDocuments_text = mainview.findViewById(R.id.p_uploadDocuments);
                    TextView msg_count_text = mainview.findViewById(R.id.p_msg_count);
                    ImageView displayImage = mainview.findViewById(R.id.p_image);

                    // A count of "0" hides the message badge; any other text, for example "3", is
                    // shown as is.
                    if (jo.getString("msgCount").equals("0"))
                    {
                        msg_count_text.setVisibility(View.GONE);
                    }else {
                        msg_count_text.setVisibility(View.VISIBLE);
                        msg_count_text.setText(jo.getString("msgCount"));
                    }
                    mon_of_text.setText(jo.getString("MonthOf"));
                    uploadDocuments_text.setText(jo.getString("Verified"));

                    // These values are kept in the session so other screens can read them; the
                    // image link stored here is the same one loaded into the header image below.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("ImageLink", jo.getString("displayImage"));
                    editor.putString("chatOn", jo.getString("chatOn"));
                    editor.putString("reportsLink", jo.getString("reportsLink"));
                    editor.putString("reportsHeading", jo.getString("reportsTitle"));
                    editor.putString("posStatus", jo.getString("posStatus"));
                    editor.apply();
                    editor.commit();

                    // The placeholder appears while the image loads and if it fails.
                    Picasso.get().load(jo.getString("displayImage")).placeholder(ContextCompat.getDrawable(getContext(), R.mipmap.noimage)).into(displayImage);

                    // The literal text "null" in remDays means no reminder is due, so only the
                    // no-reminder texts are shown and the countdown views are hidden.
                    if (jo.getString("remDays").equals("null"))
                    {
                        TextView rem_norem = mainview.findViewById(R.id.h_rem_norem);
                        TextView rem_no_rem_more = mainview.findViewById(R.id.h_rem_no_rem_more);
                        rem_norem.setVisibility(View.VISIBLE);
                        rem_no_rem_more.setVisibility(View.VISIBLE);
                        mainview.findViewById(R.id.h_rem_days).setVisibility(View.GONE);
                        mainview.findViewById(R.id.h_rem_daysleft_text).setVisibility(View.GONE);
                        mainview.findViewById(R.id.h_rem_message).setVisibility(View.GONE);
                        mainview.findViewById(R.id.h_rem_remleft).setVisibility(View.GONE);
                    }else {

                        TextView rem_norem = mainview.findViewById(R.id.h_rem_norem);
                        TextView rem_no_rem_more = mainview.findViewById(R.id.h_rem_no_rem_more);
                        rem_norem.setVisibility(View.GONE);
                        rem_no_rem_more.setVisibility(View.GONE);

                        TextView rem_days = mainview.findViewById(R.id.h_rem_days);
                        TextView rem_daysleft_text = mainview.findViewById(R.id.h_rem_daysleft_text);
                        TextView rem_message = mainview.findViewById(R.id.h_rem_message);
                        TextView remleft = mainview.findViewById(R.id.h_rem_remleft);
                        rem_days.setVisibility(View.VISIBLE);
                        rem_daysleft_text.setVisibility(View.VISIBLE);
                        rem_message.setVisibility(View.VISIBLE);

                        // remPending of "0" hides the extra line; otherwise, for example "2", it
                        // reads "+2 reminders pending".
                        if (jo.getString("remPending").equals("0"))
                        {
                            remleft.setVisibility(View.GONE);
                        }else {
                            remleft.setVisibility(View.VISIBLE);
                            remleft.setText("+" + jo.getString("remPending") + " reminders pending");
                        }

                        rem_days.setText(jo.getString("remDays"));
                        // Only exactly "1" gets the singular label; "0" or "5" read "Days left
                        // in".
                        if (jo.getString("remDays").equals("1"))
                        {
                            rem_daysleft_text.setText("Day left in");
                        }else {
                            rem_daysleft_text.setText("Days left in");
                        }

                        rem_message.setText(jo.getString("remMessage"));
                    }

                    // The renewal card is shown only when renewCount is not "0", and then shows
                    // that count.
                    if (jo.getString("renewCount").equals("0"))
                    {
                        mainview.findViewById(R.id.home_renewal).setVisibility(View.GONE);
                    }else {
                        mainview.findViewById(R.id.home_renewal).setVisibility(View.VISIBLE);
                        TextView renew_count = mainview.findViewById(R.id.h_renew_count);
                        renew_count.setText(jo.getString("renewCount"));
                    }

                    if (jo.getString("Clarify").equals("0"))
                    {
                        mainview.findViewById(R.id.home_clarify).setVisibility(View.GONE);
                    }else {

                        // A non-zero clarification count also starts a looping pulse animation
                        // from the asset redpulse.json.
                        LottieAnimationView animationView = mainview.findViewById(R.id.animation_view);
                        animationView.setAnimation("redpulse.json");
                        animationView.loop(true);
                        animationView.playAnimation();

                        mainview.findViewById(R.id.home_clarify).setVisibility(View.VISIBLE);
                        TextView clarify_number = mainview.findViewById(R.id.h_clarify_number);
                        clarify_number.setText(jo.getString("Clarify"));
                    }

                    // When billing is due, the amount is also saved to the session under
                    // billingAmount.
                    if (jo.getString("billingCount").equals("0"))
                    {
                        mainview.findViewById(R.id.home_billing).setVisibility(View.GONE);
                    }else {
                        mainview.findViewById(R.id.home_billing).setVisibility(View.VISIBLE);
                        TextView billing_amount = mainview.findViewById(R.id.h_billing_amount);
                        TextView billing_desc = mainview.findViewById(R.id.billingDesc);
                        billing_amount.setText(jo.getString("billingAmount"));
                        billing_desc.setText(jo.getString("billingDesc"));

                        SharedPreferences.Editor editor1 = sharedPreferences.edit();
                        editor1.putString("billingAmount", jo.getString("billingAmount"));
                        editor1.apply();
                        editor1.commit();
                    }

                    if (jo.getString("Clarify").equals("0"))
                    {
                        mainview.findViewById(R.id.home_clarify).setVisibility(View.GONE);
                    }else {
                        mainview.findViewById(R.id.home_clarify).setVisibility(View.VISIBLE);
                        TextView clarify_number = mainview.findViewById(R.id.h_clarify_number);
                        clarify_number.setText(jo.getString("Clarify"));
                    }

                    // Setting uploadBool here is what enables the months screen on the uploads
                    // tap.
                    uploadBool = jo.getString("uploadBool");
                    mainview.findViewById(R.id.home_uploads).setVisibility(View.VISIBLE);
                    TextView uphead = mainview.findViewById(R.id.h_upload_heading);
                    TextView updesc = mainview.findViewById(R.id.h_upload_desc);
                    uphead.setText(jo.getString("uploadHead"));
                    updesc.setText(jo.getString("uploadDesc"));

                    if (jo.getString("reportsBool").equals("1"))
                    {
                        mainview.findViewById(R.id.home_reports).setVisibility(View.VISIBLE);
                        ImageView reportImage = mainview.findViewById(R.id.home_reports_image);
                        reportImage.setClipToOutline(true);
                        // The promo image name from the reply is appended to a fixed image folder
                        // URL; the outline clip makes the image follow the view's shape.
                        Picasso.get().load("https://appserver.example/appFile/Images/" + jo.getString("promoImage")).into(reportImage);
                    }else {
                        mainview.findViewById(R.id.home_reports).setVisibility(View.GONE);
                    }




                    if (jo.getString("posSalesBool").equals("1"))
                    {
                        mainview.findViewById(R.id.home_pos_sales).setVisibility(View.VISIBLE);
                        // The listener is attached on each reply that enables POS sales, replacing
                        // any earlier one; it pushes the POS dashboard one level deeper.
                        mainview.findViewById(R.id.home_pos_sales).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (mFragmentNavigation != null) {
                                    mFragmentNavigation.pushFragment(DashboardPOSDSR1.newInstance(mInt + 1));
                                }
                            }
                        });
                    }else {
                        mainview.findViewById(R.id.home_pos_sales).setVisibility(View.GONE);
                    }

                    // The server can ask for a one-off dialog whose title and text come from
                    // popHead and popMsg.
                    if (jo.getString("openPopup").equals("1"))
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(jo.getString("popHead"));
                        builder.setMessage(jo.getString("popMsg"));
                        // An Open button is added only when LinkButton is "1"; it hands LinkData
                        // to any app that can view that URI.
                        if (jo.getString("LinkButton").equals("1"))
                        {
                            builder.setPositiveButton("Open", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Context context = getActivity();
                                    try
                                    {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(jo.getString("LinkData"))));
                                    }catch (JSONException ex)
                                    {
                                        ex.printStackTrace();
                                    }


                                    dialog.dismiss();
                                }
                            });
                        }
                        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try
                                {
                                    // When pop_pull is "1", closing the dialog also refreshes the
                                    // stored user id and email through pullDatas.
                                    if (jo.getString("pop_pull").equals("1"))
                                    {
                                        pullDatas();
                                    }
                                }catch (Exception ex)
                                {
                                    ex.printStackTrace();
                                }
                                dialog.dismiss();
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure or timeout the spinner is hidden and the cards keep their
                // previous content.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", sharedPreferences.getString("Id", ""));
                params.put("database", sharedPreferences.getString("Database", ""));
                // Sends "-1" when no appUserId has been stored yet.
                params.put("appUserId", sharedPreferences.getString("appUserId", "-1"));
                params.put("os", "Android");
                params.put("ver","3.1");
                return params;
            }
        };

        // 5000 ms timeout with zero retries, so a slow server fails once after five seconds
        // instead of being posted again.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        queue.add(sr);
    }


    @Override
    public void onResume() {
        // Runs loadData and makeRequest on each return to this fragment, so the dashboard is
        // refetched every time it becomes visible.
        super.onResume();
        loadData();
        makeRequest();
    }


    /**
     * Posts the session ids together with device details and the push token, then stores the
     * appUserId and Email returned by the server; failures are only logged.
     */
    private void pullDatas()
    {
        RequestQueue queue = MainActivity.requestQueue(getActivity());

        final StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://appserver.example/android/v2_0/pullData.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("appUserId", jo.getString("appUserId"));
                    editor.putString("Email", jo.getString("emails"));
                    editor.apply();
                    editor.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.d("Error.Response", volleyError.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The id key here is "Id" with a capital letter, unlike the lowercase "id" in the
                // dashboard request.
                params.put("Id", sharedPreferences.getString("Id",""));
                params.put("database", sharedPreferences.getString("Database",""));
                params.put("appUserId", sharedPreferences.getString("appUserId","0"));
                params.put("Emails", sharedPreferences.getString("Email","0"));
                // A missing push token is sent as an empty string rather than leaving the
                // parameter out.
                String refreshedToken = FirebaseInstanceId.getInstance().getToken();
                if (refreshedToken == null)
                {
                    refreshedToken = "";
                }
                params.put("osversion", Build.VERSION.RELEASE);
                params.put("devicename", Build.MANUFACTURER + " " + DeviceName.getDeviceName());
                params.put("appversion", "3.1");
                // The ANDROID_ID name from Settings.Secure is read through Settings.System.
                params.put("uniqueid", Settings.System.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                params.put("token", refreshedToken);
                return params;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Rounds half-up to two decimals in the default locale, for example 3.14159f gives "3.14", and
     * may use a comma as the separator in some locales.
     */
    String roundOffTo2DecPlaces(float val)
    {
        return String.format("%.2f", val);
    }

}
