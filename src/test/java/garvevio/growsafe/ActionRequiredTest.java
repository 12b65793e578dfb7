package garvevio.growsafe;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOffice;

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
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static ActivityController<ActionRequired> openActionRequired(String database) throws Exception {
        AppHost.start(database);
        ActivityController<ActionRequired> hub = Robolectric.buildActivity(ActionRequired.class).setup();
        AppHost.settle();
        return hub;
    }

    private static ListView listOf(Activity activity) {
        ListView list = activity.findViewById(R.id.rem_lv);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void theHubCountsWhatIsOutstanding() throws Exception {
        ActionRequired hub = openActionRequired("gs_alnoor").get();

        assertEquals("5", text(hub, R.id.ar_missingCount));
        assertEquals("2", text(hub, R.id.ar_clarifyCount));
        assertEquals("1", text(hub, R.id.ar_reconCount));
        assertTrue(hub.findViewById(R.id.ar_reconForward).isShown());
        hub.findViewById(R.id.ar_missing).performClick();
        assertEquals(MissingDocsMonths.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        hub.findViewById(R.id.chat).performClick();
        assertEquals(Messages.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRowWithNothingOutstandingIsDimmedAndDoesNothing() throws Exception {
        ActionRequired hub = openActionRequired("gs_bluewave").get();

        for (int row : new int[]{R.id.ar_missing, R.id.ar_clarify, R.id.ar_recon}) {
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
        MissingDocsMonths months = next(hub, MissingDocsMonths.class).get();
        AppHost.settle();

        ListView list = listOf(months);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("November 2026", text(list.getChildAt(0), R.id.missingName));
        assertEquals("3", text(list.getChildAt(0), R.id.missingCount));
        assertEquals("2", text(list.getChildAt(1), R.id.missingCount));
        list.performItemClick(list.getChildAt(0), 0, 0);
        MissingDocsMonth1 month = next(months, MissingDocsMonth1.class).get();
        AppHost.settle();

        assertEquals("November 2026", text(month, R.id.head));
        assertEquals("2", text(month, R.id.missing_missing_count));
        assertEquals("1", text(month, R.id.missing_noupload_count));
        assertEquals(0.6f, month.findViewById(R.id.missing_inprocess).getAlpha(), 0.001f);
        month.findViewById(R.id.missing_missing).performClick();
        MissingDocuments docs = next(month, MissingDocuments.class).get();
        AppHost.settle();

        assertEquals("November 2026 - Missing", text(docs, R.id.head));
        list = listOf(docs);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Invoice INV-2231 (Gulf Office Supplies)", text(list.getChildAt(0), R.id.doc_header));
        assertEquals("Card payment of BHD 12.000 on 17 Nov", text(list.getChildAt(1), R.id.doc_remarks));
        assertEquals("28 Nov 2026", text(list.getChildAt(1), R.id.doc_date));
    }

    @Test
    public void anAnsweredClarificationLeavesTheListAndTheCount() throws Exception {
        ActivityController<ActionRequired> hub = openActionRequired("gs_alnoor");
        hub.get().findViewById(R.id.ar_clarify).performClick();
        ActivityController<ClarifyList> clarify = next(hub.get(), ClarifyList.class);
        hub.pause();
        AppHost.settle();

        ListView list = listOf(clarify.get());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Purchase invoice 5521", text(list.getChildAt(0), R.id.doc_heading));
        list.performItemClick(list.getChildAt(0), 0, 0);
        ClarifyEnter enter = next(clarify.get(), ClarifyEnter.class).get();
        clarify.pause();

        assertEquals("Are these chairs for the office or for resale?", text(enter, R.id.ce_heading));
        assertFalse(enter.findViewById(R.id.ce_textLayout).isShown());
        assertEquals("For resale", text(enter, R.id.ce_btn2));
        enter.findViewById(R.id.ce_btn1).performClick();
        AppHost.settle();

        assertEquals("Thank you, your answer has been sent.", ShadowToast.getTextOfLatestToast());
        assertTrue(enter.isFinishing());
        assertEquals("Office use", BackOffice.query("SELECT answer FROM clarification WHERE gsid = 'GS801'"));
        clarify.resume();
        AppHost.settle();
        assertEquals(1, listOf(clarify.get()).getAdapter().getCount());
        hub.resume();
        AppHost.settle();
        assertEquals("1", text(hub.get(), R.id.ar_clarifyCount));
    }

    @Test
    public void anEmptyAnswerIsRefusedAndTheLastAnswerEndsTheList() throws Exception {
        AppHost.start("gs_alnoor");
        BackOffice.query("SELECT id FROM FINAL TABLE (UPDATE clarification SET answer = 'Office use' WHERE gsid = 'GS801')");
        ActivityController<ClarifyList> clarify = Robolectric.buildActivity(ClarifyList.class).setup();
        AppHost.settle();
        ListView list = listOf(clarify.get());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ClarifyEnter enter = next(clarify.get(), ClarifyEnter.class).get();
        clarify.pause();

        assertEquals("Customer name", text(enter, R.id.ce_tv));
        assertFalse(enter.findViewById(R.id.ce_buttons).isShown());
        enter.findViewById(R.id.ce_send).performClick();
        AppHost.settle();
        assertEquals("Please enter your answer.", ShadowToast.getTextOfLatestToast());
        assertFalse(enter.isFinishing());

        ((EditText) enter.findViewById(R.id.ce_text)).setText("Bahrain Catering Co.");
        enter.findViewById(R.id.ce_send).performClick();
        AppHost.settle();
        assertTrue(enter.isFinishing());
        assertEquals("Bahrain Catering Co.", BackOffice.query("SELECT answer FROM clarification WHERE gsid = 'GS802'"));
        clarify.resume();
        AppHost.settle();
        assertTrue(clarify.get().isFinishing());
    }
}
