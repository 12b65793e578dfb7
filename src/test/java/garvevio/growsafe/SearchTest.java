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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private static String header(ListView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.doc_header)).getText().toString();
    }

    @Test
    public void searchListsTheCompanysMatchingDocumentsAndOpensOne() throws Exception {
        AppHost.start("gs_alnoor");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        main.findViewById(R.id.search_layolut).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        EditText box = main.findViewById(R.id.lv_search);
        ListView list = main.findViewById(R.id.documentLV);
        box.setText("INVOICE");
        AppHost.settle();
        shadowOf(list).populateItems();
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("Purchase invoice 5530", header(list, 0));

        box.setText("gulf paper");
        AppHost.settle();
        shadowOf(list).populateItems();
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Purchase invoice 7781", header(list, 3));
        list.performItemClick(list.getChildAt(3), 3, 3);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DocumentDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("https://uploads.example/docs/gs_alnoor/GS4001.jpg", open.getStringExtra("ImageLink"));
        assertEquals("GS4001", open.getStringExtra("GSId"));

        box.setText("fisheries");
        AppHost.settle();
        assertEquals("No matching data found.", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter());
    }
}
