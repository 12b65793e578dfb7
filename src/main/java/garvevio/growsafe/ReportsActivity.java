/*
 * Shows a web page whose address and title come from the session preferences. JavaScript is
 * enabled, and links open inside the view. Back steps through the page history before leaving the
 * screen.
 */
package garvevio.growsafe;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The reports card of the dashboard: the page at session "reportsLink", titled with session "reportsHeading".
 */
public class ReportsActivity extends AppCompatActivity {

    SharedPreferences shared;
    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the billing layout, which provides the webView id.
        setContentView(R.layout.activity_billing);

        webView = findViewById(R.id.webView);
        shared = getSharedPreferences("session", MODE_PRIVATE);
        setTitle(shared.getString("reportsHeading", ""));
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(shared.getString("reportsLink", ""));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while there is one, and only then closes the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
