/*
 * Chat-style remarks thread for the document whose id is in DocumentDetails.gsid. makeRequest
 * posts the session database and id with gsid. createList parses the JSON array reply into
 * Items_Messages, and MyListAdapter shows it scrolled to the newest entry. Sending disables the
 * button, posts the text through sendMessage, and on success reloads the thread. A reply that
 * parses as an array re-enables the button, and the send failure paths re-enable it directly.
 * Client messages are drawn as tinted bubbles on the right, and other messages as plain bubbles on
 * the left.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.SharedPreferences;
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

public class Remarks extends AppCompatActivity {
    private List<Items_Messages> newList = new ArrayList<>();
    public JSONArray jsonArray;
    ArrayAdapter<Items_Messages> adapter;
    SharedPreferences shared;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages);
        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        ((TextView)findViewById(R.id.header)).setText("Remarks: "+DocumentDetails.gsid);
        makeRequest();
        ((ImageButton)findViewById(R.id.msg_send)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText text = findViewById(R.id.msg_text);
                // Empty input is ignored, but whitespace-only text has a length above 0 and is
                // sent.
                if(text.getText().toString().length()>0){
                    disableButton();
                    sendMessage(text.getText().toString());
                    // The field is cleared before the reply arrives. The error listener restores
                    // the text from sendMessage's captured parameter.
                    text.setText("");
                }
            }
        });
    }
    /**
     * Both enabled and clickable are switched off so further taps are ignored while a send is in
     * flight.
     */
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
        newList.clear();
        // Each element is parsed in its own try, so one bad entry is skipped and the rest are
        // still shown.
        for(int i = 0 ; i < jsonArray.length() ; i++){
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                newList.add(new Items_Messages(object.getString("Subject"),object.getString("Messages"),object.getString("MDate"),object.getString("User"),object.getString("checked")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void insertintoList() {
        try {
            adapter = new MyListAdapter();
            ListView list = findViewById(R.id.message_lv);
            list.setAdapter(adapter);
            // Selecting at the item count moves the list to its end, so the newest remark is
            // visible.
            list.setSelection(adapter.getCount());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private class MyListAdapter extends ArrayAdapter<Items_Messages> {
        public MyListAdapter() {
            super(Remarks.this, R.layout.items_messages, newList);
        }
        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {
            View itemView;
            // Recycled rows keep earlier visibility, gravity and background, so each is set in
            // both branches below.
            if (convertView == null) {
                itemView = getLayoutInflater().inflate(R.layout.items_messages, parent, false);
            }else{
                itemView = convertView;
            }
            try {
                final Items_Messages currentitem = newList.get(position);
                TextView heading = itemView.findViewById(R.id.msg_heading);
                TextView sentBy = itemView.findViewById(R.id.msg_sentby);
                TextView message = itemView.findViewById(R.id.msg_message);
                TextView time = itemView.findViewById(R.id.msg_time);
                ImageView statusImage = itemView.findViewById(R.id.statusImage);
                // A blank heading hides the heading view. The else branch makes it visible again
                // on recycled rows.
                if(currentitem.getHeading().equals("")){heading.setVisibility(View.GONE);}else{heading.setVisibility(View.VISIBLE);}
                // A status of "2" shows the blue double tick, and any other value shows the plain
                // one.
                if(currentitem.getChecked().equals("2")){
                    statusImage.setImageResource(R.mipmap.double_tick_blue);
                }else{
                    statusImage.setImageResource(R.mipmap.double_tick);
                }
                // Only the exact sender value "Client" is treated as the user's own message.
                if(currentitem.getSentby().equals("Client")){
                    LinearLayout layout = itemView.findViewById(R.id.msg_bubble);
                    // mutate() gives this row its own drawable state, so the green multiply tint
                    // does not spread to other rows that use the same bubble resource.
                    Drawable drawable = getResources().getDrawable(R.drawable.message_bubble);
                    drawable.mutate().setColorFilter(Color.parseColor("#d5f4b8"), PorterDuff.Mode.MULTIPLY);
                    layout.setBackground(drawable);
                    statusImage.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // setMargins takes raw pixels, so the 80 px left margin keeps client bubbles
                    // off the left edge.
                    layoutParams.setMargins(80,0,0,0);
                    layout.setLayoutParams(layoutParams);
                    RelativeLayout full = itemView.findViewById(R.id.msg_full);
                    full.setGravity(Gravity.RIGHT);
                    // Client rows show the stored CompanyName instead of the sender field from the
                    // server.
                    sentBy.setText(shared.getString("CompanyName",""));
                }else{
                    LinearLayout layout = itemView.findViewById(R.id.msg_bubble);
                    // A fresh drawable without the filter is loaded, so a recycled client row
                    // loses its tint.
                    layout.setBackground(getResources().getDrawable(R.drawable.message_bubble));
                    statusImage.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0,0,80,0);
                    layout.setLayoutParams(layoutParams);
                    RelativeLayout full = itemView.findViewById(R.id.msg_full);
                    full.setGravity(Gravity.LEFT);
                    sentBy.setText(currentitem.getSentby());
                }
                heading.setText(currentitem.getHeading());
                time.setText(currentitem.getTime());
                message.setText(currentitem.getMessage());

            }catch (Exception e){
                e.printStackTrace();
            }
            return itemView;
        }
    }
    private void makeRequest() {
        String url = MainActivity.serverURL + "v3_1/docRemarks.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String s) {
                // "[]" and the literal "null" both mean an empty thread. Only the parse branch
                // below re-enables the send button.
                if(s.equals("[]")||s.equals("null")){
                    newList.clear();
                    ((ListView) findViewById(R.id.message_lv)).setAdapter(null);
                }else{
                    try {
                        jsonArray = new JSONArray(s);
                        createList();
                        insertintoList();
                        enableButton();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", volleyError.toString());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                // Unlike makeRequest in NotificationCenter, the Id here defaults to an empty
                // string.
                params.put("id", shared.getString("Id", ""));
                params.put("gsid", DocumentDetails.gsid);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
    /**
     * Posts one remark with the session values, gsid and UserId. On success it reloads the whole
     * thread instead of appending the remark locally.
     */
    private void sendMessage(final String text) {
        String url = MainActivity.serverURL + "v3_1/docRemarksSend.php";
        RequestQueue requestQueue = MainActivity.requestQueue(this);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            public void onResponse(String s) {

                try {
                    JSONObject object = new JSONObject(s);
                    // The reply must be a JSON object with a "status" field. "Error" shows the
                    // server's message and re-enables sending, and any other status triggers a
                    // reload. A reply without a status field only logs the exception, and the
                    // button stays disabled.
                    if(object.getString("status").equals("Error")){
                        Toast.makeText(Remarks.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                        enableButton();
                    }else{
                        makeRequest();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("Error.Response", volleyError.toString());
                Toast.makeText(Remarks.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
                ((EditText) findViewById(R.id.msg_text)).setText(text);
                enableButton();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("id", shared.getString("Id", ""));
                params.put("text", text);
                params.put("gsid", DocumentDetails.gsid);
                params.put("UserId", shared.getString("UserId",""));
                return params;
            }
        };
        // One attempt with a 5000 ms timeout, and a timeout goes to the error listener above.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
