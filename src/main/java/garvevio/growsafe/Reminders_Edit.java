/*
 * Lets the user edit an existing reminder on the add-new reminder form. The form's fields are
 * filled from the intent extras, and the category spinner is filled from a server list fetched
 * during onCreate. The date can only be changed through a date picker that is seeded by parsing
 * the current yyyy-MM-dd text. Save checks that every field is filled, then posts the edited
 * values together with the reminder id; on a non-error answer it finishes. Both requests start
 * from the same session() map, built from the "session" preferences.
 */
package garvevio.growsafe;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A reminder tapped in Reminders (extras date, remid, categ, heading, desc) on Reminders_AddNew's form.
 */
public class Reminders_Edit extends AppCompatActivity {
    /**
     * Opened in onCreate as the "session" preferences; session() reads Database and Id from it for
     * both requests.
     */
    SharedPreferences shared;
    TextView date;
    EditText header, message;
    /**
     * Has no adapter until makeRequest's answer arrives, so getSelectedItem is null before then
     * and save is refused.
     */
    Spinner category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the add-new reminder layout, so every view here is looked up by the rem_add_* ids
        // of that form.
        setContentView(R.layout.activity_reminders__add_new);
        shared = getSharedPreferences("session", MODE_PRIVATE);
        date = findViewById(R.id.rem_add_date);
        header = findViewById(R.id.rem_add_title);
        category = findViewById(R.id.rem_add_category);
        message = findViewById(R.id.rem_add_description);
        // The date extra must be yyyy-MM-dd text, because the date click handler splits it on "-"
        // and parses each part as an int.
        date.setText(getIntent().getCharSequenceExtra("date"));
        header.setText(getIntent().getCharSequenceExtra("heading"));
        message.setText(getIntent().getCharSequenceExtra("desc"));
        // A null key listener stops typing into the date, so it only changes through the picker
        // and stays in the format the split expects.
        date.setKeyListener(null);
        date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, "2024-03-07" splits into "2024", "03" and "07"; the month text is
                // 1-based, so the picker gets 3 - 1 = 2.
                String[] d = date.getText().toString().split("-");
                new DatePickerDialog(Reminders_Edit.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // Picker months are 0-based, so choosing March gives month 2, which is
                        // written back as 03, as in "2024-03-07", keeping the format the split
                        // above reads.
                        date.setText(String.format("%d-%02d-%02d", year, month + 1, day));
                    }
                }, Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2])).show();
            }
        });
        findViewById(R.id.rem_add_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // All four must be non-empty. The spinner check also covers the time before the
                // category list loads, when the selection is null.
                if (date.getText().length() == 0 || header.getText().length() == 0 || message.getText().length() == 0 || category.getSelectedItem() == null || category.getSelectedItem().toString().length() == 0) {
                    Toast.makeText(Reminders_Edit.this, "All fields are required. cannot set reminder.", Toast.LENGTH_SHORT).show();
                } else {
                    saveRequest();
                }
            }
        });
        // Runs once per create, after the listeners are attached; until it answers, the empty
        // spinner keeps save refused.
        makeRequest();
    }

    /**
     * Posts only the session params, reads one "Category" string from each object in the returned
     * JSON array, in order, and uses that order for the spinner. It then selects the reminder's
     * own category by exact text match against the "categ" extra.
     */
    private void makeRequest() {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cloud.example/android/v1_0/categories.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray a = new JSONArray(response);
                            String[] s = new String[a.length()];
                            for (int i = 0; i < a.length(); i++) {
                                s[i] = a.getJSONObject(i).getString("Category");
                            }
                            category.setAdapter(new ArrayAdapter<>(Reminders_Edit.this, R.layout.spinner_row, s));
                            // indexOf needs the extra's text to equal a list entry exactly,
                            // including case.
                            category.setSelection(Arrays.asList(s).indexOf(getIntent().getCharSequenceExtra("categ").toString()));
                        } catch (JSONException e) {
                            // A malformed answer leaves the spinner without an adapter, so save
                            // stays refused.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure is only logged; the spinner stays empty.
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                return session();
            }
        };
        MainActivity.requestQueue(this).add(postRequest);
    }

    /**
     * A progress dialog covers the screen while the edit is posted, and each of the two callbacks
     * dismisses it first.
     */
    private void saveRequest() {
        final ProgressDialog d = new ProgressDialog(this);
        d.setTitle("Saving");
        d.setMessage("Please Wait...");
        // Being non-cancelable, the dialog cannot be closed by the user; only a response or an
        // error closes it.
        d.setCancelable(false);
        d.show();
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cloud.example/android/v1_0/reminder_edit.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        d.dismiss();
                        try {
                            JSONObject a = new JSONObject(response);
                            // The answer is a JSON object with "status" and "message". "Error"
                            // shows the message for longer and keeps the form open for another
                            // try; any other status shows the message and closes the screen.
                            if (a.getString("status").equals("Error")) {
                                Toast.makeText(Reminders_Edit.this, a.getString("message"), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(Reminders_Edit.this, a.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // An unparseable answer also keeps the form open and shows a generic
                            // retry message.
                            Toast.makeText(Reminders_Edit.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        d.dismiss();
                        // On a network failure the dialog is closed and the error logged, and the
                        // form stays open with its values.
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the values are read at that
                // point, after the click has passed validation.
                Map<String, String> params = session();
                // remId tells the server which reminder the new values replace; it comes from the
                // extra set by the caller.
                params.put("remId", getIntent().getCharSequenceExtra("remid").toString());
                params.put("datee", date.getText().toString());
                params.put("header", header.getText().toString());
                params.put("message", message.getText().toString());
                params.put("category", category.getSelectedItem().toString());
                return params;
            }
        };
        MainActivity.requestQueue(this).add(postRequest);
    }

    private Map<String, String> session() {
        // A new map on each call, so saveRequest can add its own keys without touching another
        // request's params. Missing preferences give empty strings.
        Map<String, String> params = new HashMap<>();
        params.put("database", shared.getString("Database", ""));
        params.put("Id", shared.getString("Id", ""));
        return params;
    }
}
