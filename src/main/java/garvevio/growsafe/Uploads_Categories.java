/*
 * Shows the upload categories for one chosen period and opens the detail screen for a tapped
 * category. On creation it titles the screen from the static period fields of Uploads_Months,
 * either a single day or a month and year. It then POSTs that period along with the database and
 * id from the "session" preferences. A non-empty JSON array reply is turned into row items and
 * bound to the list through an inner adapter, and only then is the click handler attached. A tap
 * stores that row's image status back into Uploads_Months before starting Uploads_Details.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import garvevio.growsafe.listviewitems.Items_Upload_category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Uploads_Categories extends AppCompatActivity {
    /**
     * Holds the last parsed reply; createList reads it, so it must be set before that call.
     */
    public JSONArray jsonArray;
    /**
     * Backing list of the adapter, and the list that getView and the click handler index by
     * position; createList rebuilds it in place, so the adapter keeps the same list object.
     */
    private List<Items_Upload_category> newList = new ArrayList<>();
    ArrayAdapter<Items_Upload_category> adapter;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uploads_categories);
        TextView header=findViewById(R.id.textView10);
        // A date of "-1" means no single day was picked, so the title falls back to month and
        // year; any other value is shown exactly as given after "Uploads - ".
        if(!Uploads_Months.uploadDate.equals("-1")){
            header.setText("Uploads - "+Uploads_Months.uploadDate);
        }
        else{
            String updatedMonth="";
            // The month arrives as a non-padded number string; any value outside "1" to "11",
            // including "12", falls to default and reads December.
            switch (Uploads_Months.uploadMonth){
                case "1":
                    updatedMonth="January";
                    break;
                case "2":
                    updatedMonth="February";
                    break;
                case "3":
                    updatedMonth="March";
                    break;
                case "4":
                    updatedMonth="April";
                    break;
                case "5":
                    updatedMonth="May";
                    break;
                case "6":
                    updatedMonth="June";
                    break;
                case "7":
                    updatedMonth="July";
                    break;
                case "8":
                    updatedMonth="August";
                    break;
                case "9":
                    updatedMonth="September";
                    break;
                case "10":
                    updatedMonth="October";
                    break;
                case "11":
                    updatedMonth="November";
                    break;
                default:
                    updatedMonth="December";
                    break;
            }
            header.setText("Uploads - "+updatedMonth+" "+Uploads_Months.uploadYear);

        }
        // Read here, before makeRequest, so that getParams finds the session values when Volley
        // builds the body; missing keys are sent as empty strings.
        shared=getSharedPreferences("session",MODE_PRIVATE);
        makeRequest();
    }

    private void makeRequest() {
        String url = MainActivity.serverURL + "v3/uploadCategories.php";
        RequestQueue queue = MainActivity.requestQueue(this);
        StringRequest sr = new StringRequest(Request.Method.POST, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // An empty array and a literal null body both mean no rows; detaching the adapter
                // blanks the list on screen.
                if(response.equals("[]")||response.equals("null")){
                    Toast.makeText(Uploads_Categories.this,"No matching data found.",Toast.LENGTH_SHORT).show();
                    ListView list=findViewById(R.id.category_listview);
                    list.setAdapter(null);
                }
                else {
                    try {
                        // Order matters: the list is filled before the adapter is built on it, and
                        // clicks are wired only once rows exist. A body that is not a JSON array
                        // throws here, is logged, and leaves the screen unchanged.
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        onitemclick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Period values are read from Uploads_Months when Volley builds the body, not when
                // the request object is created.
                Map<String, String> params = new HashMap<>();
                params.put("database",shared.getString("Database",""));
                params.put("id", shared.getString("Id", ""));
                params.put("month", Uploads_Months.uploadMonth);
                params.put("year", Uploads_Months.uploadYear);
                params.put("date", Uploads_Months.uploadDate);

                return params;
            }
        };

        // A 50-second timeout with zero retries, so a slow POST is sent once and then reported to
        // the error listener, which only logs it.
        sr.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    private void onitemclick() {
        ListView list=findViewById(R.id.category_listview);
        AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes newList directly, which matches the rows on screen because
                // the adapter is built on that same list.
                Uploads_Months.uploadStatus=newList.get(position).getImageStatus();
                startActivity(new Intent(Uploads_Categories.this,Uploads_Details.class));

            }
        };
        list.setOnItemClickListener(itemClickListener);
    }

    public void createList() {
        newList.clear();
        // An element missing any of the nine keys throws before add, so it is skipped whole and
        // later elements still load.
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject obj = jsonArray.getJSONObject(i);
                newList.add(new Items_Upload_category(obj.getString("status"), obj.getString("heading"), obj.getString("Head"), obj.getString("Docs"), obj.getString("Mb"),
                        obj.getString("TColor"), obj.getString("BColor"), obj.getString("Image"), obj.getString("ImageStatus") ));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list=findViewById(R.id.category_listview);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row renderer over newList; every visual detail of a row, including image, colours and
     * height, comes from the server-supplied fields of its item.
     */
    private class MyListAdapter extends ArrayAdapter<Items_Upload_category> {
        MyListAdapter() {
            super(Uploads_Categories.this, R.layout.items_upload_category, newList);
        }

        @Override
        @NonNull
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            // Recycled views are reused; the code below sets text, background, height and divider
            // visibility on each pass, so values from an earlier row are overwritten.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.items_upload_category, parent, false);
            }
            try {
                final Items_Upload_category f = newList.get(position);
                TextView head = view.findViewById(R.id.cat_head);
                TextView docs = view.findViewById(R.id.cat_docs);
                TextView mb = view.findViewById(R.id.cat_mb);
                ImageView image = view.findViewById(R.id.cat_icons);
                RelativeLayout cat_layout_main = view.findViewById(R.id.cat_layout);
                RelativeLayout cat_layout = view.findViewById(R.id.catLayoutInside);
                // Loads the image URL asynchronously, showing the noimage placeholder while it
                // loads.
                Picasso.get().load(f.getImage()).placeholder(ContextCompat.getDrawable(Uploads_Categories.this, R.mipmap.noimage)).into(image);
                head.setText(f.getHead());
                docs.setText(f.getDocs());
                mb.setText(f.getMb());
                // Builds a vertical gradient from TColor at the top to BColor at the bottom;
                // Color.parseColor throws on a string it cannot parse, and the catch below logs
                // it, leaving the rest of this row's setup undone.
                GradientDrawable drawable = new GradientDrawable(
                        GradientDrawable.Orientation.TOP_BOTTOM,
                        new int[]{
                                Color.parseColor(f.getTColor()),
                                Color.parseColor(f.getBColor())
                        });
                // The radius is scaled by density; for example, 20dp at density 3.0 gives 60px.
                drawable.setCornerRadius(pxFromDp(Uploads_Categories.this, 20));
                cat_layout.setBackground(drawable);

                // Only the "All" category gets the taller 130dp row with the divider shown; any
                // other status gets 90dp, with the divider removed from the layout.
                if(f.getImageStatus().equals("All")){
                    RelativeLayout.LayoutParams lp=
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    pxFromDpInt(Uploads_Categories.this, 130)
                            );
                    cat_layout_main.setLayoutParams(lp);
                    view.findViewById(R.id.div).setVisibility(View.VISIBLE);
                }
                else{
                    RelativeLayout.LayoutParams lp=
                            new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT,
                                    pxFromDpInt(Uploads_Categories.this, 90)
                            );
                    cat_layout_main.setLayoutParams(lp);
                    view.findViewById(R.id.div).setVisibility(View.GONE);
                }



            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Converts dp to pixels by multiplying by the screen density; for example, 130dp at density
     * 2.625 yields 341.25.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    // Truncates the pixel value by cutting off the decimal part of its string form
    public static int pxFromDpInt(final Context context, final float dp) {
        // Takes the same product as pxFromDp, then parses the digits before the dot, so "341.25"
        // becomes 341; callers use the result as a layout height in pixels.
        String str=String.valueOf(dp * context.getResources().getDisplayMetrics().density);
        String arr[]=str.split("\\.");
        return Integer.parseInt(arr[0]);
    }



}
