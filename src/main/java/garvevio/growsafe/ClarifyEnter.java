/*
 * Shows one clarification passed in the launching Intent's extras (a heading and an image) and
 * lets the user answer it in up to four ways, each switched on by a "1" flag in the extras: one of
 * two choice buttons, typed text, a picked file, or a single extra button. Every way ends in
 * sendAnswer, which posts the answer with the document id from the extras and the session's
 * database and Id from the "session" preferences. The file field stays empty until a file is read,
 * so only the attach path carries content. A reply whose status is not "Error" closes the screen.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClarifyEnter extends AppCompatActivity {
    /**
     * Extras from the launching Intent, read in onCreate and again whenever sendAnswer builds its
     * parameters, so it must stay set for the activity's life.
     */
    Bundle bundle;
    /**
     * The "session" preferences written at login; they supply database and Id for each post.
     */
    SharedPreferences shared;
    /**
     * Base64 text of the picked file, sent as "file" with every answer; empty until
     * onActivityResult reads a file.
     */
    String file = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clarify_enter);
        shared = getSharedPreferences("session", MODE_PRIVATE);
        bundle = getIntent().getExtras();

        ((TextView) findViewById(R.id.ce_heading)).setText(bundle.getString("Heading"));
        // Picasso shows the noimage placeholder while the image link loads into ce_image.
        Picasso.get().load(bundle.getString("ImageLink")).placeholder(ContextCompat.getDrawable(this, R.mipmap.noimage)).into((ImageView) findViewById(R.id.ce_image));

        // One listener serves every button answer: the tapped button's own label becomes the
        // answer text, so the labels set from the extras are what the server receives.
        View.OnClickListener answer = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendAnswer(((Button) v).getText().toString());
            }
        };
        // Each section compares its flag with "1", and any other value leaves that section as the
        // layout has it; the extras must carry btns, tvs, attachs and invs, since equals is called
        // on each value.
        if (bundle.getString("btns").equals("1")) {
            Button btn1 = findViewById(R.id.ce_btn1);
            Button btn2 = findViewById(R.id.ce_btn2);
            btn1.setText(bundle.getString("btn1"));
            btn2.setText(bundle.getString("btn2"));
            btn1.setOnClickListener(answer);
            btn2.setOnClickListener(answer);
            findViewById(R.id.ce_buttons).setVisibility(View.VISIBLE);
        }

        // The send button posts whatever the text field holds, empty text included.
        if (bundle.getString("tvs").equals("1")) {
            ((TextView) findViewById(R.id.ce_tv)).setText(bundle.getString("tv"));
            findViewById(R.id.ce_send).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendAnswer(((EditText) findViewById(R.id.ce_text)).getText().toString());
                }
            });
            findViewById(R.id.ce_textLayout).setVisibility(View.VISIBLE);
        }

        if (bundle.getString("attachs").equals("1")) {
            Button attach = findViewById(R.id.ce_attach);
            attach.setText(bundle.getString("attach"));
            attach.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 1; the picker accepts any MIME type but only openable content,
                    // and the choice comes back in onActivityResult.
                    startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), 1);
                }
            });
            attach.setVisibility(View.VISIBLE);
        }

        if (bundle.getString("invs").equals("1")) {
            Button inv = findViewById(R.id.ce_inv);
            inv.setText(bundle.getString("inv"));
            inv.setOnClickListener(answer);
            inv.setVisibility(View.VISIBLE);
        }
    }

    /** The file chosen for an attach clarification goes as its answer: its name, and its content in "file". */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns here and nothing is sent.
        if (resultCode != RESULT_OK) {
            return;
        }
        // try-with-resources closes both the cursor and the stream whether reading succeeds or
        // throws.
        try (Cursor cursor = getContentResolver().query(data.getData(), null, null, null, null);
             InputStream in = getContentResolver().openInputStream(data.getData())) {
            // The display name is read from the first row of the provider's metadata and becomes
            // the answer text.
            cursor.moveToFirst();
            String name = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8192-byte chunks until read returns -1 at end of stream; a 20,000-byte
            // file takes reads of 8192, 8192 and 3616.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // NO_WRAP keeps the encoding on one line; the result is about four thirds the raw
            // size, so 3,000 bytes become 4,000 characters.
            file = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            // file is set before this call, so the post carries the new content.
            sendAnswer(name);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(ClarifyEnter.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts one answer; the reply's message is always toasted, and the screen closes unless status
     * is "Error". A reply that is not JSON or lacks either key is only printed.
     */
    private void sendAnswer(final String answer) {
        RequestQueue requestQueue = MainActivity.requestQueue(this);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://app-backend.example/android/v2_0/clarifySend.php", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Toast.makeText(ClarifyEnter.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (!jsonObject.getString("status").equals("Error")) {
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database", ""));
                params.put("Id", shared.getString("Id", ""));
                params.put("docId", bundle.getString("docId"));
                params.put("answer", answer);
                // Read when Volley builds the request body, so the latest value of the field is
                // sent.
                params.put("file", file);
                return params;
            }
        };
        // Five-second timeout with zero retries; a slow server gives one error callback, which
        // only logs, and the screen stays open for another try.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(stringRequest);
    }
}
