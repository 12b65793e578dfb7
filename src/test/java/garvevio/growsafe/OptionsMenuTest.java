/*
 * Covers the screens started from MainActivity's options menu: Change Account, Notifications,
 * Feedback, User Access and POS Reports. open builds MainActivity, fills a RoboMenu through
 * onCreateOptionsMenu, checks the item's title, selects it and builds the Activity from the Intent
 * that was started. Each test calls AppHost.start first to set the session. What a screen saves is
 * read back from the server with BackOffice.query and, where the screen is opened again, from the
 * rebuilt screen.
 */
package garvevio.growsafe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Scanner;

import backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OptionsMenuTest {

    /** Opens MainActivity with the session, taps the options menu item and builds the screen it starts. */
    static <T extends Activity> ActivityController<T> open(int itemId, String title, Class<T> screen) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        MenuItem item = menu.findItem(itemId);
        assertEquals(title, item.getTitle().toString());
        // Selecting the item starts the screen but does not build it; the recorded Intent is
        // checked by full class name and then used to build that screen.
        main.onOptionsItemSelected(item);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row i of a list as its adapter makes it (no layout, so the screen's height does not matter). */
    static View row(ListView list, int i) {
        // A null convertView makes the adapter inflate a new row on each call, so a row fetched
        // after a change shows the current data.
        return list.getAdapter().getView(i, null, list);
    }

    @Test
    public void changeAccountLogsIntoTheOtherCompany() throws Exception {
        AppHost.start("gs_alnoor");
        ChangeAccount screen = open(R.id.menu_changeaccount, "Change Account", ChangeAccount.class).get();
        AppHost.settle();

        ListView list = screen.findViewById(R.id.useraccess_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Al Noor Trading W.L.L.", text(row(list, 0), R.id.ua_username));
        // The tick marks the session's current company, here Al Noor.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.ua_selected).getVisibility());
        assertEquals("Blue Wave Restaurant", text(row(list, 1), R.id.ua_username));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.ua_selected).getVisibility());

        // Choosing Blue Wave rewrites Database, Id and CompanyName in the session prefs, and the
        // tick moves to row 1.
        list.performItemClick(row(list, 1), 1, 1);
        AppHost.settle();

        SharedPreferences session = screen.getSharedPreferences("session", Context.MODE_PRIVATE);
        assertEquals("gs_bluewave", session.getString("Database", ""));
        assertEquals("102", session.getString("Id", ""));
        assertEquals("Blue Wave Restaurant", session.getString("CompanyName", ""));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.ua_selected).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.ua_selected).getVisibility());
    }

    @Test
    public void notificationSwitchesAreStoredForTheAppUser() throws Exception {
        AppHost.start("gs_alnoor");
        NotificationCenter screen = open(R.id.menu_notifications, "Notifications", NotificationCenter.class).get();
        AppHost.settle();
        ListView list = screen.findViewById(R.id.mis_lv);

        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Documents", text(row(list, 0), R.id.hname));
        // Headers sit at 0 (Documents) and 4 (Reminders) and hide notHead, with switch rows after
        // each header.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.notHead).getVisibility());
        assertEquals("Document verified", text(row(list, 1), R.id.nname));
        assertEquals("Clarification asked", text(row(list, 3), R.id.nname));
        assertEquals("Reminders", text(row(list, 4), R.id.hname));
        assertFalse(((Switch) row(list, 5).findViewById(R.id.nswitch)).isChecked());
        Switch verified = row(list, 1).findViewById(R.id.nswitch);
        assertTrue(verified.isChecked());
        verified.performClick();
        AppHost.settle();
        // the row made again shows the switch as left
        assertFalse(((Switch) row(list, 1).findViewById(R.id.nswitch)).isChecked());
        // Switching off is stored for app user 501 of gs_alnoor as is_on '0', and a newly opened
        // screen shows it off.
        assertEquals("0", BackOffice.query("SELECT s.is_on FROM notisetting s JOIN notitype t ON t.id = s.type_id"
                + " WHERE s.appuser_id = '501' AND s.database = 'gs_alnoor' AND t.name = 'Document verified'"));

        screen = open(R.id.menu_notifications, "Notifications", NotificationCenter.class).get();
        AppHost.settle();
        list = screen.findViewById(R.id.mis_lv);
        assertFalse(((Switch) row(list, 1).findViewById(R.id.nswitch)).isChecked());
    }

    @Test
    public void feedbackIsStoredAndTheBoxEmpties() throws Exception {
        AppHost.start("gs_alnoor");
        settings_feedback screen = open(R.id.menu_feedback, "Feedback", settings_feedback.class).get();

        // With an empty box the click stores nothing; the count is checked at once, without
        // settling.
        screen.findViewById(R.id.button_feedback).performClick();
        assertEquals("0", BackOffice.query("SELECT COUNT(*) FROM feedback"));

        EditText box = screen.findViewById(R.id.editTextFeedBack);
        box.setText("Please add a dark mode.");
        screen.findViewById(R.id.button_feedback).performClick();
        AppHost.settle();

        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertEquals("", box.getText().toString());
        // The stored row is keyed to the session's database and app user, joined here as
        // 'gs_alnoor|501'.
        assertEquals("gs_alnoor|501", BackOffice.query("SELECT database || '|' || appuser_id FROM feedback WHERE text = 'Please add a dark mode.'"));
    }

    @Test
    public void userAccessTurnsAnAppUserOff() throws Exception {
        AppHost.start("gs_bluewave");
        ActivityController<settings_useraccess> users = open(R.id.menu_useraccess, "User Access", settings_useraccess.class);
        AppHost.settle();

        ListView list = users.get().findViewById(R.id.useraccess_lv);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Ahmed Saleh", text(row(list, 0), R.id.ua_username));
        assertEquals("sara@bluewave.example", text(row(list, 1), R.id.ua_emails));
        list.performItemClick(row(list, 1), 1, 1);
        UserAccessInside inside = Robolectric.buildActivity(UserAccessInside.class, shadowOf(users.get()).getNextStartedActivity()).setup().get();
        assertEquals("Sara Khalil", text(inside.getWindow().getDecorView(), R.id.uai_name));
        Switch access = inside.findViewById(R.id.uai_switch);
        assertTrue(access.isChecked());
        access.performClick();
        AppHost.settle();
        // Turning Sara off sets her login's active to '0'.
        assertEquals("0", BackOffice.query("SELECT active FROM login WHERE username = 'sara'"));

        // The list is paused and resumed before Sara is opened again, and her switch then shows
        // off.
        users.pause().resume();
        AppHost.settle();
        list.performItemClick(row(list, 1), 1, 1);
        inside = Robolectric.buildActivity(UserAccessInside.class, shadowOf(users.get()).getNextStartedActivity()).setup().get();
        assertFalse(((Switch) inside.findViewById(R.id.uai_switch)).isChecked());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_username)).setText("sara");
        ((EditText) login.findViewById(R.id.login_password)).setText("sara2020");
        login.findViewById(R.id.login_button).performClick();
        AppHost.settle();
        // The refused login shows the server's text and starts nothing. The still-open
        // UserAccessInside then turns Sara back on, and the same login starts MainActivity.
        assertEquals("Your access has been turned off. Please contact your company.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        ((Switch) inside.findViewById(R.id.uai_switch)).performClick();
        AppHost.settle();
        login.findViewById(R.id.login_button).performClick();
        AppHost.settle();
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void posReportsShowsTheCompanysPageAndEndsOnSuccess() throws Exception {
        AppHost.start("gs_alnoor");
        POSReportsActivity screen = open(R.id.menu_posreports, "POS Reports", POSReportsActivity.class).get();

        assertEquals("POS Reports", text(screen.getWindow().getDecorView(), R.id.document_heading));
        WebView web = screen.findViewById(R.id.webView);
        String url = shadowOf(web).getLastLoadedUrl();
        // The URL carries the session's company id and database.
        assertEquals("https://app-portal.example/appFile/posReports.php?id=101&database=gs_alnoor", url);
        // The page is fetched over the network, read whole through the \A delimiter, and must name
        // the company.
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            assertTrue(page.useDelimiter("\\A").next().contains("Al Noor Trading W.L.L."));
        }

        // Calling onPageStarted directly with a URL carrying gsresult=success finishes the screen.
        shadowOf(web).getWebViewClient().onPageStarted(web, url + "&gsresult=success", null);
        assertTrue(screen.isFinishing());
    }
}
