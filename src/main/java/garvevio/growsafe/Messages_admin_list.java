/*
 * Shows a searchable list of client companies with their latest message, loaded from a server each
 * time the screen resumes, and opens the message screen for a tapped company. onResume calls
 * makeRequest, and its success callback parses the JSON array into two parallel lists, builds the
 * adapter and wires the row click handler, in that order. The search box drives the adapter's
 * filter, which reads the full list anotherlist and republishes the matches into newList. A tap
 * copies the row's Db value and company name into static fields on MainActivity before starting
 * Messages_admin, so those fields are set before that screen reads them.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import garvevio.growsafe.listviewitems.Items_ClientList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages_admin_list extends AppCompatActivity {

    /**
     * Session preferences; makeRequest reads the "Database" and "Id" keys from here to identify
     * the caller.
     */
    SharedPreferences shared;

    /**
     * Null until the first non-empty server response creates it in insertintoList; each later
     * non-empty response replaces it with a new instance.
     */
    ArrayAdapter<Items_ClientList> adapter;

    // newList is what the list shows; anotherlist keeps the unfiltered entries for searching
    private List<Items_ClientList> newList;
    private List<Items_ClientList> anotherlist;

    /**
     * Last parsed server response; createList reads it, so it must be set before that call.
     */
    public JSONArray jsonArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_admin_list); 

        shared = getSharedPreferences("session",MODE_PRIVATE);

        EditText editText=findViewById(R.id.searchBar);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Until a non-empty response has created the adapter, adapter is null here and
                    // the exception is caught, so typing before the list loads filters nothing.
                    Messages_admin_list.this.adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onitemclick(){
        ListView listView = findViewById(R.id.ac_years_details_lv);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getView writes each company's Db value into i_hr_id, so the id is read back from
                // the tapped row's views rather than from the data list.
                TextView idText = view.findViewById(R.id.i_hr_id);
                TextView companyNameText = view.findViewById(R.id.i_hr_name);
                String id_text = idText.getText().toString();
                String companyname_text = companyNameText.getText().toString();
                // These static fields carry the choice to Messages_admin and must be set before
                // that activity starts.
                MainActivity.databaseCompany = id_text;
                MainActivity.databaseCompanyName = companyname_text;
                Intent intent = new Intent(Messages_admin_list.this, Messages_admin.class);
                Messages_admin_list.this.startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts with new, empty lists and reloads them from the server.
        newList = new ArrayList<>();
        anotherlist = new ArrayList<>();
        anotherlist.clear();
        newList.clear();
        makeRequest();
    }

    /**
     * Builds both lists from jsonArray, one entry per JSON object, with separate but equal
     * Items_ClientList instances in each list. Each object needs all six keys: CompanyName,
     * CompanyLogo, Unread, Time, Db and Message. If any key is absent, the constructor arguments
     * throw before either add, so that object is skipped in both lists and the loop goes on.
     */
    public void createList(){
        newList.clear();
        anotherlist.clear();
        for(int i=0; i<jsonArray.length(); i++){
            try {
                JSONObject jo =jsonArray.getJSONObject(i);
                newList.add(new Items_ClientList(
                        jo.getString("CompanyName"), jo.getString("CompanyLogo"),jo.getString("Unread"),jo.getString("Time"),jo.getString("Db"),jo.getString("Message")));
                anotherlist.add(new Items_ClientList(
                        jo.getString("CompanyName"), jo.getString("CompanyLogo"),jo.getString("Unread"),jo.getString("Time"),jo.getString("Db"),jo.getString("Message")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates a new adapter over the current newList and attaches it to the list view; it runs
     * after createList so the adapter starts with the parsed entries.
     */
    private void insertintoList() {
        try{
            adapter = new Messages_admin_list.MyListAdapter();
            ListView list= findViewById(R.id.ac_years_details_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds each row by position from the newList field, which the filter below reassigns before
     * refilling the adapter.
     */
    private class MyListAdapter extends ArrayAdapter<Items_ClientList> {
        private MyListAdapter() {
            super(Messages_admin_list.this, R.layout.items_clientlist, newList);
        }

        @NonNull
        @Override
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (view == null)
                view = getLayoutInflater().inflate(R.layout.items_clientlist, parent, false);

            try {
                Items_ClientList currentCompany = newList.get(position);

                TextView companyId = view.findViewById(R.id.i_hr_id);
                TextView companyName = view.findViewById(R.id.i_hr_name);
                TextView messageText = view.findViewById(R.id.i_hr_location);
                TextView timeText = view.findViewById(R.id.i_hr_code);
                ImageView image = view.findViewById(R.id.i_hr_image);

                companyId.setText(currentCompany.getDB());
                companyName.setText(currentCompany.getCompanyName());
                messageText.setText(currentCompany.getMessage());
                timeText.setText(currentCompany.getTime());

                // A row whose message text is the literal string "null" hides both the message and
                // its time. Other rows show both again, which is needed because inflated rows are
                // reused.
                if(messageText.getText().equals("null")){
                    messageText.setVisibility(View.GONE);
                    timeText.setVisibility(View.GONE);
                }else{
                    messageText.setVisibility(View.VISIBLE);
                    timeText.setVisibility(View.VISIBLE);
                }

                // Picasso loads the logo URL asynchronously and shows the noimage drawable until
                // the image arrives.
                Picasso.get().load(currentCompany.getCompanyLogo())
                        .placeholder(ContextCompat.getDrawable(getContext(),R.mipmap.noimage))
                        .into(image);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return view;
        }

        private searchFilter filter;

        @Override
        @NonNull
        public Filter getFilter() {
            // Created lazily and then reused, so one filter instance serves every keystroke.
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        private class searchFilter extends Filter {
            /**
             * Matching is a case-insensitive substring test on the company name against the
             * unfiltered anotherlist; for example "Ac" becomes "ac" and matches both "ACME Ltd"
             * and "Lacey Co". An empty query returns anotherlist itself, which restores the full
             * list. Filter runs this method on a worker thread.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint)   {
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();

                if (constraint.toString().length() > 0) {
                    ArrayList<Items_ClientList> found = new ArrayList<>();
                    int originalListSize = anotherlist.size();
                    for (int i = 0; i < originalListSize; i++) {
                        Items_ClientList client = anotherlist.get(i);
                        if (client.getCompanyName().toLowerCase().contains(constraint)){
                            found.add(client);
                        }
                    }
                    result.count = found.size();
                    result.values = found;

                } else {
                    synchronized (this) {
                        result.values=anotherlist;
                        result.count=anotherlist.size();
                    }
                }
                return result;

            }
            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // The result list becomes the newList field that getView reads. The adapter's own
                // stored list is then emptied and refilled with the same entries so that its count
                // matches newList.
                newList=(ArrayList<Items_ClientList>) results.values;
                MyListAdapter.this.notifyDataSetChanged();
                MyListAdapter.this.clear();
                for (int i = 0, l = newList.size(); i < l; i++){
                    MyListAdapter.this.add(newList.get(i));

                }
                MyListAdapter.this.notifyDataSetInvalidated();
            }
        }
    }

    private void makeRequest()
    {
    // The loading panel covers the wait; both the success and the error callbacks hide it again.
    findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String url ="https://clientcloud.example/android/v2_0/client_list.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.d("testtttt", response);
                        try {
                            findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                            // An exact "[]" body means there are no clients: both lists are
                            // emptied, the adapter is detached and the list view is hidden.
                            if(response.equals("[]"))
                            {
                                newList.clear();
                                anotherlist.clear();
                                ListView list= findViewById(R.id.ac_years_details_lv);
                                list.setAdapter(null);
                                list.setVisibility(View.GONE);
                            }
                            else {
                                try {
                                    findViewById(R.id.ac_years_details_lv).setVisibility(View.VISIBLE);
                                    newList.clear();
                                    anotherlist.clear();
                                    // A body that is not a JSON array throws here after the lists
                                    // have been cleared, and the exception is only logged.
                                    jsonArray = new JSONArray(response);
                                    createList();
                                    insertintoList();
                                    onitemclick();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> map = new HashMap<String, String>();
                // Session values that are not stored are sent as empty strings.
                map.put("database",shared.getString("Database",""));
                map.put("Id",shared.getString("Id",""));
                return map;
            }

        };
        // A 5000 ms timeout with 0 retries gives each request a single attempt; the error listener
        // fires if no reply comes within 5 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
