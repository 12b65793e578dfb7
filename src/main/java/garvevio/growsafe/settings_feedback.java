/*
 * Sends the user's typed feedback to the server and shows the server's message. A tap with
 * non-empty text disables the button, shows a modal progress dialog and posts the text with
 * session identifiers from the "session" preferences. The reply is read as JSON with "message" and
 * "status". The message is toasted, and the button is enabled again. The text box is cleared only
 * when the status is not "Error".
 */
package garvevio.growsafe;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class settings_feedback extends AppCompatActivity {

    EditText editText;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_feedback);

        shared=getSharedPreferences("session",MODE_PRIVATE);
        editText=findViewById(R.id.editTextFeedBack);
        Button button=findViewById(R.id.button_feedback);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text sends nothing. Whitespace-only text still counts as non-empty.
                if (editText.getText().length()>0){
                    // Disabling first keeps repeated taps from queueing duplicate posts while one
                    // is in flight.
                    disableButton();
                    sendMessage();
                }
            }
        });
    }
    void disableButton(){
        Button button=findViewById(R.id.button_feedback);
        button.setClickable(false);
        button.setEnabled(false);
    }

    void enableButton(){
        Button button=findViewById(R.id.button_feedback);
        button.setClickable(true);
        button.setEnabled(true);
    }

    private void sendMessage(){

        final ProgressDialog progress=new ProgressDialog(settings_feedback.this);
        progress.setTitle("Sending");
        progress.setMessage("Please Wait...");
        // Not cancelable, so the user cannot dismiss it and tap again before the reply or error
        // callback dismisses it.
        progress.setCancelable(false);
        progress.show();

        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest=new StringRequest(Request.Method.POST, "https://cloud-service.example/android/v1_0/feedback.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progress.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(settings_feedback.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    // Both outcomes enable the button again. Only a non-"Error" status also clears
                    // the text, so failed feedback stays in the box to resend.
                    if (jsonObject.getString("status").equals("Error")){
                        enableButton();
                    }
                    else{
                        editText.setText("");
                        enableButton();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors keep the typed text and allow another try.
                progress.dismiss();
                Log.d("Error.Response", error.toString());
                enableButton();
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these when it builds the body, so the text is taken from the box at
                // send time. A missing appUserId is sent as "-1"; missing database or Id are sent
                // as empty strings.
                Map<String,String> params = new HashMap<>();
                params.put("database", shared.getString("Database",""));
                params.put("Id", shared.getString("Id",""));
                params.put("appUserId", shared.getString("appUserId","-1"));
                params.put("text", editText.getText().toString());
                return params;
            }
        };

        requestQueue.add(stringRequest);

    }

}
