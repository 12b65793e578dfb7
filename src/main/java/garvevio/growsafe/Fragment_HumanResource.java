/*
 * Shows a searchable list of staff loaded from a backend. Each time the fragment resumes, it posts
 * the session's database and Id to a staff-list endpoint. It parses the JSON array reply into two
 * parallel lists: one is bound to a ListView through an inner ArrayAdapter, and the other keeps
 * the full set for the search bar's filter. Tapping a row stores that row's id in the static
 * staffId and pushes a details fragment one level deeper. onCreateView must run before onResume,
 * because the request and list code reach every view through mainview.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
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
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import garvevio.growsafe.listviewitems.Items_HumanRecource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_HumanResource extends BaseFragment {
    /**
     * Holds the last parsed response; createList reads it, so it must be assigned before that
     * call.
     */
    public JSONArray jsonArray;
    SharedPreferences shared;
    /**
     * Static, so the id set by a row tap outlives this instance and can be read without a
     * reference to it.
     */
    public static String staffId;
    ArrayAdapter<Items_HumanRecource> adapter;
    /**
     * Rows currently shown: this is the list handed to the adapter's constructor, getView indexes
     * into it, and publishResults replaces it with each filter result.
     */
    private List<Items_HumanRecource> newList;
    /**
     * Full unfiltered copy that the search filter scans, so narrowing the query never loses rows.
     */
    private List<Items_HumanRecource> anotherlist;

    View mainview;

    public static Fragment_HumanResource newInstance(int n) {
        Bundle args = new Bundle();
        // The page depth n is kept in the arguments bundle under a package-qualified key.
        args.putInt("garvevio.growsafe.argsInstance", n);
        Fragment_HumanResource fragment = new Fragment_HumanResource();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_humanresource, container, false);
        // The "session" preferences supply the Database and Id values that getParams sends with
        // the request.
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        EditText editText = mainview.findViewById(R.id.searchBar);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // adapter stays null until the first non-empty response, so typing before the data
                // arrives throws here and the exception is only printed.
                try {
                    adapter.getFilter().filter(s.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        return mainview;
    }

    /**
     * The clicked id is read back from the row's i_hr_id view, which getView fills from the item,
     * so it matches the visible row even when filtering has changed positions.
     */
    private void onitemclick() {
        ListView listV = mainview.findViewById(R.id.ac_years_details_lv);
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent,
                                    View viewClicked, int position, long idInDb) {
                TextView idv = viewClicked.findViewById(R.id.i_hr_id);
                staffId = idv.getText().toString();
                mFragmentNavigation.pushFragment(Fragment_Staff_Details.newInstance(mInt + 1));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh lists and a new request on every resume, so coming back from the details screen
        // reloads the staff list.
        newList = new ArrayList<>();
        anotherlist = new ArrayList<>();
        anotherlist.clear();
        newList.clear();
        makeRequest();
    }

    /**
     * Builds two separate but equal item objects per element, so the two lists share no instances.
     * All seven keys are read before either add, so an element missing one (say the second of
     * three lacks "Status") throws JSONException and is skipped in both lists, leaving two rows in
     * each.
     */
    public void createList() {
        newList.clear();
        anotherlist.clear();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject jobject = jsonArray.getJSONObject(i);
                newList.add(new Items_HumanRecource(jobject.getString("Name"), jobject.getString("location"),
                        jobject.getString("Service"), jobject.getString("Code"),
                        jobject.getString("ImageName"),
                        jobject.getString("Status"), jobject.getString("Id")));
                anotherlist.add(new Items_HumanRecource(jobject.getString("Name"), jobject.getString("location"),
                        jobject.getString("Service"), jobject.getString("Code"),
                        jobject.getString("ImageName"),
                        jobject.getString("Status"), jobject.getString("Id")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void insertintoList() {
        try {
            // A new adapter is built for every successful response and replaces the previous one
            // on the ListView.
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.ac_years_details_lv);
            list.setAdapter(adapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void makeRequest() {
        // The loading panel is hidden again in both the success and error listeners.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

        RequestQueue requestQueue = MainActivity.requestQueue(getContext());

        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/android/v1_0/staff_list.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                            // Only the exact text "[]" counts as no staff: the lists are cleared,
                            // the adapter detached and the hr_nostaff message shown. Any other
                            // text takes the parse path.
                            if (response.equals("[]")) {
                                newList.clear();
                                anotherlist.clear();
                                ListView list = mainview.findViewById(R.id.ac_years_details_lv);
                                list.setAdapter(null);
                                list.setVisibility(View.GONE);
                                mainview.findViewById(R.id.hr_nostaff).setVisibility(View.VISIBLE);
                            } else {
                                try {
                                    mainview.findViewById(R.id.ac_years_details_lv).setVisibility(View.VISIBLE);
                                    mainview.findViewById(R.id.hr_nostaff).setVisibility(View.GONE);
                                    newList.clear();
                                    anotherlist.clear();
                                    // Invalid JSON throws JSONException before createList runs,
                                    // and it is only printed.
                                    jsonArray = new JSONArray(response);
                                    createList();
                                    insertintoList();
                                    // The click listener is attached after the adapter, once rows
                                    // exist.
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
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the spinner is hidden; the list and the no-staff message
                        // keep their previous state.
                        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // A missing preference key is sent as an empty string.
                params.put("database", shared.getString("Database", ""));
                params.put("Id", shared.getString("Id", ""));
                return params;
            }
        };
        // A 5000 ms timeout with 0 retries gives a single attempt; a request still pending after 5
        // seconds goes to the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }


    /**
     * Binds staff items to rows and supplies the search filter that rewrites the shown list.
     */
    private class MyListAdapter extends ArrayAdapter<Items_HumanRecource> {
        private searchFilter filter;

        MyListAdapter() {
            // The adapter is backed by the newList object that exists at construction.
            super(getActivity(), R.layout.items_humanresource, newList);
        }

        @Override
        public android.widget.Filter getFilter() {
            // The filter is created once, on first use, and reused for later queries.
            if (filter == null) {
                filter = new searchFilter();
            }
            return filter;
        }

        @NonNull
        @Override
        public View getView(int position, View itemView, @NonNull ViewGroup parent) {
            // Recycled row views are reused, and only a null view is inflated.
            if (itemView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_humanresource, parent, false);
            }
            try {
                Items_HumanRecource currentItem = newList.get(position);
                TextView i_hr_id = itemView.findViewById(R.id.i_hr_id);
                TextView i_hr_name = itemView.findViewById(R.id.i_hr_name);
                TextView i_hr_service = itemView.findViewById(R.id.i_hr_service);
                TextView i_hr_status = itemView.findViewById(R.id.i_hr_status);
                TextView i_hr_location = itemView.findViewById(R.id.i_hr_location);
                TextView i_hr_code = itemView.findViewById(R.id.i_hr_code);
                ImageView i_hr_image = itemView.findViewById(R.id.i_hr_image);

                i_hr_id.setText(currentItem.getId());
                i_hr_name.setText(currentItem.getName());
                i_hr_service.setText(currentItem.getService());
                i_hr_status.setText(currentItem.getStatus());
                i_hr_location.setText(currentItem.getLocation());
                i_hr_code.setText(currentItem.getCode());
                // Prefixes are case-sensitive and checked in order, for example "Active" gives
                // green, "Vacation leave" gives black, and "Expired" (which does not start with
                // "Expiry") falls through to red.
                if (currentItem.getStatus().startsWith("Expiry")) {
                    i_hr_status.setBackgroundResource(R.drawable.label_status_orange);
                } else if (currentItem.getStatus().startsWith("No ")) {
                    i_hr_status.setBackgroundResource(R.drawable.label_status_blue);
                } else if (currentItem.getStatus().startsWith("Acti")) {
                    i_hr_status.setBackgroundResource(R.drawable.label_status_green);
                } else if (currentItem.getStatus().startsWith("Vacation")) {
                    i_hr_status.setBackgroundResource(R.drawable.label_status_black);
                } else {
                    i_hr_status.setBackgroundResource(R.drawable.label_status_red);
                }

                // Picasso loads getImage into the row's image view and shows the noimage drawable
                // until it arrives.
                Picasso.get().load(currentItem.getImage()).placeholder
                        (ContextCompat.getDrawable(getContext(), R.mipmap.noimage)).into(i_hr_image);
            } catch (Exception e) {
                // If binding throws, the view is returned with whatever content it already held.
                e.printStackTrace();
            }
            return itemView;
        }

        private class searchFilter extends android.widget.Filter {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is lower-cased once, and each field is lower-cased before a substring
                // test.
                constraint = constraint.toString().toLowerCase();
                FilterResults result = new FilterResults();
                // A non-empty query keeps staff whose code, name, location or status contains it;
                // service is not searched. For example, "ali" matches the name "Alice" or the
                // location "Dalian".
                if (constraint.toString().length() > 0) {
                    ArrayList<Items_HumanRecource> filteredItems = new ArrayList<>();

                    for (int i = 0, l = anotherlist.size(); i < l; i++) {
                        Items_HumanRecource staff = anotherlist.get(i);
                        if (staff.getCode().toLowerCase().contains(constraint) ||
                                staff.getName().toLowerCase().contains(constraint) ||
                                staff.getLocation().toLowerCase().contains(constraint) ||
                                staff.getStatus().toLowerCase().contains(constraint)
                        )
                            filteredItems.add(staff);
                    }
                    result.count = filteredItems.size();
                    result.values = filteredItems;
                } else {
                    // An empty query yields anotherlist itself, with its full size as the count.
                    synchronized (this) {
                        result.values = anotherlist;
                        result.count = anotherlist.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // NOTE: this function is *always* called from the UI thread.
                newList = (ArrayList<Items_HumanRecource>) results.values;

                MyListAdapter.this.notifyDataSetChanged();

                // The adapter's own contents are rebuilt from the result, one add per item, and
                // then invalidated so the ListView redraws.
                MyListAdapter.this.clear();
                for (int i = 0, l = newList.size(); i < l; i++)
                    MyListAdapter.this.add(newList.get(i));
                MyListAdapter.this.notifyDataSetInvalidated();
            }

        }

    }

}
