/*
 * Walks the upload browsing chain: months, then days, then categories, then the documents of one
 * status, and finally opens a document. Each tap is followed by next, which builds the screen
 * named by the started Intent and settles. list populates a ListView so its rows can be read.
 * search types into lv_search and waits for documentLV to reach a given count. Counts and labels
 * are checked at each level; for example, the 21 November documents on the month row appear again
 * when "All days" is chosen.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Starts the screen the activity's list tap asked for and shows its list once answered. */
    private static <T extends AppCompatActivity> T next(AppCompatActivity from, Class<T> screen) throws Exception {
        // getNextStartedActivity removes the Intent it returns, so next builds the screen for one
        // tap only. If no screen was started, the Intent is null.
        T to = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
        AppHost.settle();
        return to;
    }

    /**
     * Populating creates the row views that getChildAt reads; it has to be done again whenever the
     * rows change.
     */
    private static ListView list(AppCompatActivity screen, int id) {
        ListView list = screen.findViewById(id);
        shadowOf(list).populateItems();
        return list;
    }

    /** Types into a search box and waits (bounded) for the list's background filter to publish. */
    private static void search(AppCompatActivity screen, String text, int expected) throws InterruptedException {
        AppHost.search(screen.findViewById(R.id.lv_search), text, screen.findViewById(R.id.documentLV), expected);
    }

    @Test
    public void uploadsNarrowByMonthDayAndStatusThenOpenTheDocument() throws Exception {
        AppHost.start("gs_alnoor");
        Uploads_Months months = Robolectric.buildActivity(Uploads_Months.class).setup().get();
        AppHost.settle();

        ListView rows = list(months, R.id.documentLV);
        // Three months are listed; November 2026 shows 21 documents, 17 of them verified.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("November 2026", text(rows.getChildAt(0), R.id.i_df_heading));
        assertEquals("21 documents", text(rows.getChildAt(0), R.id.i_df_total));
        assertEquals("17 verified", text(rows.getChildAt(0), R.id.i_df_desc_verified));
        // "march" narrows the list to one month and an empty query brings back all three, so the
        // rows are populated again before the tap.
        search(months, "march", 1);
        search(months, "", 3);
        rows = list(months, R.id.documentLV);
        rows.performItemClick(rows.getChildAt(0), 0, 0);

        Uploads_Days days = next(months, Uploads_Days.class);
        assertEquals("Uploads - November 2026", text(days.getWindow().getDecorView(), R.id.ac_heading));
        rows = list(days, R.id.documentLV);
        // The days list has 11 rows with "All days" first, so actual days start at position 1.
        // Position 3 is 20 Nov 2026 with 2 documents.
        assertEquals(11, rows.getAdapter().getCount());
        assertEquals("All days", text(rows.getChildAt(0), R.id.i_df_heading));
        assertEquals("20 Nov 2026", text(rows.getChildAt(3), R.id.i_df_amount));
        assertEquals("2 documents", text(rows.getChildAt(3), R.id.i_df_total));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // "All days" opens the categories for the whole month, headed by the month and counting
        // all 21 documents.
        Uploads_Categories month = next(days, Uploads_Categories.class);
        assertEquals("Uploads - November 2026", text(month.getWindow().getDecorView(), R.id.textView10));
        assertEquals("21 documents", text(list(month, R.id.category_listview).getChildAt(0), R.id.cat_docs));
        // rows still refers to the days list, so it can be tapped again, this time for 20 Nov.
        rows.performItemClick(rows.getChildAt(3), 3, 3);

        Uploads_Categories categories = next(days, Uploads_Categories.class);
        assertEquals("Uploads - 20 Nov 2026", text(categories.getWindow().getDecorView(), R.id.textView10));
        rows = list(categories, R.id.category_listview);
        // There are three category rows: "All" first, then one per status. The divider div is
        // visible on the first row and gone on the last, Pending, which holds 1 document.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals("All", text(rows.getChildAt(0), R.id.cat_head));
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.div).getVisibility());
        assertEquals("Pending", text(rows.getChildAt(2), R.id.cat_head));
        assertEquals("1 document", text(rows.getChildAt(2), R.id.cat_docs));
        assertEquals(View.GONE, rows.getChildAt(2).findViewById(R.id.div).getVisibility());
        rows.performItemClick(rows.getChildAt(2), 2, 2);

        Uploads_Details details = next(categories, Uploads_Details.class);
        rows = list(details, R.id.documentLV);
        // Pending on 20 Nov holds one document, 5521. Its tap opens DocumentDetails with the image
        // link and GS id as extras.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Purchase invoice 5521", text(rows.getChildAt(0), R.id.upload_details_imagename));
        assertEquals("Pending", text(rows.getChildAt(0), R.id.upload_details_status_text));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(DocumentDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("https://uploads.example/docs/GS801.jpg", open.getExtras().getString("ImageLink"));
        assertEquals("GS801", open.getStringExtra("GSId"));
    }
}
