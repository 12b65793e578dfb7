/*
 * Checks the three web-based screens. Each loads into its WebView a URL built from the session and
 * the shared preferences: the database and an id, plus an amount for billing, or the stored link
 * for reports. The alert and billing screens finish when a page starts with gsresult=success in
 * its URL. page fetches a loaded URL through java.net.URL so the content can be checked as well.
 */
package garvevio.growsafe;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {

    /**
     * Reads the whole response body as UTF-8; openStream throws if the URL cannot be reached from
     * the test JVM.
     */
    static String page(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void theAlertsPageListsTheCompanysAlertsAndSuccessEndsIt() throws Exception {
        AppHost.start("gs_alnoor");
        AlertActivity alerts = Robolectric.buildActivity(AlertActivity.class).setup().get();

        WebView webView = alerts.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL carries the company database and an id (101 here). The page fetched from it
        // lists only this company's alerts.
        assertEquals("https://cloud-service.example/appFile/alertView.php?database=gs_alnoor&id=101", url);
        String page = page(url);
        assertTrue(page, page.contains("CR renewal") && page.contains("VAT return due"));
        assertFalse(page.contains("Health certificate"));

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A failed result does not end the screen: the client loads the URL into the same WebView,
        // as getLastLoadedUrl shows, and the activity keeps running.
        client.shouldOverrideUrlLoading(webView, url + "&gsresult=failed");
        client.onPageStarted(webView, url + "&gsresult=failed", null);
        assertEquals(url + "&gsresult=failed", shadowOf(webView).getLastLoadedUrl());
        assertFalse(alerts.isFinishing());
        // A page start with gsresult=success finishes the activity.
        client.onPageStarted(webView, url + "&gsresult=success", null);
        assertTrue(alerts.isFinishing());
    }

    @Test
    public void theBillingPageShowsTheAmountAndSuccessEndsIt() throws Exception {
        AppHost.start("gs_bluewave");
        // The billing amount is written before the activity is built. commit writes it
        // synchronously, so the value is present when the screen reads the preferences.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("billingAmount", "45.500").commit();
        BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();

        WebView webView = billing.findViewById(R.id.webView);
        String url = shadowOf(webView).getLastLoadedUrl();
        // The amount is passed on as written, with three decimals, 45.500, and the page shows the
        // company name with the amount due.
        assertEquals("https://cloud-service.example/appFile/billing.php?database=gs_bluewave&amount=45.500&id=102", url);
        assertTrue(page(url).contains("Blue Wave Restaurant | Amount due: BHD 45.500"));
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url + "&gsresult=success", null);
        assertTrue(billing.isFinishing());
    }

    @Test
    public void theReportsPageLoadsTheLinkUnderItsHeading() throws Exception {
        AppHost.start("gs_alnoor");
        // The link and heading are set before the activity is built; the screen uses the heading
        // as its title and loads the link unchanged.
        RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                .putString("reportsLink", "https://reports.example/appFile/reports.php?database=gs_alnoor")
                .putString("reportsHeading", "Monthly reports").commit();
        ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class).setup().get();

        assertEquals("Monthly reports", reports.getTitle().toString());
        assertEquals("https://reports.example/appFile/reports.php?database=gs_alnoor",
                shadowOf((WebView) reports.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
