/*
 * Searches documents as the user types: each change to the search field posts the whole text, and
 * the reply fills a list whose rows open DocumentDetails. Replies can come back out of order, so a
 * response is dropped unless its search text still matches the field; an accepted reply clears and
 * refills newList and sets a fresh adapter. The adapter draws from newList and the click handler
 * indexes into it, so a tapped position always names the document that row shows.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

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

/** The dashboard's search bar: the company's documents whose header or remarks hold the text typed. */
public class Fragment_Search extends BaseFragment {
    SharedPreferences shared;
    View mainview;
    /**
     * Backing list shared by the adapter and the click handler; refilled in place for each
     * accepted reply.
     */
    private List<Items_Documents> newList = new ArrayList<>();

    /**
     * Stores n under BaseFragment's ARGS_INSTANCE key; nothing in this fragment reads it back.
     */
    public static Fragment_Search newInstance(int n) {
        Bundle args = new Bundle();
        args.putInt(ARGS_INSTANCE, n);
        Fragment_Search fragment = new Fragment_Search();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainview = inflater.inflate(R.layout.fragment_documents, container, false);
        ((TextView) mainview.findViewById(R.id.document_heading)).setText("Search documents");
        // Hidden at start because nothing is fetched until the first keystroke.
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
        shared = getContext().getSharedPreferences("session", Context.MODE_PRIVATE);
        ((EditText) mainview.findViewById(R.id.lv_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every edit, deletions included, so typing "pipe" sends four requests
                // (p, pi, pip, pipe) and clearing the field sends an empty search.
                makeRequest(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ((ListView) mainview.findViewById(R.id.documentLV)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(getContext(), DocumentDetails.class);
                // Only the image name and gsid travel to the details screen.
                i.putExtra("ImageLink", newList.get(position).getImage());
                i.putExtra("GSId", newList.get(position).getGsid());
                startActivity(i);
            }
        });
        return mainview;
    }

    /**
     * Wraps newList itself rather than a copy of it, so the list must be cleared and refilled
     * before a new adapter is set.
     */
    private class MyListAdapter extends ArrayAdapter<Items_Documents> {
        MyListAdapter() {
            super(getActivity(), R.layout.items_documents, newList);
        }

        @Override
        @NonNull
        public View getView(int position, View view, @NonNull ViewGroup parent) {
            if (view == null) {
                // Reuses a recycled row when one is given, inflating only for new rows.
                view = getLayoutInflater().inflate(R.layout.items_documents, parent, false);
            }
            Items_Documents currentItem = newList.get(position);
            ((TextView) view.findViewById(R.id.doc_header)).setText(currentItem.getHeading());
            ((TextView) view.findViewById(R.id.doc_remarks)).setText(currentItem.getDesc());
            ((TextView) view.findViewById(R.id.doc_date)).setText(currentItem.getDate());
            ((TextView) view.findViewById(R.id.doc_image)).setText(currentItem.getImage());
            return view;
        }
    }

    /**
     * Shows the loading panel at once; it is hidden by the reply for the current text or by an
     * error.
     */
    private void makeRequest(final String search) {
        mainview.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        RequestQueue queue = MainActivity.requestQueue(getContext());
        StringRequest sr = new StringRequest(Request.Method.POST, MainActivity.serverURL + "v3_1/docSearch.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // left before the answer, or the answer of an older text typed
                if (getContext() == null || !search.equals(((EditText) mainview.findViewById(R.id.lv_search)).getText().toString())) return;
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                ListView list = mainview.findViewById(R.id.documentLV);
                // Cleared before parsing, so a no-match reply or a parse failure leaves no old
                // rows behind.
                newList.clear();
                // Only the exact text "[]" counts as no match and gets a toast.
                if (response.equals("[]")) {
                    Toast.makeText(getContext(), "No matching data found.", Toast.LENGTH_SHORT).show();
                    list.setAdapter(null);
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = jsonArray.getJSONObject(i);
                            // Items_Documents takes nine strings; here date, remarks, header,
                            // image name and gsid are filled and the other four are empty.
                            newList.add(new Items_Documents(obj.getString("Datee"), obj.getString("Remarks"), obj.getString("Header"),
                                    "", "", obj.getString("ImageName"), "", obj.getString("gsid"), ""));
                        }
                        list.setAdapter(new MyListAdapter());
                    } catch (JSONException e) {
                        // A reply that is not a valid array empties the list view without telling
                        // the user.
                        list.setAdapter(null);
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, timeouts included, hides the panel and only logs.
                mainview.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                // This endpoint takes the session id under lowercase id.
                params.put("id", shared.getString("Id", ""));
                params.put("search", search);
                return params;
            }
        };
        // Five-second timeout with no retries.
        sr.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }
}
