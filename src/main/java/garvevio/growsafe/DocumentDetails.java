/*
 * Displays one uploaded document, identified by the GSId and ImageLink extras, and offers details,
 * export, modify and delete actions for it. onCreate starts a POST for the document's status,
 * upload date and uploader, then shows the link in a WebView through the Google Drive viewer when
 * it ends in pdf, or otherwise in a zoomable ImageView via Picasso. The details dialog reads the
 * fields that reply fills, and a failed parse of that reply disables all four action buttons.
 * Export downloads the file in a background task and hands it to an ACTION_SEND share intent, and
 * delete posts a reason the user types to the server.
 */
package garvevio.growsafe;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentDetails extends AppCompatActivity {
    /**
     * Filled by the docDetails reply; until it arrives they are null, so the details dialog shows
     * them empty.
     */
    String dd_status,dd_uploadby,dd_uDate,gsId;
    /**
     * Static copy of the current document id, readable from other classes without this activity
     * instance; it is overwritten each time this screen is created.
     */
    public static String gsid;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_details);
        // The extras must hold GSId and ImageLink; without any extras the bundle is null and
        // onCreate fails at the next line.
        final Bundle bundle = getIntent().getExtras();
        gsId = bundle.getString("GSId");
        gsid = gsId;
        // Started before the viewer is set up; the reply arrives later on the main thread, so the
        // buttons can be used before it with the detail fields still null.
        makeRequest();
        // Only the suffix picks the viewer: a link ending in pdf goes through the embedded viewer
        // page, anything else is loaded as an image.
        if (bundle.getString("ImageLink").endsWith("pdf")) {
            WebView webView = findViewById(R.id.dd_webview);
            webView.setVisibility(View.VISIBLE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + bundle.getString("ImageLink"));
            webView.setWebViewClient(new WebViewClient(){
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    findViewById(R.id.progressBar4).setVisibility(View.VISIBLE);
                }
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    findViewById(R.id.progressBar4).setVisibility(View.GONE);
                    // An empty page title after loading is taken as a failed viewer load and the
                    // page is reloaded; this repeats for as long as the title stays empty.
                    if(view.getTitle().equals(""))
                        view.reload();
                }
            });

        } else {
            findViewById(R.id.progressBar4).setVisibility(View.VISIBLE);
            ImageView imageView = findViewById(R.id.dd_imageview);
            imageView.setVisibility(View.VISIBLE);
            // Gives pinch-to-zoom and panning on the image.
            imageView.setOnTouchListener(new ImageMatrixTouchHandler(this));
            Picasso myPicasso = new Picasso.Builder(this).build();
            // The noimage drawable shows until the image has loaded.
            myPicasso.load(bundle.getString("ImageLink")).placeholder(ContextCompat.getDrawable(this, R.mipmap.noimage)).into(imageView);
            findViewById(R.id.progressBar4).setVisibility(View.GONE);
        }
        ((Button)findViewById(R.id.dd_details)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DocumentDetails.this);
                @SuppressLint("InflateParams") final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_doc_details, null);
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();
                String imgLink[] = bundle.getString("ImageLink").split("/");
                ((TextView) dialogLayout.findViewById(R.id.dd_d_uploadby)).setText(dd_uploadby);
                ((TextView) dialogLayout.findViewById(R.id.dd_d_gsid)).setText(gsId);
                ((TextView) dialogLayout.findViewById(R.id.dd_d_date)).setText(dd_uDate);
                ((TextView) dialogLayout.findViewById(R.id.dd_d_status)).setText(dd_status);
                ((TextView) dialogLayout.findViewById(R.id.dd_d_name)).setText(imgLink[5]);
                ((ImageView) dialogLayout.findViewById(R.id.dd_d_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();

            }
        });
        ((Button)findViewById(R.id.dd_export)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both storage permissions are checked again on each click.
                String[] permissions = new String[]{
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE
                };
                // When either is missing on Android 6.0 or later, the system request is shown and
                // this click ends; the export runs only on a later click once both are granted.
                // Below that version hasPermissions returns true.
                if (!hasPermissions(DocumentDetails.this, permissions)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ActivityCompat.requestPermissions(DocumentDetails.this, permissions, 1);
                    }
                } else {
                    String imgLink[] = bundle.getString("ImageLink").split("/");
                    // The task shows its progress dialog from its constructor, so the dialog
                    // appears before execute is called.
                    new DownloadFile().execute(bundle.getString("ImageLink"), imgLink[5]);
                }
            }
        });
        ((Button)findViewById(R.id.dd_modify)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(DocumentDetails.this, Remarks.class));

            }
        });
        ((Button)findViewById(R.id.dd_delete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(DocumentDetails.this);
                @SuppressLint("InflateParams") final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_delete_doc, null);
                builder.setView(dialogLayout);
                final AlertDialog dialog = builder.create();
                ((ImageView)dialogLayout.findViewById(R.id.dd_d_close)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                ((Button)dialogLayout.findViewById(R.id.dd_d_delete)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EditText remarks = dialogLayout.findViewById(R.id.dd_d_remarks);
                        // A non-empty reason is required; without one the dialog stays open and a
                        // toast asks for it.
                        if(remarks.getText().length()>0){
                            dialog.dismiss();
                            deleteReq(remarks.getText().toString());
                        }else
                            Toast.makeText(DocumentDetails.this, "Please enter reason", Toast.LENGTH_SHORT).show();
                    }
                });
                dialog.show();

            }
        });
    }
    /**
     * Posts a delete request with the session ids, document id, reason and user id. The reply must
     * be a JSON object with status and Message, shown as the title and body of a dialog; pressing
     * Ok closes this screen only when status is exactly Success and otherwise just closes the
     * dialog. A reply that is not such an object shows a toast instead, and network errors are
     * only logged.
     */
    private void  deleteReq(final String reason){
        String myUrl = MainActivity.serverURL+"v3_1/docDelRequest.php";
        RequestQueue MyRequestQueue = MainActivity.requestQueue(this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {

            public void onResponse(String response) {
                try {
                    final JSONObject jo = new JSONObject(response);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DocumentDetails.this);

                    alertDialogBuilder.setTitle( jo.getString("status"));
                    alertDialogBuilder.setMessage(jo.getString("Message"));
                    alertDialogBuilder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            try {
                                if(jo.getString("status").equals("Success")) {
                                    DocumentDetails.this.finish();
                                }else
                                    arg0.dismiss();
                            }catch(JSONException e){
                                arg0.dismiss();
                            }
                        }
                    });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();                }catch(JSONException e){
                    Toast.makeText(DocumentDetails.this, "Something went wrong. try again", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                Log.d("Error.Response", error.toString());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                SharedPreferences shared = getSharedPreferences("session", Context.MODE_PRIVATE);
                MyData.put("id", shared.getString("Id", ""));
                MyData.put("database",shared.getString("Database", ""));
                MyData.put("gsid",gsId);
                MyData.put("reason",reason);
                MyData.put("UserId",shared.getString("UserId", ""));
                return MyData;
            }
        };
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Reads the document's status, upload date and uploader from the first element of the reply
     * array. The Modify button is enabled only when the status is exactly Verified; any other
     * status leaves it as the layout set it. An empty array, a non-array reply or a missing key
     * throws, and then all four action buttons are dimmed to half opacity and disabled.
     */
    private void makeRequest() {
        String myUrl = MainActivity.serverURL+"v3/docDetails.php";
        RequestQueue MyRequestQueue = MainActivity.requestQueue(this);
        StringRequest MyStringRequest = new StringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                //This code is executed if the server responds, whether or not the response contains data.
                //The String 'response' contains the server's response.
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    JSONObject jo = jsonArray.getJSONObject(0);
                    dd_status = jo.getString("docStatus");
                    dd_uDate = jo.getString("uDate");
                    dd_uploadby = jo.getString("uploadBy");
                    if(dd_status.equals("Verified")){
                        findViewById(R.id.dd_modify).setAlpha(1.0f);
                        findViewById(R.id.dd_modify).setEnabled(true);
                    }
                } catch (JSONException e) {
                    findViewById(R.id.dd_modify).setAlpha(0.5f);
                    findViewById(R.id.dd_modify).setEnabled(false);
                    findViewById(R.id.dd_delete).setAlpha(0.5f);
                    findViewById(R.id.dd_delete).setEnabled(false);
                    findViewById(R.id.dd_export).setAlpha(0.5f);
                    findViewById(R.id.dd_export).setEnabled(false);
                    findViewById(R.id.dd_details).setAlpha(0.5f);
                    findViewById(R.id.dd_details).setEnabled(false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //This code is executed if there is an error.
                Log.d("Error.Response", error.toString());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                SharedPreferences shared = getSharedPreferences("session", Context.MODE_PRIVATE);
                MyData.put("id", shared.getString("Id", ""));
                MyData.put("database",shared.getString("Database", ""));
                MyData.put("gsid",gsId);
                return MyData;
            }
        };
        MyRequestQueue.add(MyStringRequest);
    }
    /**
     * Background export: takes the file URL and a file name, downloads into a GrowSafe folder on
     * external storage, then starts a share intent for the file. It returns an empty string on
     * success or a message on failure, which onPostExecute shows after dismissing the progress
     * dialog.
     */
    @SuppressLint("StaticFieldLeak")
    class DownloadFile extends AsyncTask<String, Void, String> {
        ProgressDialog progress;
        /**
         * Shows a non-cancelable progress dialog as soon as the task is built, so the task must be
         * constructed on the main thread; onPostExecute dismisses it.
         */
        public DownloadFile() {
            progress = new ProgressDialog(DocumentDetails.this);
            progress.setMessage("Exporting...");
            progress.setCancelable(false);
            progress.show();
        }
        @Override
        protected void onPreExecute() {
        }
        @Override
        protected String doInBackground(String... strings) {
            String downloadUrl = strings[0];
            String destination = strings[1];  // file name
            String root = Environment.getExternalStorageDirectory().toString();
            File myDir = new File(root, "GrowSafe");
            // mkdir and createNewFile both leave existing entries in place, so exporting the same
            // name twice reuses the same file path.
            myDir.mkdir();
            File mediaFile = new File(myDir, destination);
            try {
                mediaFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The downloader reports success as a boolean; on false the task ends with this
            // message, which becomes a toast.
            if (!FileDownloader.downloadFile(downloadUrl, mediaFile)) {
                return "Something went wrong. try again";
            }
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.putExtra(android.content.Intent.EXTRA_TEXT, "Shared via GrowSafe");
            // The file is shared as a FileProvider content URI under the
            // garvevio.growsafe.provider authority; getUriForFile throws if no provider with that
            // authority covers this folder.
            Uri uri = FileProvider.getUriForFile(DocumentDetails.this, "garvevio.growsafe.provider", mediaFile);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The MIME type uses the same pdf suffix test as the viewer choice in onCreate.
            intent.setType(downloadUrl.endsWith("pdf") ? "application/pdf" : "image/*");
            // The share activity is started from the background thread, before onPostExecute runs.
            startActivity(intent);
            return "";
        }
        @Override
        protected void onPostExecute(String s) {
            progress.dismiss();
            // An empty result means success, so only failures raise a toast.
            if (s.length() > 0) Toast.makeText(DocumentDetails.this, s, Toast.LENGTH_SHORT).show();
        }
        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
    /**
     * Returns false at the first permission not granted. Below Android 6.0, or when the context or
     * the list is null, no check runs and the result is true; an empty list also gives true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
