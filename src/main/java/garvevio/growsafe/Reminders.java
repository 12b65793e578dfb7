/*
 * Shows the signed-in user's reminders in a searchable list and fetches them fresh from the server
 * each time the screen resumes. onResume resets the two item lists and calls makeRequest, which
 * posts the session's database and Id values. On a non-empty JSON array reply, createList fills
 * both lists with equal entries, insertintoList attaches a new MyListAdapter over newList, and
 * onitemclick wires taps to the edit screen. anotherlist keeps the full set while newList holds
 * what is shown, so the search filter matches against anotherlist and replaces newList with its
 * result.
 */
package garvevio.growsafe;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.listviewitems.Items_Reminders;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reminders extends AppCompatActivity {
    /**
     * Session preferences; makeRequest reads the "Database" and "Id" entries from here, and each
     * falls back to an empty string.
     */
    SharedPreferences shared;
    ArrayAdapter<Items_Reminders> adapter;
    /**
     * Full, unfiltered copy of the fetched reminders. Both branches of the filter read from it, so
     * a narrowed search can be widened again and recover entries.
     */
    private List<Items_Reminders> anotherlist;
    /**
     * Entries currently shown. The adapter is built on this list, getView reads rows from it by
     * position, and publishResults replaces it with each filter result.
     */
    private List<Items_Reminders> newList;
    public JSONArray jsonArray;
    /**
     * Screen density, used in getView to turn 30 dp into pixels for header rows.
     */
    float scale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders);
        shared = getSharedPreferences("session",MODE_PRIVATE);
        scale = getResources().getDisplayMetrics().density;
        ImageView add_btn  = findViewById(R.id.rem_add);
        add_btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Reminders.this, Reminders_AddNew.class));
            }
        });

        EditText search = findViewById(R.id.searchBar);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // adapter is only assigned once a non-empty reply has arrived, so text typed
                // before then throws here, and the exception is caught and printed.
                try{
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e){e.printStackTrace();}
            }

            @Override
            public void afterTextChanged(Editable s) {}
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}


        });

    }
    /**
     * Adapter whose rows are drawn from newList and whose filter searches anotherlist.
     */
    private class MyListAdapter extends ArrayAdapter<Items_Reminders>{
        private searchFilter filter;

        MyListAdapter(){
            super(Reminders.this, R.layout.items_reminder, newList);

        }

        @NonNull
        @Override
        public android.widget.Filter getFilter(){
            // The filter is created on first use and then reused, so every search goes through the
            // same searchFilter instance.
            if(filter == null){
                filter = new searchFilter();
            }

            return filter;
        }
        @Override
        public @NonNull
        View getView(int position, View convertView , @NonNull ViewGroup parent) {

            // Row views are recycled, so both branches below must reset the header visibility and
            // the row height that an earlier item may have changed.
            View itemView = convertView;
            if(itemView == null){
                itemView = getLayoutInflater().inflate(R.layout.items_reminder, parent, false);
            }
            try{
                //find the reminder to work with
                Items_Reminders currentItem = newList.get(position);

                //fill the view
                TextView heading =  itemView.findViewById(R.id.i_rem_heading);
                TextView message =  itemView.findViewById(R.id.i_rem_message);
                TextView daysleft =  itemView.findViewById(R.id.i_rem_daysleft);
                TextView category =  itemView.findViewById(R.id.i_rem_category);
                TextView days =  itemView.findViewById(R.id.i_rem_dayofExpire);
                TextView year =  itemView.findViewById(R.id.i_rem_monthofExpire);
                // The category id, reminder id and date are also written into row views so that
                // the item click handler can read them back from the tapped view.
                TextView categid =  itemView.findViewById(R.id.i_rem_categid);
                TextView remId =  itemView.findViewById(R.id.i_rem_remId);
                TextView date =  itemView.findViewById(R.id.i_rem_date);

                heading.setText(currentItem.getSubject());
                message.setText(currentItem.getDescription());
                daysleft.setText(currentItem.getDaysleft());
                category.setText(currentItem.getCategory());
                days.setText(currentItem.getDays());
                year.setText(currentItem.getYear());
                categid.setText(currentItem.getCateId());
                remId.setText(currentItem.getRemId());
                date.setText(currentItem.getDate());

                try {
                    // The color string is parsed with Color.parseColor. A value it rejects throws,
                    // the exception is ignored, and the row keeps whatever tint it already had.
                    daysleft.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor((currentItem.getColor()))));
                }catch (Exception ignored){}


                // A subject equal to this marker turns the row into a section header. The row
                // shrinks to 30 dp, so at density 2.0 the height is (int)(2.0*30+0.5) = 60 px, and
                // the header view shows getHeader().
                if(heading.getText().toString().equals("makeHeader!!-")){
                    RelativeLayout layout = itemView.findViewById(R.id.i_rem_fulllayout);
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (scale * 30 + 0.5f)));

                    itemView.findViewById(R.id.i_rem_headers).setVisibility(View.VISIBLE);
                    TextView head = itemView.findViewById(R.id.i_rem_headers);
                    head.setText(currentItem.getHeader());

                }else {

                    // Ordinary rows hide the header view and restore wrap-content height, undoing
                    // anything a recycled header row set.
                    RelativeLayout layout = itemView.findViewById(R.id.i_rem_fulllayout);
                    itemView.findViewById(R.id.i_rem_headers).setVisibility(View.GONE);
                    layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            return itemView;
        }
        @SuppressLint("DefaultLocale")
        @SuppressWarnings("unchecked")
        private class searchFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                //constraints
                String charString = charSequence.toString().toLowerCase();
                FilterResults filterResults = new FilterResults();

                // A non-empty query such as "Wat" is lowercased to "wat", and an entry is kept if
                // any of its three lowercased fields contains that text. An empty query returns
                // anotherlist itself, not a copy.
                if(charString.length() > 0){
                    ArrayList<Items_Reminders> subList = new ArrayList<>();
                    List<Items_Reminders> tmplist = anotherlist;
                    int count = tmplist.size();

                    for(int i = 0; i < count; i++){
                        Items_Reminders reminder = tmplist.get(i);
                        if(reminder.getSubject().toLowerCase().contains(charString)||
                           reminder.getCategory().toLowerCase().contains(charString)||
                           reminder.getDescription().toLowerCase().contains(charString)
                            ){
                            subList.add(reminder);
                        }
                    }

                    filterResults.count = subList.size();
                    filterResults.values = subList;
                }else{
                    synchronized (this){
                        filterResults.values = anotherlist;
                        filterResults.count = anotherlist.size();
                    }
                }


                return filterResults;
            }
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // When the query was empty, newList now refers to the same object as anotherlist.
                newList = ((ArrayList<Items_Reminders>)filterResults.values);
                notifyDataSetChanged();
                // ArrayAdapter keeps the list object it was built with, so clear() and add() copy
                // the result into that list. This keeps getCount() in step with newList, which
                // getView indexes.
                clear();
                for(int i = 0, l = newList.size(); i < l; i++)
                    add(newList.get(i));
                notifyDataSetInvalidated();
            }
        }

    }
    /**
     * Reads the tapped row's date, reminder id, category, heading and message back from its text
     * views and passes them to the edit screen. Each extra is the TextView's CharSequence, not a
     * String.
     */
    private void onitemclick() {
        ListView list = findViewById(R.id.rem_lv);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TextView d = view.findViewById(R.id.i_rem_date);
                TextView r = view.findViewById(R.id.i_rem_remId);
                TextView c = view.findViewById(R.id.i_rem_category);
                TextView h = view.findViewById(R.id.i_rem_heading);
                TextView m = view.findViewById(R.id.i_rem_message);

                Intent go = new Intent(Reminders.this, Reminders_Edit.class);

                go.putExtra("date", d.getText());
                go.putExtra("remid", r.getText());
                go.putExtra("categ", c.getText());
                go.putExtra("heading", h.getText());
                go.putExtra("desc", m.getText());

                startActivity(go);


            }
        });
    }
    /**
     * Rebuilds both lists from jsonArray, adding two separate but equal Items_Reminders per
     * element, so that replacing or refilling newList leaves anotherlist intact. An element
     * missing any of the eleven keys throws on the first add, so that element is printed and
     * skipped in both lists.
     */
    public void createList() {
            newList.clear();
            anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                //fill listview
                JSONObject object = jsonArray.getJSONObject(i);
                newList.add(new Items_Reminders(object.getString("subject"), object.getString("description"), object.getString("daysleft"), object.getString("category"), object.getString("days"), object.getString("year"), object.getString("date"), object.getString("remId"),object.getString("cateId"),object.getString("color"),object.getString("header")));
                anotherlist.add(new Items_Reminders(object.getString("subject"), object.getString("description"), object.getString("daysleft"), object.getString("category"), object.getString("days"), object.getString("year"), object.getString("date"), object.getString("remId"),object.getString("cateId"),object.getString("color"),object.getString("header")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Creates a fresh adapter over the current newList. The search listener reaches it through the
     * adapter field.
     */
    private void insertintoList(){
        try{
            adapter = new MyListAdapter();
            ListView list = findViewById(R.id.rem_lv);
            list.setAdapter(adapter);}catch (Exception e){e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // New lists replace the old ones on every resume, so returning from the add or edit screen
        // reloads everything from the server.
        newList = new ArrayList<>();
        anotherlist = new ArrayList<>();
        anotherlist.clear();
        newList.clear();
        makeRequest();
    }

    private void makeRequest() {
        // The loading panel stays visible until either the response listener or the error listener
        // hides it.
        findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        RequestQueue queue = MainActivity.requestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cloud.example/android/v2_0/Reminder.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("stafflist",response);

                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        // An empty result is recognised only by the exact text "[]". In that case
                        // the list is detached and the empty-state view is shown.
                        if (response.equals("[]")) {
                            newList.clear();
                            anotherlist.clear();
                            ListView list = findViewById(R.id.rem_lv);
                            list.setAdapter(null);
                            list.setVisibility(View.GONE);
                            findViewById(R.id.rem_no).setVisibility(View.VISIBLE);
                        } else {
                            try {
                                findViewById(R.id.rem_lv).setVisibility(View.VISIBLE);
                                findViewById(R.id.rem_no).setVisibility(View.GONE);
                                //clear any previous list
                                newList.clear();
                                // Both lists are cleared before parsing, so a reply that is not a
                                // JSON array is printed and leaves the lists empty.
                                anotherlist.clear();
                                //create jsonarray
                                jsonArray = new JSONArray(response);
                                //create list
                                createList();
                                //insert into listview
                                insertintoList();
                                // Order matters here: createList must fill newList before
                                // insertintoList builds the adapter on it.
                                onitemclick();

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database",""));
                params.put("Id", shared.getString("Id",""));
                return params;
            }
        };
        int socketTimeout = 5000;//5 seconds
        // Each attempt waits up to 5000 ms. With a retry count of 0 a timeout is never retried, so
        // the backoff multiplier has no effect.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        postRequest.setRetryPolicy(policy);
        queue.add(postRequest);
    }
}
