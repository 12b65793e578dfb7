/*
 * Fetches the documents for one month and year from the portal and shows them in a searchable
 * ListView, opening DocumentDetails when a row is tapped. onCreateView takes the heading, month
 * and year from static fields on MainActivity, then makeRequest posts them along with the
 * session's database and Id. The response is parsed by createList into two lists, insertintoList
 * binds an adapter over one of them, and onitemclick attaches the tap handler. newList holds the
 * rows on screen and anotherlist holds the full set, so the search filter can narrow the view and
 * restore it without another request.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.listviewitems.Items_Documents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Documents extends Fragment {


    /**
     * Last parsed response array; createList walks it, so it must be assigned before that call.
     */
    public JSONArray jsonArray;
    ArrayAdapter<Items_Documents> adapter;
    /**
     * Rows currently shown; getView and the click handler index into it by position, and the
     * filter repoints it at each result.
     */
    private List<Items_Documents> newList = new ArrayList<>();
    /**
     * Unfiltered copy of every parsed row; the filter searches it and an empty query restores it.
     */
    private List<Items_Documents> anotherlist = new ArrayList<>();
    SharedPreferences shared;
    View mainview;
    /**
     * Copied from MainActivity in onCreateView and posted as request parameters.
     */
    String month;
    String year;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview= inflater.inflate(R.layout.fragment_documents, container, false);

        TextView textView = mainview.findViewById(R.id.document_heading);

        // Heading, year and month are static values that the folder screen's row click sets before
        // it opens this fragment.
        textView.setText(MainActivity.dfHeading);


        year=MainActivity.dfYear;
        month=MainActivity.dfMonth;

        // The session preferences are read only later, inside getParams, when Volley builds the
        // request body.
        shared= getContext().getSharedPreferences("session", Context.MODE_PRIVATE);

        // The request goes out before the search watcher is attached, and adapter stays null until
        // its response arrives.
        makeRequest();



        EditText input_search = mainview.findViewById(R.id.lv_search);

        //make dynamic searching
        input_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {

                // When user changed the Text
                try{
                    // Typing before a response has bound an adapter throws here on the null
                    // adapter, and the catch only prints it.
                    adapter.getFilter().filter(cs.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

        });

        return mainview;
    }

    /**
     * Draws its rows from newList, and its custom filter matches against anotherlist.
     */
    private class MyListAdapter extends ArrayAdapter<Items_Documents> {
        MyListAdapter(){
            // The adapter's own list starts as the same object as newList, so rows that createList
            // filled show without any copying.
            super(getActivity(), R.layout.items_documents, newList);
        }

        //filter
        private searchFilter filter;
        @Override
        public Filter getFilter() {
            // One filter instance is created on first use and reused for every query.
            if (filter == null){
                filter = new searchFilter();
            }
            return filter;
        }

        @Override
        @NonNull
        public View getView(int position, View view, @NonNull ViewGroup parent){

            if(view == null){
                view = getLayoutInflater().inflate(R.layout.items_documents, parent, false);
            }

            try{
                // Items are read from newList by position rather than through getItem, so newList
                // must match the adapter's list in size and order; publishResults copies one into
                // the other to keep that true.
                Items_Documents currentItem = newList.get(position);

                TextView headingView = view.findViewById(R.id.doc_header);
                TextView msgView = view.findViewById(R.id.doc_remarks);
                TextView dateView = view.findViewById(R.id.doc_date);
                TextView imageName = view.findViewById(R.id.doc_image);

                headingView.setText(currentItem.getHeading());
                msgView.setText(currentItem.getDesc());
                dateView.setText(currentItem.getDate());
                imageName.setText(currentItem.getImage());
            }catch (Exception e){
                e.printStackTrace();
            }

            return view;

        }


        private class searchFilter extends Filter{

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {

                // Matching ignores case: the query, each heading and each description are
                // lowercased before a substring test, so "tax" matches the heading "Tax Return".
                String filterString = constraint.toString().toLowerCase();

                FilterResults results = new FilterResults();

                // A non-empty query builds a new list of the rows whose heading or description
                // contains it; an empty query returns anotherlist itself, so every row comes back.
                if(filterString.length()>0)
                {
                    final ArrayList<Items_Documents> list = new ArrayList<Items_Documents>();

                    int count = anotherlist.size();
                    for (int i=0;i<count;i++)
                    {
                        Items_Documents currentItem = anotherlist.get(i);
                        String i_name = currentItem.getHeading().toLowerCase();
                        String i_desc = currentItem.getDesc().toLowerCase();

                        if(i_name.contains(filterString) || i_desc.contains(filterString))
                        {

                            list.add(currentItem);
                        }
                    }

                    results.count=list.size();
                    results.values=list;
                }
                else
                {
                    synchronized (this)
                    {
                        results.values = anotherlist;
                        results.count = anotherlist.size();
                    }
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // newList is repointed at the result before clear() empties the adapter's list,
                // and each result item is then added back, so the adapter ends with the same rows
                // in the same order as newList.
                newList= (ArrayList<Items_Documents>) results.values;
                MyListAdapter.this.notifyDataSetChanged();

                MyListAdapter.this.clear();
                int count = newList.size();
                for (int i=0; i<count; i++)
                {
                    MyListAdapter.this.add(newList.get(i));
                }

                MyListAdapter.this.notifyDataSetInvalidated();
            }

        }

    }

    /**
     * Attaches the tap handler; it runs after each successful response, once the adapter is bound.
     */
    private void onitemclick()
    {
        ListView listView = mainview.findViewById(R.id.documentLV);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TextView image = v.findViewById(R.id.doc_image);

                Intent i = new Intent(getContext(), DocumentDetails.class);
                // The image link is read from the tapped row's view, while the gsid comes from
                // newList at the same position.
                i.putExtra("ImageLink", image.getText());
                i.putExtra("GSId", newList.get(position).getGsid());
                startActivity(i);



            }
        });
    }

    /**
     * Rebuilds both lists from jsonArray, creating two separate Items_Documents per object so the
     * display list and the master list do not share item instances.
     */
    public void createList(){

        newList.clear();
        anotherlist.clear();

        for(int i = 0; i < jsonArray.length(); i++){
            try {
                JSONObject obj = jsonArray.getJSONObject(i);

                // An object missing any of these keys throws JSONException before either add, so
                // it is left out of both lists and the loop goes on.
                newList.add(new Items_Documents(obj.getString("Datee"), obj.getString("Remarks"), obj.getString("Header"),
                        obj.getString("ImageStatus"),obj.getString("DocumentType"),obj.getString("ImageName"),
                        obj.getString("documentName"),
                        obj.getString("gsid"),""));

                anotherlist.add(new Items_Documents(obj.getString("Datee"), obj.getString("Remarks"), obj.getString("Header"),
                        obj.getString("ImageStatus"),obj.getString("DocumentType"),obj.getString("ImageName"),
                        obj.getString("documentName"),
                        obj.getString("gsid"),""));

            } catch (JSONException e){
                e.printStackTrace();
            }

        }

    }

    private void insertintoList(){
        try{
            adapter = new MyListAdapter();
            ListView list = mainview.findViewById(R.id.documentLV);
            list.setAdapter(adapter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void makeRequest(){
        // The loading panel is shown here and hidden again in both the success and the error
        // callback.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        // RequestQueue initialized
        RequestQueue mRequestQueue = MainActivity.requestQueue(getContext());

        // String Request initialized
        StringRequest mStringRequest = new StringRequest(Request.Method.POST, "https://docs-portal.example/android/v1_0/documents.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // If the fragment has been detached before the reply arrives there is no context,
                // so the reply is dropped without touching any view.
                if (getContext() == null) return;
                Log.d("response", response);
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                // A literal "[]" means no documents: a toast is shown and the ListView is unbound,
                // while adapter keeps its previous value.
                if(response.equals("[]")){
                    Toast.makeText(getContext(),"No matching data found.",Toast.LENGTH_SHORT).show();
                    newList.clear();
                    final ListView list = mainview.findViewById(R.id.documentLV);
                    list.setAdapter(null);
                }
                else {
                    try {
                        jsonArray = new JSONArray(response);
                        createList();
                        insertintoList();
                        // Order matters: createList fills the lists, insertintoList binds an
                        // adapter over newList, and only then is the click handler attached.
                        onitemclick();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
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

                Map<String, String> params = new HashMap<>();
                // month and year come from MainActivity's statics; database and Id fall back to
                // empty strings when they are absent from the session.
                params.put("month", month);
                params.put("year", year);
                params.put("database", shared.getString("Database",""));
                params.put("Id", shared.getString("Id",""));

                return params;
            }
        };

        // A 5000 ms timeout with 0 retries makes a single attempt, so a timeout goes straight to
        // the error listener, which only hides the panel and logs.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(
                5000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);

        mStringRequest.setRetryPolicy(policy);
        mRequestQueue.add(mStringRequest);
    }


}
