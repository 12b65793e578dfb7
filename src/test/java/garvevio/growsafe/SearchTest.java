/*
 * Checks the dashboard's document search. Each test opens the search bar, types into lv_search and
 * reads documentLV once results arrive. One test checks the matches for two queries, opens a
 * document, and checks that a query with no match gives a toast and clears the adapter. The other
 * holds BackOffice so that an answer arrives late. It checks that only the answer for the text now
 * typed is shown, and that leaving the search with a query still pending returns to the dashboard.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Reads the doc_header text of one row; populateItems must have run before this.
     */
    private static String header(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.doc_header)).getText().toString();
    }

    /** Al Noor's dashboard with its search bar tapped open. */
    private static MainActivity openSearch() throws Exception {
        AppHost.start("gs_alnoor");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // Idling the main looper runs the work the tap posted, so the search views exist before
        // the test looks them up.
        main.findViewById(R.id.search_layolut).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void searchListsTheCompanysMatchingDocumentsAndOpensOne() throws Exception {
        MainActivity main = openSearch();

        EditText box = main.findViewById(R.id.lv_search);
        ListView list = main.findViewById(R.id.documentLV);
        // The match ignores case: "INVOICE" finds 15 documents, and the first is Purchase invoice
        // 5530.
        box.setText("INVOICE");
        AppHost.settle();
        shadowOf(list).populateItems();
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Purchase invoice 5530", header(list, 0));

        // The search is not limited to headers: "gulf paper" gives 5 rows whose headers, such as
        // Purchase invoice 7781, do not contain it.
        box.setText("gulf paper");
        AppHost.settle();
        shadowOf(list).populateItems();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Purchase invoice 7781", header(list, 3));
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DocumentDetails.class.getName(), open.getComponent().getClassName());
        // The opened document carries its image link, under the company's folder, and its GS id.
        assertEquals("https://uploads.example/docs/gs_alnoor/GS4001.jpg", open.getStringExtra("ImageLink"));
        assertEquals("GS4001", open.getStringExtra("GSId"));

        box.setText("fisheries");
        AppHost.settle();
        // With no match, a toast is shown and the adapter is removed rather than left empty.
        assertEquals("No matching data found.", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
    }

    @Test
    public void onlyTheAnswerForTheTextNowTypedIsShownAndLeavingEarlyIsSafe() throws Exception {
        MainActivity main = openSearch();
        EditText box = main.findViewById(R.id.lv_search);
        ListView list = main.findViewById(R.id.documentLV);

        // Waits up to 500 × 20 ms for the INVOICE query to be answered, then a further 300 ms.
        int answered = BackOffice.answered.get();
        box.setText("INVOICE");
        for (int i = 0; i < 500 && BackOffice.answered.get() == answered; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(300);
        // the stand-in answers nothing while its class is held (its SQL runs synchronized on it)
        synchronized (BackOffice.class) {
            // Changing the text while its answer is blocked leaves no adapter, so the earlier
            // INVOICE result is not shown in its place.
            box.setText("gulf paper");
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(list.getAdapter());
        }
        AppHost.settle();
        // Once released, the list holds the 5 "gulf paper" matches, not the 15 for INVOICE.
        assertEquals(5, list.getAdapter().getCount());

        synchronized (BackOffice.class) {
            box.setText("fisheries");
            // The back stack is popped while "fisheries" is still unanswered. After settling, the
            // dashboard's p_name view is shown, so the late answer did not disturb it.
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        AppHost.settle();
        assertTrue(main.findViewById(R.id.p_name).isShown());
    }
}
