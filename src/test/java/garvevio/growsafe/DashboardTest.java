/*
 * Drives MainActivity's home dashboard under Robolectric against the back-office data of the
 * database each test names. open starts a session, builds the activity and settles it. Tests then
 * read views through text and shown, tap cards to see which activity each one starts, or change
 * rows with BackOffice.query and call resume so the dashboard asks again. controller and main are
 * set by open and reused by the helpers, so open runs first in every test except those that build
 * their own activity.
 */
package garvevio.growsafe;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * Kept from open so resume pauses and resumes the same activity rather than building a new
     * one.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /** The company's session, then the app as it opens: on the dashboard, its answer in. */
    private void open(String database) throws Exception {
        AppHost.start(database);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        AppHost.settle();
    }

    /** Back to the app from another screen: the dashboard asks again. */
    private void resume() throws Exception {
        controller.pause().resume();
        AppHost.settle();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * A view missing from the current layout counts as not shown; isShown is also false when any
     * ancestor is hidden.
     */
    private boolean shown(int id) {
        View view = main.findViewById(id);
        return view != null && view.isShown();
    }

    /**
     * Mode 0 is MODE_PRIVATE. This is the file the app keeps its session keys in, read through the
     * application so no activity is needed.
     */
    private static SharedPreferences session() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("session", 0);
    }

    /** Taps a view and answers the screen it started. */
    private Intent tap(int id) {
        main.findViewById(id).performClick();
        // Runs the click's posted work on the main looper before asking what was started; the
        // result is null if the tap started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void theHomeScreenShowsTheCompanysCountsAndKeepsItsSettings() throws Exception {
        open("gs_alnoor");

        assertEquals("Al Noor Trading W.L.L.", text(R.id.p_name));
        // The month line is the current month as a full month name and a four-digit year, so the
        // expected value is computed from today.
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MMMM yyyy")), text(R.id.p_month_of));
        assertEquals("21", text(R.id.p_uploadDocuments));
        assertEquals("1", text(R.id.p_msg_count));
        // The reminder card shows the nearest reminder's days left and header plus a count of the
        // others, so "+2" means three reminders in all.
        assertEquals("5", text(R.id.h_rem_days));
        assertEquals("Days left in", text(R.id.h_rem_daysleft_text));
        assertEquals("CR renewal", text(R.id.h_rem_message));
        assertEquals("+2 reminders pending", text(R.id.h_rem_remleft));
        assertFalse(shown(R.id.h_rem_norem));
        assertEquals("2", text(R.id.h_renew_count));
        assertEquals("4", text(R.id.h_clarify_number));
        assertTrue(shown(R.id.animation_view));
        assertEquals("95.000", text(R.id.h_billing_amount));
        assertEquals("VAT return Q3 2026, Bookkeeping November 2026", text(R.id.billingDesc));
        assertEquals("Your uploads", text(R.id.h_upload_heading));
        assertEquals("5 documents waiting to be verified", text(R.id.h_upload_desc));
        assertTrue(shown(R.id.home_reports));
        // This company's POS flag is "0", which hides the POS sales card; gs_bluewave's flag is
        // "1", which shows it.
        assertFalse(shown(R.id.home_pos_sales));
        assertNull(ShadowDialog.getLatestDialog());

        // The dashboard answer is copied into the session: the POS flag, the reports link built
        // with the company's database, its heading and the billing amount.
        assertEquals("0", session().getString("posStatus", null));
        assertEquals("https://reports.example/appFile/reports.php?database=gs_alnoor", session().getString("reportsLink", null));
        assertEquals("Monthly reports", session().getString("reportsHeading", null));
        assertEquals("95.000", session().getString("billingAmount", null));

        // The account is switched in ChangeAccount by clicking its list's second row (position 1,
        // id 1); the dashboard only shows the new company after resume.
        ChangeAccount change = Robolectric.buildActivity(ChangeAccount.class).setup().get();
        AppHost.settle();
        ListView accounts = change.findViewById(R.id.useraccess_lv);
        accounts.performItemClick(OptionsMenuTest.row(accounts, 1), 1, 1);
        AppHost.settle();
        resume();
        // With no reminders only the empty-state view shows; the days, header and pending count
        // are all hidden.
        assertEquals("Blue Wave Restaurant", text(R.id.p_name));
        assertTrue(shown(R.id.h_rem_norem));
        assertFalse(shown(R.id.h_rem_days));
        assertFalse(shown(R.id.h_rem_message));
        assertFalse(shown(R.id.h_rem_remleft));
    }

    @Test
    public void cardsWithNothingToShowAreHiddenAndTheReminderCardFollowsItsRecords() throws Exception {
        open("gs_bluewave");

        // Each card with nothing to show is hidden, and because no billing card is shown no
        // billing amount is written to the session.
        assertTrue(shown(R.id.h_rem_norem));
        assertTrue(shown(R.id.h_rem_no_rem_more));
        assertFalse(shown(R.id.p_msg_count));
        assertFalse(shown(R.id.home_renewal));
        assertFalse(shown(R.id.home_clarify));
        assertFalse(shown(R.id.home_billing));
        assertFalse(shown(R.id.home_reports));
        assertTrue(shown(R.id.home_pos_sales));
        assertEquals("1", session().getString("posStatus", null));
        assertFalse(session().contains("billingAmount"));

        // One reminder due tomorrow: the card shows 1 with the singular "Day left in" and no
        // pending count.
        BackOffice.query("SELECT id FROM FINAL TABLE (INSERT INTO reminder (database, due, header, message, category_id)"
                + " VALUES ('gs_bluewave', DATEADD('DAY', 1, CURRENT_DATE), 'Health certificates', 'Renew them', 7002))");
        resume();
        assertFalse(shown(R.id.h_rem_norem));
        assertEquals("1", text(R.id.h_rem_days));
        assertEquals("Day left in", text(R.id.h_rem_daysleft_text));
        assertEquals("Health certificates", text(R.id.h_rem_message));
        assertFalse(shown(R.id.h_rem_remleft));

        // A second reminder ten days out, with the first moved to three days: the nearer one
        // stays, the text turns plural and "+1" counts the other.
        BackOffice.query("SELECT id FROM FINAL TABLE (INSERT INTO reminder (database, due, header, message, category_id)"
                + " VALUES ('gs_bluewave', DATEADD('DAY', 10, CURRENT_DATE), 'Trade licence', 'Renew it', 7001))");
        BackOffice.query("SELECT id FROM FINAL TABLE (UPDATE reminder SET due = DATEADD('DAY', 3, CURRENT_DATE) WHERE header = 'Health certificates')");
        resume();
        assertEquals("Days left in", text(R.id.h_rem_daysleft_text));
        assertTrue(shown(R.id.h_rem_remleft));
        assertEquals("+1 reminders pending", text(R.id.h_rem_remleft));
    }

    @Test
    public void eachCardOpensItsScreen() throws Exception {
        open("gs_alnoor");
        // The two arrays are paired by index: each card must start the screen at the same
        // position.
        int[] cards = {R.id.home_reminder, R.id.home_renewal, R.id.home_clarify, R.id.home_billing, R.id.p_message, R.id.home_uploads};
        Class<?>[] screens = {Reminders.class, StaffRenewal.class, ActionRequired.class, BillingActivity.class, AlertActivity.class, Uploads_Months.class};
        for (int i = 0; i < cards.length; i++) {
            assertEquals(screens[i].getName(), tap(cards[i]).getComponent().getClassName());
        }

        // The reports card's intent builds ReportsActivity, whose title must equal the stored
        // heading and whose loaded page must name the heading and the company.
        ReportsActivity reports = Robolectric.buildActivity(ReportsActivity.class, tap(R.id.home_reports)).setup().get();
        assertEquals("Monthly reports", reports.getTitle().toString());
        String url = shadowOf((WebView) reports.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(WebPagesTest.page(url).contains("Monthly reports | Al Noor Trading W.L.L."));
    }

    @Test
    public void posSalesPushesTheBranchPickerAndUploadsWithoutHistoryOpenTheDocumentsTab() throws Exception {
        open("gs_bluewave");
        // For the POS company this card starts no activity; it replaces the home view in place
        // with a branch picker of three rows.
        main.findViewById(R.id.home_pos_sales).performClick();
        AppHost.settle();
        assertEquals("Select Branch", text(R.id.headers));
        assertEquals(3, ((ListView) main.findViewById(R.id.mis_lv)).getAdapter().getCount());

        // Back pops the picker. For this company the uploads card then shows the documents list in
        // place instead of starting Uploads_Months.
        main.onBackPressed();
        AppHost.settle();
        main.findViewById(R.id.home_uploads).performClick();
        AppHost.settle();
        assertTrue(shown(R.id.documentLV));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void thePopupOpensItsLinkAndItsCloseSendsTheDeviceAndStoresTheAppUser() throws Exception {
        open("gs_bluewave");
        // Removed first, so the assertions after the close show that closing the popup writes them
        // back.
        session().edit().remove("appUserId").remove("Email").commit();
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("POS reports", ((TextView) popup.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Your POS sales reports are ready to view.", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        // The positive button opens the popup's link with ACTION_VIEW and records no device row.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://app-portal.example/appFile/posReports.php?database=gs_bluewave&id=102", view.getDataString());
        assertNull(BackOffice.query("SELECT uniqueid FROM device"));

        // The popup shows again on resume; its negative button closes it, stores the app user and
        // email, and records the device with app user, database and app version.
        resume();
        popup = (AlertDialog) ShadowDialog.getLatestDialog();
        popup.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.settle();
        assertFalse(popup.isShowing());
        assertEquals("501", session().getString("appUserId", null));
        assertEquals("ahmed@alnoor.example", session().getString("Email", null));
        assertEquals("501 gs_bluewave 3.1", BackOffice.query("SELECT appuser_id || ' ' || database || ' ' || appversion FROM device WHERE uniqueid = 'a1b2c3d4e5f60718'"));
    }

    @Test
    public void anInactiveAccountIsLoggedOut() throws Exception {
        // The company is made inactive after the session starts but before the dashboard first
        // asks, so the activity is built here rather than through open.
        AppHost.start("gs_alnoor");
        DatabaseHelper chat = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // A local chat row is stored first, so the empty table afterwards shows that logout clears
        // chats too.
        chat.insertChat("", "Welcome", "Growsafe", "2026-12-01 10:00", "1", "0");
        BackOffice.query("SELECT database FROM FINAL TABLE (UPDATE company SET active = '0' WHERE database = 'gs_alnoor')");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();

        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(session().contains("Id"));
        assertFalse(session().contains("Database"));
        assertEquals(0, chat.getAllDataChat().getCount());
    }

    @Test
    public void eachTabShowsItsRootAndBackPopsAPushedScreen() throws Exception {
        open("gs_alnoor");
        assertTrue(shown(R.id.p_name));
        // Tabs 0 to 4 each show their root view. For this company without POS, tab 4 shows the
        // no-POS view, which tab 0 hides again.
        MainActivity.bottomBar.selectTabAtPosition(1);
        AppHost.settle();
        assertTrue(shown(R.id.mis_sales));
        MainActivity.bottomBar.selectTabAtPosition(2);
        AppHost.settle();
        assertTrue(shown(R.id.documentLV));
        MainActivity.bottomBar.selectTabAtPosition(3);
        AppHost.settle();
        assertTrue(shown(R.id.ac_years_details_lv));
        MainActivity.bottomBar.selectTabAtPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.nopos));
        MainActivity.bottomBar.selectTabAtPosition(0);
        AppHost.settle();
        assertFalse(shown(R.id.nopos));

        // The search bar pushes a search list over the dashboard; back pops it and leaves the
        // dashboard showing.
        main.findViewById(R.id.search_layolut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(R.id.lv_search));
        main.onBackPressed();
        AppHost.settle();
        assertTrue(shown(R.id.p_name));
        assertFalse(shown(R.id.lv_search));

        main.findViewById(R.id.search_layolut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The counter is read just before the tab switch, so the difference counts only the
        // requests that switch makes.
        int answered = BackOffice.answered.get();
        MainActivity.bottomBar.selectTabAtPosition(2);
        AppHost.settle();
        // only the folders are asked for: the dashboard under the search is not brought back
        assertEquals(1, BackOffice.answered.get() - answered);
        assertTrue(shown(R.id.documentLV));
    }
}
