/*
 * Shows a remote alert page in a WebView, with the session's stored database and id values in its
 * URL, and closes the screen once navigation reaches a URL whose gsresult parameter is success.
 * onCreate reads the "session" preferences and passes the URL to startWebView, which enables
 * JavaScript, keeps navigation inside the view and loads the page.
 */
package garvevio.growsafe;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class AlertActivity extends AppCompatActivity {

    SharedPreferences shared;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert);

        webView = findViewById(R.id.webView);
        shared = getSharedPreferences("session", Context.MODE_PRIVATE);
        // Missing keys become empty strings, so the URL is still built, just with empty values.
        startWebView("https://cloud-service.example/appFile/alertView.php?database=" + shared.getString("Database","") + "&id=" + shared.getString("Id",""));

    }

    private void startWebView(String url) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading here keeps clicked links in this WebView.
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Uri uri = Uri.parse(url);
                // The page signals completion through the gsresult query parameter
                try {
                    // If gsresult is absent, the parameter is null, equals throws, and the empty
                    // catch lets the page load on.
                    if (uri.getQueryParameter("gsresult").equals("success")){
                        finish();
                    }
                } catch (Exception e){

                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(AlertActivity.this, "Error:" + description, Toast.LENGTH_SHORT).show();
            }

            public void onPageFinished(WebView view, String url) {
            }
        });

        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when none remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
