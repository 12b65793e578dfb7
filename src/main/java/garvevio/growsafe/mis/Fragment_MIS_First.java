/*
 * Builds the first management-information dashboard: after the view is created it POSTs the
 * session's database and id to two endpoints, and fills tiles from the JSON arrays they return. In
 * each array entry, "class" picks the tile and its text fields by the id pattern mis_<class> and
 * mis_<class>_<field>, and setValues writes the text. onCreate sets doReload, and onViewCreated
 * fires both requests only while it is true, then clears it. Because the inflated view is cached
 * in mainview, coming back to this fragment shows the tiles already filled without fetching again.
 * Tapping a tile writes values into public static fields just before it pushes a drill-down
 * fragment, or, for the VAT tile, starts an activity.
 */
package garvevio.growsafe.mis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import garvevio.growsafe.VATQuarters;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_MIS_First extends BaseFragment {

    /**
     * Stores instanceNumber in the arguments bundle under a fixed key and returns a new fragment
     * carrying those arguments.
     */
    public static Fragment_MIS_First newInstance(int instanceNumber) {
        Bundle args = new Bundle();
        args.putInt("garvevio.growsafe.argsInstance", instanceNumber);
        Fragment_MIS_First fragment = new Fragment_MIS_First();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Static, so one copy is shared by every instance and by any class that reads them. This class
     * writes leftAccount, AccountId, g1Head, g2Head, PayRec, sumOf, Month, Year, isDC, MonthName,
     * dc1Head and doReload.
     */
    public static String Date, Month, Year;
    public static String AccountName, AccountId;
    public static String PayRec, isDC;
    public static String sumOf, g1Head, g2Head, g3Head, g4Head;
    public static String leftAccount;
    public static String MonthName;
    public static String dc1Head;
    /**
     * Boxed flag, set to true in onCreate and read in onViewCreated. It gates the two network
     * requests so they run once per fragment creation rather than on every view recreation.
     */
    public static Boolean doReload;

    /**
     * Kept across view recreation, so the tiles filled by earlier responses survive a pop back to
     * this fragment.
     */
    View mainview;
    SharedPreferences session;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doReload = true;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only on the first call and hands back the same hierarchy after that. The
        // listeners and texts set from the responses therefore stay in place.
        if (mainview == null)
            mainview = inflater.inflate(R.layout.fragment_mis_first, container, false);

        return mainview;

    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The "session" preferences supply Currency for the amount prefixes and Database and Id
        // for the request parameters.
        session = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        // Resets the drill-down statics each time the view is created, so values from a tile
        // tapped earlier do not linger. sumOf and isDC fall back to "0" rather than an empty
        // string.
        leftAccount = "";
        AccountId = "";
        g1Head = "";
        g2Head = "";
        PayRec = "";
        sumOf = "0";
        Month = "";
        Year = "";
        isDC = "0";
        MonthName = "";


        // True only on the first onViewCreated after onCreate. Both requests are queued together
        // and their responses can arrive in either order, which is harmless because each fills
        // separate tiles.
        if (doReload) {
            makeRequest();
            makeRequestPayable();
            // Cleared only after both requests are queued, so a later onViewCreated on the cached
            // view skips the fetch.
            doReload = false;
        }

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Shows the loading panel and hides the whole dashboard layout, which stays hidden until this
     * request's response has been parsed fully.
     */
    private void makeRequest() {
        Log.d("first","all");

        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        mainview.findViewById(R.id.mis_layout).setVisibility(View.GONE);

        String URL = MainActivity.serverURL + "v3_1/acFirstPage.php";
        // The queue comes from MainActivity for the current context, and the request is added to
        // it at the end of this method.
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onResponse(String response) {
                        // Hidden before parsing starts. If the JSON fails to parse, the spinner is
                        // gone but mis_layout stays GONE, because the line that shows it sits
                        // inside the try.
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("first","all Response");
                        try {
                            JSONArray jArray = new JSONArray(response);
                            // The branches are tested in order: Group "1" wins first, so an entry
                            // in group 1 becomes a group tile whatever its class is. The
                            // class-specific branches apply only to entries outside group 1.
                            for (int i = 0; i < jArray.length(); i++) {
                                // Declared final so the click listeners created below can read it.
                                // Their getString calls run at tap time against this same object.
                                final JSONObject jo = jArray.getJSONObject(i);

                                // A missing "Group", "class" or other required key throws
                                // JSONException, which stops the loop at that entry. Tiles from
                                // earlier entries stay filled, and the layout is never made
                                // visible.
                                if (jo.getString("Group").equals("1")) {

                                    // Only the exact string "0" hides the tile. Any other value
                                    // shows it and fills its header, month and amount.
                                    if (jo.getString("isVisible").equals("0")) {
                                        // Looks up the tile whose id name is mis_ followed by the
                                        // entry's class, for example mis_sales for class "sales".
                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setVisibility(View.GONE);
                                    } else {
                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setVisibility(View.VISIBLE);
                                        setValues(jo.getString("class"), "header", jo.getString("Header"));
                                        // Month and year are joined with one space into the tile's
                                        // month field.
                                        setValues(jo.getString("class"), "month", jo.getString("month") + " " + jo.getString("year"));
                                        // The amount is prefixed with the saved Currency, or "BD"
                                        // when none is saved. With no currency saved, a Value of
                                        // "1,250" shows as "BD 1,250".
                                        setValues(jo.getString("class"), "amount", session.getString("Currency", "BD") + " " + jo.getString("Value"));

                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {

                                                // With no navigation host attached the tap does
                                                // nothing, and the statics are left unchanged.
                                                if (mFragmentNavigation != null) {
                                                    try {
                                                        // The statics are written before pushFragment, so
                                                        // they are already set when the pushed fragment is
                                                        // created. A JSONException skips the push entirely.
                                                        leftAccount = jo.getString("LeftAccount");
                                                        g1Head = jo.getString("Header");
                                                        sumOf = jo.getString("SumOf");
                                                        mFragmentNavigation.pushFragment(Fragment_MIS_GroupsChart.newInstance(mInt + 1));

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else if (jo.getString("class").equals("transit")) {
                                    // The transit tile follows the same show, hide and fill rules
                                    // as a group tile. Its tap sets the same three statics but
                                    // pushes the transit screen instead.
                                    if (jo.getString("isVisible").equals("0")) {
                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setVisibility(View.GONE);
                                    } else {
                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setVisibility(View.VISIBLE);
                                        setValues(jo.getString("class"), "header", jo.getString("Header"));
                                        setValues(jo.getString("class"), "month", jo.getString("month") + " " + jo.getString("year"));
                                        setValues(jo.getString("class"), "amount", session.getString("Currency", "BD") + " " + jo.getString("Value"));

                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (mFragmentNavigation != null) {
                                                    try {
                                                        leftAccount = jo.getString("LeftAccount");
                                                        g1Head = jo.getString("Header");
                                                        sumOf = jo.getString("SumOf");
                                                        mFragmentNavigation.pushFragment(Fragment_MIS_Transit1.newInstance(mInt + 1));

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        });
                                    }
                                } else if (jo.getString("class").equals("pettycash")) {
                                    // The petty cash tile is filled like the others, but its tap
                                    // sets no statics. leftAccount, g1Head and sumOf keep whatever
                                    // onViewCreated or an earlier tap left in them.
                                    if (jo.getString("isVisible").equals("0")) {
                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setVisibility(View.GONE);
                                    } else {
                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setVisibility(View.VISIBLE);
                                        setValues(jo.getString("class"), "header", jo.getString("Header"));
                                        setValues(jo.getString("class"), "month", jo.getString("month") + " " + jo.getString("year"));
                                        setValues(jo.getString("class"), "amount", session.getString("Currency", "BD") + " " + jo.getString("Value"));

                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (mFragmentNavigation != null) {
                                                    mFragmentNavigation.pushFragment(Fragment_MIS_PettyCash1.newInstance(mInt + 1));
                                                }
                                            }
                                        });
                                    }

                                } else if (jo.getString("class").equals("fasset")) {
                                    // The fixed asset tile uses the same visibility test and the
                                    // same three statics as the group tiles.
                                    if (jo.getString("isVisible").equals("0")) {
                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setVisibility(View.GONE);
                                    } else {
                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setVisibility(View.VISIBLE);
                                        setValues(jo.getString("class"), "header", jo.getString("Header"));
                                        setValues(jo.getString("class"), "month", jo.getString("month") + " " + jo.getString("year"));
                                        setValues(jo.getString("class"), "amount", session.getString("Currency", "BD") + " " + jo.getString("Value"));

                                        mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (mFragmentNavigation != null) {
                                                    try {
                                                        leftAccount = jo.getString("LeftAccount");
                                                        g1Head = jo.getString("Header");
                                                        sumOf = jo.getString("SumOf");
                                                        mFragmentNavigation.pushFragment(Fragment_MIS_FixedAsset1.newInstance(mInt + 1));

                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }

                                                }
                                            }
                                        });
                                    }
                                } else if (jo.getString("class").equals("dc")) {
                                    // The direct cost tile has no isVisible check, so it is always
                                    // filled. It also gets a percentage field and a details field.
                                    // Its tap sets only dc1Head.
                                    setValues(jo.getString("class"), "header", jo.getString("Header"));
                                    setValues(jo.getString("class"), "amount", session.getString("Currency", "BD") + " " + jo.getString("Value"));
                                    setValues(jo.getString("class"), "month", jo.getString("month") + " " + jo.getString("year"));
                                    setValues(jo.getString("class"), "perc", jo.getString("Perc"));
                                    setValues(jo.getString("class"), "details", jo.getString("details"));

                                    mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if (mFragmentNavigation != null) {
                                                try {
                                                    dc1Head = jo.getString("Header");
                                                    mFragmentNavigation.pushFragment(Fragment_MIS_DirectCostFirst.newInstance(mInt + 1));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } else if (jo.getString("class").equals("cashmovement")) {
                                    setValues(jo.getString("class"), "header", jo.getString("Header"));
                                    // The net movement is shown without the currency prefix, while
                                    // the in and out figures carry it.
                                    setValues(jo.getString("class"), "amt", jo.getString("NetMovement"));
                                    setValues(jo.getString("class"), "in", session.getString("Currency", "BD") + " " + jo.getString("In"));
                                    setValues(jo.getString("class"), "out", session.getString("Currency", "BD") + " " + jo.getString("Out"));
                                    TextView amt = mainview.findViewById(R.id.mis_cashmovement_amt);
                                    // Orange is applied whatever the sign of the net movement.
                                    amt.setTextColor(Color.parseColor("#ffa500"));

                                    mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if (mFragmentNavigation != null) {
                                                try {
                                                    // The cash movement tile shares dc1Head with the
                                                    // direct cost, payable and net profit tiles.
                                                    // Whichever of these was tapped last decides its
                                                    // value.
                                                    dc1Head = jo.getString("Header");
                                                    mFragmentNavigation.pushFragment(Fragment_MIS_CashMovmentFirst.newInstance(mInt + 1));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    });
                                }

                            }
                            // Reached only when every entry has parsed. An empty array skips the
                            // loop and just reveals the layout.
                            mainview.findViewById(R.id.mis_layout).setVisibility(View.VISIBLE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns early once the fragment has lost its context, before touching views or
                // building a Toast.
                if (getContext() == null) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
                Toast.makeText(getContext(), "Something went wrong. try again", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                return params;
            }
        };

        // Sets a 10000 ms timeout with zero retries, so there is a single attempt. The backoff
        // multiplier has no effect when there are no retries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    /**
     * Fills the payable, VAT and net profit tiles. It shows no loading panel and does not touch
     * mis_layout. Its views may therefore be filled while the layout is still hidden by
     * makeRequest.
     */
    private void makeRequestPayable() {
        Log.d("first","payable");

        String URL = MainActivity.serverURL + "v3_1/acFirstPagePayable.php";
        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @SuppressLint("ResourceType")
                    @Override
                    public void onResponse(String response) {
                        Log.d("first","payable response");

                        try {
                            JSONArray jArray = new JSONArray(response);
                            for (int i = 0; i < jArray.length(); i++) {

                                final JSONObject jo = jArray.getJSONObject(i);

                                // Unlike the tiles from makeRequest, this one has no isVisible
                                // check and is always filled. Its tap stores the header in
                                // dc1Head.
                                if (jo.getString("class").equals("payable")) {
                                    setValues(jo.getString("class"), "header", jo.getString("Header"));
                                    setValues(jo.getString("class"), "month", jo.getString("month") + " " + jo.getString("year"));
                                    setValues(jo.getString("class"), "amount", session.getString("Currency", "BD") + " " + jo.getString("Value"));

                                    mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (mFragmentNavigation != null) {
                                                try {
                                                    dc1Head = jo.getString("Header");
                                                    mFragmentNavigation.pushFragment(Fragment_MIS_PayableFirst.newInstance(mInt + 1));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    });
                                } else if (jo.getString("class").equals("vat")) {
                                    ((TextView) mainview.findViewById(R.id.h_vat_input)).setText(session.getString("Currency", "BD") + " " + jo.getString("vatInput"));
                                    ((TextView) mainview.findViewById(R.id.h_vat_output)).setText(session.getString("Currency", "BD") + " " + jo.getString("vatOutput"));
                                    ((TextView) mainview.findViewById(R.id.h_vat_quarter)).setText(jo.getString("vatQuarters"));

                                    // The VAT tile opens the VATQuarters activity directly and
                                    // writes no statics.
                                    mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            startActivity(new Intent(getContext(), VATQuarters.class));

                                        }
                                    });
                                } else if (jo.getString("class").equals("netprofit")) {
                                    // Last month's label and amount and this month's label and
                                    // amount go into four separate fields, each amount with the
                                    // currency prefix.
                                    setValues(jo.getString("class"), "header", jo.getString("Header"));
                                    setValues(jo.getString("class"), "lmtext", jo.getString("lmonth"));
                                    setValues(jo.getString("class"), "lmamount", session.getString("Currency", "BD") + " " + jo.getString("LastMonth"));
                                    setValues(jo.getString("class"), "tmtext", jo.getString("month"));
                                    setValues(jo.getString("class"), "tmamount", session.getString("Currency", "BD") + " " + jo.getString("Value"));

                                    // Commas are stripped before parsing, so "-1,234.5" parses as
                                    // -1234.5. A value below zero shows the down arrow tinted red.
                                    // Zero and above show the up arrow tinted green.
                                    if (Double.parseDouble(jo.getString("Compare").replace(",","")) < 0) {
                                        ImageView updown = mainview.findViewById(R.id.mis_netprofit_updown);
                                        updown.setBackgroundResource(R.drawable.expandlist_down);
                                        updown.setBackgroundTintList(ColorStateList.valueOf(Color.RED));
                                        // The absolute value is printed through Double's string
                                        // form, so a Compare of "-12.5" reads "Profit decrease by
                                        // 12.5%".
                                        setValues(jo.getString("class"), "percent", "Profit decrease by " + Math.abs(Double.parseDouble(jo.getString("Compare").replace(",",""))) + "%");
                                    } else {
                                        ImageView updown = mainview.findViewById(R.id.mis_netprofit_updown);
                                        updown.setBackgroundResource(R.drawable.expandlist_up);
                                        updown.setBackgroundTintList(ColorStateList.valueOf(Color.GREEN));
                                        // A Compare of "0" takes this branch and reads "Profit
                                        // increase by 0.0%". The ".0" comes from concatenating a
                                        // double.
                                        setValues(jo.getString("class"), "percent", "Profit increase by " + Math.abs(Double.parseDouble(jo.getString("Compare").replace(",",""))) + "%");
                                    }

                                    mainview.findViewById(MainActivity.getId("mis_" + jo.getString("class"), R.id.class)).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if (mFragmentNavigation != null) {
                                                try {
                                                    dc1Head = jo.getString("Header");
                                                    mFragmentNavigation.pushFragment(Fragment_MIS_NetProfitFirst.newInstance(mInt + 1));
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                        }
                                    });
                                }

                            }


                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure here is only logged: no Toast is shown and no view changes. The
                // payable, VAT and net profit tiles keep their layout defaults.
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("database", session.getString("Database", ""));
                params.put("id", session.getString("Id", "0"));
                return params;
            }
        };

        // Uses the same single 10000 ms attempt as makeRequest.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                10000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        requestQueue.add(stringRequest);

    }

    // Sets the text of the view whose id is "mis_<class>_<container>"
    void setValues(String class_, String container, String value) {
        // The layout must contain a TextView under this name for every class and field pair the
        // responses send. With no such view, v is null and setText throws.
        TextView v = mainview.findViewById(MainActivity.getId("mis_" + class_ + "_" + container, R.id.class));
        v.setText(value);
    }
}
