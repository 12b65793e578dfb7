/*
 * Robolectric tests that drive the action-required screens against the BackOffice records. Each
 * test opens a session with AppHost.start, builds an activity, and calls AppHost.settle after any
 * step that sends a request, so the answers are handled before the asserts. Screens are chained by
 * taking the intent the last tap started and building the next activity from it. The tests cover
 * the hub's counts, dimmed empty rows, the month and type drill-down of missing documents, and
 * answering clarifications by choice button, free text, file and invoice button, each checked by
 * querying the stored answer.
 */
package garvevio.growsafe;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.Base64;

import backoffice.BackOffice;

import static java.util.Arrays.asList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActionRequiredTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The screen the last tap started, built from its intent. */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the intent off the queue, so each tap can be followed once.
        // Asserting the class fails the test when a tap opens the wrong screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its load requests are
        // already sent.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ActivityController<ActionRequired> openActionRequired(String database) throws Exception {
        AppHost.start(database);
        ActivityController<ActionRequired> hub = Robolectric.buildActivity(ActionRequired.class).setup();
        // Waits for the hub's load answers before the caller reads any count.
        AppHost.settle();
        return hub;
    }

    private static ListView listOf(Activity activity) {
        ListView list = activity.findViewById(R.id.rem_lv);
        // Lays out the list so that getChildAt returns real rows.
        shadowOf(list).populateItems();
        return list;
    }

    /** Taps a row of ClarifyList (made by its adapter, as the list may be taller than the screen) and opens it. */
    private static ClarifyEnter enter(ActivityController<ClarifyList> clarify, int row) {
        ListView list = listOf(clarify.get());
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        ClarifyEnter enter = next(clarify.get(), ClarifyEnter.class).get();
        // Pausing the list, as when another screen covers it, lets a later resume reload it; the
        // tests check this by the smaller count.
        clarify.pause();
        return enter;
    }

    private static ActivityController<ClarifyList> openClarifyList() throws Exception {
        AppHost.start("gs_alnoor");
        ActivityController<ClarifyList> clarify = Robolectric.buildActivity(ClarifyList.class).setup();
        AppHost.settle();
        return clarify;
    }

    @Test
    public void theHubCountsWhatIsOutstanding() throws Exception {
        ActionRequired hub = openActionRequired("gs_alnoor").get();

        // The counts come from the records seeded for this company's session.
        assertEquals("5", text(hub, R.id.ar_missingCount));
        assertEquals("4", text(hub, R.id.ar_clarifyCount));
        assertEquals("1", text(hub, R.id.ar_reconCount));
        // The forward arrow of a row is shown when that row has something outstanding.
        assertTrue(hub.findViewById(R.id.ar_reconForward).isShown());
        hub.findViewById(R.id.ar_missing).performClick();
        assertEquals(MissingDocsMonths.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.chat).performClick();
        assertEquals(Messages.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowWithNothingOutstandingIsDimmedAndDoesNothing() throws Exception {
        // This company's records have nothing outstanding in any of the three rows.
        ActionRequired hub = openActionRequired("gs_bluewave").get();

        for (int row : new int[]{R.id.ar_missing, R.id.ar_clarify, R.id.ar_recon}) {
            // Alpha 0.6 marks a dimmed row. The clicks must start nothing, which the null next
            // intent after the loop proves.
            assertEquals(0.6f, hub.findViewById(row).getAlpha(), 0.001f);
            hub.findViewById(row).performClick();
        }
        assertFalse(hub.findViewById(R.id.ar_missingLayout).isShown());
        assertFalse(hub.findViewById(R.id.ar_clarifyForward).isShown());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void missingDocumentsGoByMonthAndType() throws Exception {
        ActionRequired hub = openActionRequired("gs_alnoor").get();
        hub.findViewById(R.id.ar_missing).performClick();
        ActivityController<MissingDocsMonths> monthsScreen = next(hub, MissingDocsMonths.class);
        MissingDocsMonths months = monthsScreen.get();
        // The months screen loads its list once built, so it is settled before being read.
        AppHost.settle();

        ListView list = listOf(months);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("November 2026", text(list.getChildAt(0), R.id.missingName));
        assertEquals("3", text(list.getChildAt(0), R.id.missingCount));
        // The months list has two rows, newest first; the first row's 3 matches the month screen
        // below, which shows 2 missing plus 1 not uploaded.
        assertEquals("2", text(list.getChildAt(1), R.id.missingCount));
        list.performItemClick(list.getChildAt(0), 0, 0);
        MissingDocsMonth1 month = next(months, MissingDocsMonth1.class).get();
        AppHost.settle();

        assertEquals("November 2026", text(month, R.id.head));
        assertEquals("2", text(month, R.id.missing_missing_count));
        assertEquals("1", text(month, R.id.missing_noupload_count));
        // With nothing in process, that row is dimmed like an empty hub row.
        assertEquals(0.6f, month.findViewById(R.id.missing_inprocess).getAlpha(), 0.001f);
        month.findViewById(R.id.missing_missing).performClick();
        MissingDocuments docs = next(month, MissingDocuments.class).get();
        AppHost.settle();

        // The heading joins the month with the chosen document type.
        assertEquals("November 2026 - Missing", text(docs, R.id.head));
        list = listOf(docs);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Invoice INV-2231 (Gulf Office Supplies)", text(list.getChildAt(0), R.id.doc_header));
        assertEquals("Card payment of BHD 12.000 on 17 Nov", text(list.getChildAt(1), R.id.doc_remarks));
        assertEquals("28 Nov 2026", text(list.getChildAt(1), R.id.doc_date));

        // back on the months, a row tapped before the reload's answer opens its own month
        monthsScreen.pause().resume();
        ListView monthsList = months.findViewById(R.id.rem_lv);
        monthsList.performItemClick(monthsList.getChildAt(1), 1, 1);
        // The static month is set by the tap itself, as yyyy-MM of the second row, without waiting
        // for the reload.
        assertEquals("2026-10", MissingDocsMonths.missingMonth);
        // Lets the pending reload finish inside this test.
        AppHost.settle();
    }

    @Test
    public void anAnsweredClarificationLeavesTheListAndTheCount() throws Exception {
        ActivityController<ActionRequired> hub = openActionRequired("gs_alnoor");
        hub.get().findViewById(R.id.ar_clarify).performClick();
        ActivityController<ClarifyList> clarify = next(hub.get(), ClarifyList.class);
        // Pausing the hub here is what lets hub.resume() below reload its count.
        hub.pause();
        AppHost.settle();

        ListView list = listOf(clarify.get());
        // The four rows match the hub's clarification count.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Purchase invoice 5521", text(list.getChildAt(0), R.id.doc_heading));
        ClarifyEnter enter = enter(clarify, 0);

        assertEquals("Are these chairs for the office or for resale?", text(enter, R.id.ce_heading));
        // A question with choice buttons hides the free-text layout.
        assertFalse(enter.findViewById(R.id.ce_textLayout).isShown());
        assertEquals("For resale", text(enter, R.id.ce_btn2));
        // The first button's label, "Office use", is what gets stored as the answer.
        enter.findViewById(R.id.ce_btn1).performClick();
        AppHost.settle();

        assertEquals("Thank you, your answer has been sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(enter.isFinishing());
        assertEquals("Office use", BackOffice.query("SELECT answer FROM clarification WHERE gsid = 'GS801'"));
        clarify.resume();
        AppHost.settle();
        // Resuming the list reloads it without the answered item, so 4 becomes 3, and the hub's
        // count drops the same way below.
        assertEquals(3, listOf(clarify.get()).getAdapter().getCount());
        hub.resume();
        AppHost.settle();
        assertEquals("3", text(hub.get(), R.id.ar_clarifyCount));
    }

    @Test
    public void anEmptyAnswerIsRefusedAndTheLastAnswerEndsTheList() throws Exception {
        AppHost.start("gs_alnoor");
        // Marks every clarification except GS802 as answered, leaving one open. The UPDATE is
        // wrapped in SELECT ... FROM FINAL TABLE so it runs through the same query call as the
        // reads.
        BackOffice.query("SELECT id FROM FINAL TABLE (UPDATE clarification SET answer = 'Done' WHERE gsid <> 'GS802')");
        ActivityController<ClarifyList> clarify = Robolectric.buildActivity(ClarifyList.class).setup();
        AppHost.settle();
        ClarifyEnter enter = enter(clarify, 0);

        assertEquals("Customer name", text(enter, R.id.ce_tv));
        // A free-text question hides the choice buttons.
        assertFalse(enter.findViewById(R.id.ce_buttons).isShown());
        enter.findViewById(R.id.ce_send).performClick();
        AppHost.settle();
        assertEquals("Please enter your answer.", ShadowToast.getTextOfLatestToast());
        // An empty answer is refused with a toast and the screen stays open.
        assertFalse(enter.isFinishing());

        ((EditText) enter.findViewById(R.id.ce_text)).setText("Bahrain Catering Co.");
        enter.findViewById(R.id.ce_send).performClick();
        AppHost.settle();
        assertTrue(enter.isFinishing());
        assertEquals("Bahrain Catering Co.", BackOffice.query("SELECT answer FROM clarification WHERE gsid = 'GS802'"));
        clarify.resume();
        AppHost.settle();
        // Once the last one is answered, the resumed list finds nothing and finishes itself.
        assertTrue(clarify.get().isFinishing());
    }

    @Test
    public void aClarificationAskingForAFileSendsTheChosenFile() throws Exception {
        ActivityController<ClarifyList> clarify = openClarifyList();
        ClarifyEnter enter = enter(clarify, 2);

        assertEquals("Please attach the signed contract with Delta Stores.", text(enter, R.id.ce_heading));
        assertEquals("Contract file", text(enter, R.id.ce_attach));
        // A file question shows the attach button and hides the invoice button.
        assertFalse(enter.findViewById(R.id.ce_inv).isShown());
        enter.findViewById(R.id.ce_attach).performClick();
        Intent pick = shadowOf(enter).getNextStartedActivityForResult().intent;
        // Attach starts a GET_CONTENT pick for a result.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        // the file the user picks, as the system's picker hands it on
        Uri file = Uri.parse("content://com.android.providers.downloads.documents/document/42");
        shadowOf(enter.getContentResolver()).registerInputStream(file, new ByteArrayInputStream("Signed contract".getBytes("UTF-8")));
        RoboCursor name = new RoboCursor();
        name.setColumnNames(asList(OpenableColumns.DISPLAY_NAME));
        name.setResults(new Object[][]{{"contract.pdf"}});
        shadowOf(enter.getContentResolver()).setCursor(file, name);
        // Delivering the pick result starts the upload, and settle waits for its answer.
        shadowOf(enter).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(file));
        AppHost.settle();

        assertEquals("Thank you, your answer has been sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(enter.isFinishing());
        // The answer holds the file's display name, and the attachment holds the file's bytes in
        // Base64, decoded here to compare.
        assertEquals("contract.pdf", BackOffice.query("SELECT answer FROM clarification WHERE gsid = 'GS4003'"));
        String stored = BackOffice.query("SELECT attachment FROM clarification WHERE gsid = 'GS4003'");
        assertEquals("Signed contract", new String(Base64.getDecoder().decode(stored), "UTF-8"));
        clarify.resume();
        AppHost.settle();
        assertEquals(3, listOf(clarify.get()).getAdapter().getCount());
    }

    @Test
    public void aClarificationAskingForAnInvoiceIsAnsweredByItsButton() throws Exception {
        ActivityController<ClarifyList> clarify = openClarifyList();
        ClarifyEnter enter = enter(clarify, 3);

        assertEquals("Generate invoice", text(enter, R.id.ce_inv));
        assertFalse(enter.findViewById(R.id.ce_attach).isShown());
        enter.findViewById(R.id.ce_inv).performClick();
        AppHost.settle();

        assertTrue(enter.isFinishing());
        // The invoice button sends its own label as the answer and closes the screen.
        assertEquals("Generate invoice", BackOffice.query("SELECT answer FROM clarification WHERE gsid = 'GS7901'"));
    }
}
