/*
 * Form for creating a reminder from a title, a description, a date picked in a dialog, and a
 * category chosen from a list loaded from the server. onCreate starts the category request at
 * once. The save button then checks that all four fields are filled before saveRequest posts them
 * along with the session's database and Id values. When the reply's status is not "Error", the
 * screen closes, and Reminders reloads its list when it resumes.
 */
package garvevio.growsafe;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reminders_AddNew extends AppCompatActivity {
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminders__add_new);
        shared = getSharedPreferences("session",MODE_PRIVATE);
        // Until this reply arrives the spinner has no adapter, so getSelectedItem() is null and
        // the save check rejects the form.
        makeRequest();
        Button save = findViewById(R.id.rem_add_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView date = findViewById(R.id.rem_add_date);
                EditText header = findViewById(R.id.rem_add_title);
                Spinner category = findViewById(R.id.rem_add_category);
                EditText message =findViewById(R.id.rem_add_description);

                // Validation checks length only, so text made of spaces counts as filled.
                if (date.getText().length() == 0 || header.getText().length() == 0 || message.getText().length() == 0 || category.getSelectedItem() == null || category.getSelectedItem().toString().length() == 0){
                    Toast.makeText(Reminders_AddNew.this, "All fields are required. cannot set reminder.", Toast.LENGTH_SHORT).show();
                }else {
                    saveRequest();

                }

            }
        });

        TextView start = findViewById(R.id.rem_add_date);
        // A null key listener stops typing into the date field, so it can only be set through the
        // picker.
        start.setKeyListener(null);
        // Today's date is read once here and is used as the picker's starting date every time it
        // opens, not the date last chosen.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final DatePickerDialog datePickerDialog = new DatePickerDialog(Reminders_AddNew.this,new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int d) {
                        // DatePicker months start at 0, so one is added before day and month are
                        // zero-padded; month index 2 and day 5 become "03" and "05".
                        month+=1;
                        String day = String.valueOf(d).length() == 1? "0"+String.valueOf(d): String.valueOf(d);
                        String monthText =  String.valueOf(month).length() == 1? "0"+String.valueOf(month): String.valueOf(month);
                        // An int's decimal text has no dot, so the split yields a single part and
                        // y is the whole year.
                        String[] yearParts = String.valueOf(year).split("\\.");
                        String y = yearParts[0];
                        // formatted as yyyy-MM-dd
                        start.setText(y +"-"+ monthText +"-"+ day);
                    }
                }, mYear, mMonth, mDay);
                datePickerDialog.getDatePicker().setLayoutMode(DatePicker.MODE_SPINNER);
                datePickerDialog.setTitle("Select date");
                datePickerDialog.show();
            }
        });

    }
    /**
     * Loads category names into the spinner from each element's "Category" field. If any element
     * lacks that field, the whole parse stops and the spinner gets no adapter.
     */
    private void makeRequest() {
        RequestQueue queue = MainActivity.requestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cloud.example/android/v1_0/categories.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONArray a = new JSONArray(response);
                            String[] s = new String[a.length()];
                            for (int i = 0; i < a.length();i++){
                                JSONObject o = a.getJSONObject(i);
                                s[i] = o.getString("Category");
                            }
                            Spinner c = findViewById(R.id.rem_add_category);
                            c.setAdapter(new ArrayAdapter<>(Reminders_AddNew.this, R.layout.spinner_row, s));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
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
        queue.add(postRequest);
    }
    /**
     * A non-cancelable progress dialog covers the form until either listener dismisses it. The
     * reply must be a JSON object with "status" and "message". On "Error" the message is shown
     * long and the screen stays open; otherwise it is shown short and the activity finishes. A
     * reply missing either key is printed and nothing is shown.
     */
    private void saveRequest() {
        final ProgressDialog d = new ProgressDialog(this);
        d.setTitle("Saving");
        d.setMessage("Please Wait...");
        d.setCancelable(false);
        d.show();
        RequestQueue queue = MainActivity.requestQueue(this);
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://cloud.example/android/v1_0/reminder_add.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        d.dismiss();
                        try {
                            JSONObject a = new JSONObject(response);
                            if (a.getString("status").equals("Error")){
                                Toast.makeText(Reminders_AddNew.this, a.getString("message"), Toast.LENGTH_LONG).show();
                            }else {
                                Toast.makeText(Reminders_AddNew.this, a.getString("message"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        d.dismiss();
                        // A network failure is only logged; the form stays as filled so the user
                        // can tap save again.
                        Log.d("Error.Response", error.toString());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("database", shared.getString("Database",""));
                params.put("Id", shared.getString("Id",""));

                // Form values are read when the request builds its body, not at the moment save
                // was tapped.
                TextView date = findViewById(R.id.rem_add_date);
                EditText header = findViewById(R.id.rem_add_title);
                Spinner category = findViewById(R.id.rem_add_category);
                EditText message =findViewById(R.id.rem_add_description);

                // The date is sent under the key "datee", in the yyyy-MM-dd form set by the
                // picker.
                params.put("datee", date.getText().toString());
                params.put("header", header.getText().toString());
                params.put("message", message.getText().toString());
                params.put("category", category.getSelectedItem().toString());
                return params;
            }
        };
        queue.add(postRequest);
    }
}
