/*
 * Shows a POS reports web page inside a WebView, with an address built from the Id and Database
 * values saved in the "session" preferences. Link navigations stay in the same WebView. A page
 * whose address carries gsresult=success closes the screen. Back steps through the WebView history
 * before leaving.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class POSReportsActivity extends AppCompatActivity {
    WebView webView;
    SharedPreferences shared;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        webView = findViewById(R.id.webView);
        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        ((TextView) findViewById(R.id.document_heading)).setText("POS Reports");
        // A missing Id or Database is sent as an empty parameter rather than left out.
        String url = "https://app-portal.example/appFile/posReports.php?id="+shared.getString("Id","")+"&database="+shared.getString("Database","");
        startWebView(url);
    }
    private void startWebView(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                //If you will not use this method url links are opeen in new browser not in webview
                view.loadUrl(url);
                // True tells the WebView the navigation was handled, since loadUrl above already
                // started it.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Uri uri = Uri.parse(url);
                try{
                    // getQueryParameter returns null when gsresult is absent; the resulting
                    // exception is swallowed, so the screen stays open.
                    if(uri.getQueryParameter("gsresult").equals("success")){
                        finish();
                    }

                }catch (Exception e){}
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(POSReportsActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {}

        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Check if the key event was the Back button and if there's history
        if (webView.canGoBack()) {
            // Back only closes the activity once there is no page to return to.
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
