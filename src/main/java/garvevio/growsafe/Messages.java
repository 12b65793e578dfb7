/*
 * Shows one user's chat thread, keeping a copy in a local database table and refreshing it from a
 * backend with Volley POST requests. Each resume first draws the cached rows through createList
 * and insertintoList. Then makeRequest fetches the server's list, replaces the cached table with
 * it and redraws. Sending posts the typed text through sendMessage while the send button is
 * disabled; a success calls makeRequest, and a failure re-enables the button. A receiver
 * registered only between onResume and onPause also calls makeRequest for each matching in-app
 * broadcast, and both requests post the session values read in onCreate.
 */
package garvevio.growsafe;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import garvevio.growsafe.listviewitems.Items_Messages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends AppCompatActivity {

    /**
     * Rows shown by the list. MyListAdapter is built over this exact list object, so createList
     * must refill it before insertintoList creates the adapter.
     */
    private List<Items_Messages> newList = new ArrayList<>();
    ArrayAdapter<Items_Messages> adapter;

    public JSONArray jsonArray;
	
	/**
	 * Session preferences. Their Database and Id values are posted with every request and default
	 * to empty strings when absent.
	 */
	SharedPreferences shared;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
		
		shared = getSharedPreferences("session",MODE_PRIVATE);

        ImageButton send = findViewById(R.id.msg_send);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText new_msg_text = findViewById(R.id.msg_text);
                // Empty input sends nothing. The button is disabled before the request so a second
                // tap cannot post twice. The field is cleared at once, and sendMessage's error
                // listener refills it if the network call fails.
                if(new_msg_text.getText().toString().length() > 0){
                    disableButton();
                    sendMessage(new_msg_text.getText().toString());
                    new_msg_text.setText("");
                }
            }
        });
    }


    void disableButton(){
        ImageButton send = findViewById(R.id.msg_send);
        send.setEnabled(false);
        send.setClickable(false);
    }

    void enableButton(){
        ImageButton send = findViewById(R.id.msg_send);
        send.setEnabled(true);
        send.setClickable(true);
    }

    public void createList() {
        // Cleared first so that repeated calls replace the rows rather than append duplicates.
        newList.clear();

        DatabaseHelper db = new DatabaseHelper(Messages.this);

        Cursor data = db.getAllDataChat();
        while (data.moveToNext()) {
            // The arguments follow the order Messages_admin uses when building rows from JSON
            // (Subject, Messages, MDate, User, checked), which is why column 3 is read before
            // column 2.
            newList.add(new Items_Messages(data.getString(0), data.getString(1), data.getString(3), data.getString(2),data.getString(4)));
        }

        // Closed on every call because a new helper is opened each time.
        data.close();
        db.close();
    }

    private void insertintoList(){
        try {
            // A fresh adapter is built over newList on each call. Selecting the row count as the
            // position moves the list to its end, so the newest message is in view.
            adapter = new MyListAdapter();
            ListView list = findViewById(R.id.message_lv);
            list.setAdapter(adapter);
            list.setSelection(adapter.getCount());
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    private void makeRequest(){
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/android/v2_0/messages.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // An empty array or a literal null body means there are no messages. The
                        // rows are dropped, the adapter is detached and the cached chat table is
                        // wiped, so the next resume draws nothing old.
                        if(response.equals("[]") || response.equals("null")) {

                            newList.clear();

                            final ListView list = findViewById(R.id.message_lv);
                            list.setAdapter(null);

                            DatabaseHelper db = new DatabaseHelper(Messages.this);
                            db.deleteDataChats();
                            db.close();
                        } else {

                            try {
                                // Parsing the fetched Json String to JSON Array
                                jsonArray = new JSONArray(response);


                                // The cached table is emptied before the inserts, so it ends up
                                // holding exactly the server's list. The sixth insertChat argument
                                // is always an empty string here.
                                DatabaseHelper db = new DatabaseHelper(Messages.this);
                                db.deleteDataChats();

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    //getting the json object of the particular index inside the array
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                    db.insertChat(jsonObject.getString("Subject"),
                                            jsonObject.getString("Messages"),
                                            jsonObject.getString("User"),
                                            jsonObject.getString("MDate"),
                                            jsonObject.getString("checked"),
                                            "");

                                }
                                db.close();

                                // Rows are rebuilt from the database just written rather than from
                                // jsonArray, so the screen and the cache share one source. The
                                // send button is re-enabled after this redraw.
                                createList();
                                insertintoList();
                                enableButton();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Fetch failures are only logged, and the current list stays on screen.
                        Log.d("Error.Response", error.toString());
                    }
                }
        ){

            // Volley calls this when it builds the POST body, so the two values are read from
            // preferences at that moment.
            @Override
            protected Map<String, String> getParams()
            {

                Map<String, String>  params = new HashMap<String, String>();
                params.put("database", shared.getString("Database",""));
				params.put("Id", shared.getString("Id",""));

                return params;
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy set just before gives a 5000 ms timeout and zero retries. Each request is
        // therefore tried once and fails after about 5 seconds with no reply.
        requestQueue.add(stringRequest);


    }


	private void sendMessage(final String message){
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/android/v2_0/messages_send.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                            try {
                                // Parsing the fetched Json String to JSON Object
                                JSONObject jsonObject = new JSONObject(response);

                                // The server reports a rejection with status Error and a message
                                // to show. Any other status counts as success and refetches the
                                // thread, and that refetch re-enables the button once the list is
                                // redrawn.
                                if (jsonObject.getString("status").equals("Error")) {

                                    Toast.makeText(Messages.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                                    enableButton();

                                } else {
                                    makeRequest();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network failure the typed text, which onClick already cleared, is
                        // put back so the user can try again.
                        Log.d("Error.Response", error.toString());
                        Toast.makeText(Messages.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
                        ((EditText) findViewById(R.id.msg_text)).setText(message);
                        enableButton();
                    }
                }
        ){

            @Override
            protected Map<String, String> getParams()
            {

                Map<String, String>  params = new HashMap<String, String>();
                params.put("database", shared.getString("Database",""));
				params.put("Id", shared.getString("Id",""));
                // Besides the two session values, the raw message text is posted under the key
                // text.
                params.put("text",message);

                return params;
            }
        };

        // Add the request to the RequestQueue.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }

    /**
     * Draws each message as a bubble. Every property it changes is set again in both branches,
     * because convertView may be a recycled row last used for the other side.
     */
    private class MyListAdapter extends ArrayAdapter<Items_Messages> {
        MyListAdapter(){
            super(Messages.this, R.layout.items_messages, newList);
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent){

            View view = convertView;
            if(view == null){
                view = getLayoutInflater().inflate(R.layout.items_messages, parent, false);
            }

            // Errors while binding are printed and the view is returned as it stands, so one bad
            // row does not stop the list.
            try {
                Items_Messages currentMsg = newList.get(position);

                TextView heading = view.findViewById(R.id.msg_heading);
                TextView sentby = view.findViewById(R.id.msg_sentby);
                TextView message = view.findViewById(R.id.msg_message);
                TextView time = view.findViewById(R.id.msg_time);
                final ImageView statusImage = view.findViewById(R.id.statusImage);

                // A heading equal to the literal string null, which org.json's getString yields
                // for a JSON null, hides the heading view.
                if (currentMsg.getHeading().equals("null"))
                    heading.setVisibility(View.GONE);
                else
                    heading.setVisibility(View.VISIBLE);

                // A checked value of 1 selects the blue tick image; any other value, including an
                // empty one, selects the plain tick.
                if (currentMsg.getChecked().equals("1"))
                    statusImage.setImageResource(R.mipmap.double_tick_blue);
                else
                    statusImage.setImageResource(R.mipmap.double_tick);

                // Messages from any sender other than the fixed sender name are drawn as the
                // user's own: right-aligned, tinted, with an 80 px left margin and the tick shown.
                // The fixed sender's messages sit on the left with an 80 px right margin and no
                // tick.
                if (!currentMsg.getSentby().equals("Growsafe")) {
                    LinearLayout bubble = view.findViewById(R.id.msg_bubble);
                    Drawable mDrawable = getResources().getDrawable(R.drawable.message_bubble);
                    // mutate() gives this drawable its own state, so the tint does not spread to
                    // other bubbles that load the same resource.
                    mDrawable.mutate().setColorFilter(Color.parseColor("#d5f4b8"), PorterDuff.Mode.MULTIPLY);
                    bubble.setBackground(mDrawable);

                    statusImage.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(80, 0,0,0);
                    bubble.setLayoutParams(layoutParams);

                    RelativeLayout layout = view.findViewById(R.id.msg_full);
                    layout.setGravity(Gravity.RIGHT);

                } else {
                    LinearLayout bubble = view.findViewById(R.id.msg_bubble);
                    bubble.setBackground(getResources().getDrawable(R.drawable.message_bubble));

                    statusImage.setVisibility(View.GONE);

                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0,80,0);
                    bubble.setLayoutParams(layoutParams);

                    RelativeLayout layout = view.findViewById(R.id.msg_full);
                    layout.setGravity(Gravity.LEFT);
                }

                heading.setText(currentMsg.getHeading());
                sentby.setText(currentMsg.getSentby());
                time.setText(currentMsg.getTime());
                message.setText(currentMsg.getMessage());
            } catch (Exception exp){
                exp.printStackTrace();
            }
            return view;
        }
    }

    /**
     * Any broadcast with the action matched in onResume triggers a full refetch; its extras are
     * ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            makeRequest();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.isVisible = true;
        // Registered on the application context as not exported, so only broadcasts from this app
        // reach it. It must be unregistered on the same context, as onPause does.
        ContextCompat.registerReceiver(getApplicationContext(), mMessageReceiver, new IntentFilter("unique_name"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // A new list object is created, and createList and insertintoList show the cached rows at
        // once, before makeRequest replaces them with the server's copy.
        newList = new ArrayList<>();
        createList();
        insertintoList();

        enableButton();

        makeRequest();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with onResume, so the flag and the receiver are set only while this screen is in
        // front.
        MainActivity.isVisible = false;
        getApplicationContext().unregisterReceiver(mMessageReceiver);
    }

}
