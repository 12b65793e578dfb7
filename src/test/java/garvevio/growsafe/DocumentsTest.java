/*
 * Exercises the documents screens of gs_alnoor against seeded back-office documents: the Documents
 * tab's folders and lists, DocumentDetails for image, PDF and deletable documents, export and
 * sharing, delete requests and remarks. The helpers open each screen the way the app does:
 * openDocument builds the details intent from the stored link, openRemarks goes through the modify
 * button, and openDocumentsTab selects tab 2 of a settled MainActivity. Tests then change rows
 * through BackOffice.query to force empty, missing or failing answers and check that the screens
 * recover.
 */
package garvevio.growsafe;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DocumentsTest {

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Runs only the work already queued on the main looper; it does not wait for background
     * threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds (a file export, or a call that never reaches the stand-in), at most 10 s. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // If done never holds, the loop gives up after about 10 s without failing, and the test's
        // next assertion reports the problem.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            // The sleep lets background threads post between idles; the final idle runs whatever
            // they posted last.
            Thread.sleep(50);
        }
        idle();
    }


    /** DocumentDetails as Uploads_Details starts it, with the document's link and GS id. */
    private static DocumentDetails openDocument(String gsid) throws Exception {
        AppHost.start("gs_alnoor");
        // The link is read from the document row, so the intent carries the same value the app's
        // list would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DocumentDetails.class)
                .putExtra("ImageLink", BackOffice.query("SELECT link FROM document WHERE gsid = '" + gsid + "'"))
                .putExtra("GSId", gsid);
        DocumentDetails details = Robolectric.buildActivity(DocumentDetails.class, intent).setup().get();
        AppHost.settle();
        return details;
    }

    /** The remarks of GS4001, opened from its details. */
    private static Remarks openRemarks() throws Exception {
        DocumentDetails details = openDocument("GS4001");
        // Modify is enabled only for a verified document, and GS4001 is verified, so this click
        // starts Remarks with the intent used below.
        details.findViewById(R.id.dd_modify).performClick();
        Remarks remarks = Robolectric.buildActivity(Remarks.class, shadowOf(details).getNextStartedActivity()).setup().get();
        AppHost.settle();
        return remarks;
    }

    /** Al Noor's app at the Documents tab, its folders listed. */
    private static MainActivity openDocumentsTab() throws Exception {
        AppHost.start("gs_alnoor");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        MainActivity.bottomBar.selectTabAtPosition(2);
        AppHost.settle();
        return main;
    }

    @Test
    public void theDocumentsTabListsFoldersThenTheirDocuments() throws Exception {
        MainActivity main = openDocumentsTab();

        ListView folders = main.findViewById(R.id.documentLV);
        // populateItems makes the ListView create its row views; without it getChildAt returns
        // nothing.
        shadowOf(folders).populateItems();
        // The folders are months plus a final removed folder. March counts 2 documents with the
        // yes icon; the removed folder counts 1 with the singular word and the re icon.
        assertEquals(4, folders.getAdapter().getCount());
        View march = folders.getChildAt(1);
        assertEquals("March 2026", text(march, R.id.i_df_heading));
        assertEquals("2 documents", text(march, R.id.i_df_desc));
        assertEquals(R.mipmap.yes, shadowOf(((ImageView) march.findViewById(R.id.i_df_status)).getDrawable()).getCreatedFromResId());
        assertEquals("Removed documents", text(folders.getChildAt(3), R.id.i_df_heading));
        assertEquals("1 document", text(folders.getChildAt(3), R.id.i_df_desc));
        assertEquals(R.mipmap.re, shadowOf(((ImageView) folders.getChildAt(3).findViewById(R.id.i_df_status)).getDrawable()).getCreatedFromResId());

        // "february" leaves one folder and an empty query restores all four; the rows must be
        // populated again before clicking.
        AppHost.search(main.findViewById(R.id.lv_search), "february", folders, 1);
        AppHost.search(main.findViewById(R.id.lv_search), "", folders, 4);
        shadowOf(folders).populateItems();
        // Opening a folder replaces the list in place under the same documentLV id and puts the
        // folder name in the heading.
        folders.performItemClick(folders.getChildAt(1), 1, 1);
        AppHost.settle();

        assertEquals("March 2026", ((TextView) main.findViewById(R.id.document_heading)).getText().toString());
        ListView documents = main.findViewById(R.id.documentLV);
        shadowOf(documents).populateItems();
        assertEquals(2, documents.getAdapter().getCount());
        assertEquals("Electricity bill March", text(documents.getChildAt(0), R.id.doc_header));
        assertEquals("Purchase invoice 7781", text(documents.getChildAt(1), R.id.doc_header));
        assertEquals("04 Mar 2026", text(documents.getChildAt(1), R.id.doc_date));

        // The text search leaves only GS4001, whose click passes its link and GS id as extras.
        AppHost.search(main.findViewById(R.id.lv_search), "gulf paper", documents, 1);
        shadowOf(documents).populateItems();
        documents.performItemClick(documents.getChildAt(0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(DocumentDetails.class.getName(), open.getComponent().getClassName());
        assertEquals("https://uploads.example/docs/gs_alnoor/GS4001.jpg", open.getExtras().getString("ImageLink"));
        assertEquals("GS4001", open.getExtras().getString("GSId"));

        // Read before the tab switch, so the difference counts only the requests that switch
        // makes.
        int answered = BackOffice.answered.get();
        MainActivity.bottomBar.selectTabAtPosition(0);
        AppHost.settle();
        // only the dashboard asks: the folders list under the folder is not brought back
        assertEquals(1, BackOffice.answered.get() - answered);
        assertTrue(main.findViewById(R.id.p_name).isShown());
    }

    @Test
    public void screensLeftBeforeTheirAnswersLetTheAppGoOn() throws Exception {
        MainActivity main = openDocumentsTab();
        ListView folders = main.findViewById(R.id.documentLV);
        shadowOf(folders).populateItems();

        // the company's documents are all gone meanwhile: the folder and the folders list answer "[]";
        // the stand-in answers nothing while its class is held (its SQL runs synchronized on it)
        BackOffice.query("SELECT gsid FROM FINAL TABLE (UPDATE document SET database = 'gs_bluewave' WHERE database = 'gs_alnoor')");
        synchronized (BackOffice.class) {
            // While the lock is held, the folder is opened, popped and left for the dashboard tab,
            // so each request is still pending when its screen goes; executePendingTransactions
            // applies the switch before the lock is released.
            folders.performItemClick(folders.getChildAt(1), 1, 1);
            idle();
            main.getSupportFragmentManager().popBackStackImmediate();
            MainActivity.bottomBar.selectTabAtPosition(0);
            main.getSupportFragmentManager().executePendingTransactions();
        }
        // Once settled, the late answers arrive at screens already left, and the dashboard must
        // still be showing.
        AppHost.settle();
        assertTrue(main.findViewById(R.id.p_name).isShown());
    }

    @Test
    public void aRemarkThatIsNotStoredGivesTheTextAndTheButtonBack() throws Exception {
        Remarks remarks = openRemarks();
        EditText box = remarks.findViewById(R.id.msg_text);

        // With GS4001 moved away, sending answers "Document not found" and the send button is
        // enabled again.
        BackOffice.query("SELECT gsid FROM FINAL TABLE (UPDATE document SET database = 'gs_bluewave' WHERE gsid = 'GS4001')");
        box.setText("Is it filed?");
        remarks.findViewById(R.id.msg_send).performClick();
        AppHost.settle();
        assertEquals("Document not found", ShadowToast.getTextOfLatestToast());
        assertTrue(remarks.findViewById(R.id.msg_send).isEnabled());

        // the server can't be reached
        String server = MainActivity.serverURL;
        MainActivity.serverURL = "https://offline.example/android/";
        try {
            box.setText("Is it filed?");
            remarks.findViewById(R.id.msg_send).performClick();
            // One toast is already shown, so the wait is for a second one, the failure message.
            idleUntil(() -> ShadowToast.shownToastCount() > 1);
        } finally {
            MainActivity.serverURL = server;
        }
        assertEquals("Something went wrong. try again", ShadowToast.getTextOfLatestToast());
        // After a failure the typed text stays and the button works, so the remark can be sent
        // again.
        assertEquals("Is it filed?", box.getText().toString());
        assertTrue(remarks.findViewById(R.id.msg_send).isEnabled());
    }

    @Test
    public void anImageDocumentShowsItsDetailsAndVerifiedEnablesModify() throws Exception {
        DocumentDetails details = openDocument("GS4001");

        // A .jpg link goes to the image view and the web view stays hidden; a verified document
        // keeps modify enabled.
        assertTrue(details.findViewById(R.id.dd_imageview).isShown());
        assertFalse(details.findViewById(R.id.dd_webview).isShown());
        assertTrue(details.findViewById(R.id.dd_modify).isEnabled());
        details.findViewById(R.id.dd_details).performClick();
        // Details opens a dialog, and its decor view is searched for the uploader, GS id, date,
        // status and file name.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("Ahmed Saleh", text(dialog, R.id.dd_d_uploadby));
        assertEquals("GS4001", text(dialog, R.id.dd_d_gsid));
        assertEquals("04 Mar 2026", text(dialog, R.id.dd_d_date));
        assertEquals("Verified", text(dialog, R.id.dd_d_status));
        assertEquals("GS4001.jpg", text(dialog, R.id.dd_d_name));
    }

    @Test
    public void aPdfOpensInTheViewerAndAPendingDocumentCannotBeModified() throws Exception {
        DocumentDetails details = openDocument("GS4002");

        // A .pdf link is loaded in the web view as an embedded viewer URL with the document link
        // appended unencoded; a pending document has modify disabled.
        assertTrue(details.findViewById(R.id.dd_webview).isShown());
        assertFalse(details.findViewById(R.id.dd_imageview).isShown());
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=https://uploads.example/docs/gs_alnoor/GS4002.pdf",
                shadowOf((android.webkit.WebView) details.findViewById(R.id.dd_webview)).getLastLoadedUrl());
        assertFalse(details.findViewById(R.id.dd_modify).isEnabled());
    }

    @Test
    public void exportAsksForStorageThenWritesTheFileAndSharesIt() throws Exception {
        DocumentDetails details = openDocument("GS4001");
        details.findViewById(R.id.dd_export).performClick();
        // Without storage permission, the first click only requests WRITE_EXTERNAL_STORAGE.
        assertEquals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        // Clears anything the first click started, so the wait below sees only the share intent.
        shadowOf(details).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE);
        details.findViewById(R.id.dd_export).performClick();
        // With permission granted, the file is written off the main thread, so the test waits for
        // a started activity.
        idleUntil(() -> shadowOf(details).peekNextStartedActivity() != null);

        // The file is named after the link's file name under GrowSafe in external storage and
        // holds the content the back office serves.
        File file = new File(Environment.getExternalStorageDirectory(), "GrowSafe/GS4001.jpg");
        assertEquals("Invoice 7781 from Gulf Paper Co.: 120.500 BHD", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        // The share is ACTION_SEND with a caption, an image type and a content URI from the app's
        // file provider pointing at the same file.
        Intent share = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Shared via GrowSafe", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("garvevio.growsafe.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/GrowSafe/GS4001.jpg"));
        assertEquals("image/*", share.getType());

        // the file is gone from the server: nothing is shared and the user is told
        BackOffice.query("SELECT gsid FROM FINAL TABLE (UPDATE document SET content = NULL WHERE gsid = 'GS4001')");
        details.findViewById(R.id.dd_export).performClick();
        idleUntil(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("Something went wrong. try again", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void aDeleteRequestNeedsAReasonAndIsRecorded() throws Exception {
        DocumentDetails details = openDocument("GS4003");
        details.findViewById(R.id.dd_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        // Confirming with an empty reason only shows a toast and writes no request row.
        ask.findViewById(R.id.dd_d_delete).performClick();
        assertEquals("Please enter reason", ShadowToast.getTextOfLatestToast());
        assertNull(BackOffice.query("SELECT reason FROM doc_delete_request"));

        ((EditText) ask.findViewById(R.id.dd_d_remarks)).setText("Wrong customer on the invoice");
        ask.findViewById(R.id.dd_d_delete).performClick();
        AppHost.settle();

        // With a reason, the request is stored for GS4003 under user 11, and the OK button of the
        // result alert finishes the details screen.
        assertEquals("Wrong customer on the invoice", BackOffice.query("SELECT reason FROM doc_delete_request WHERE gsid = 'GS4003' AND user_id = '11'"));
        AlertDialog result = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your delete request has been sent.", text(result.getWindow().getDecorView(), android.R.id.message));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(details.isFinishing());
    }

    @Test
    public void remarksListTheThreadAndSendStoresANewOne() throws Exception {
        Remarks remarks = openRemarks();

        assertEquals("Remarks: GS4001", text(remarks.getWindow().getDecorView(), R.id.header));
        ListView list = remarks.findViewById(R.id.message_lv);
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Growsafe Accounts", text(list.getChildAt(0), R.id.msg_sentby));
        // Messages from the accounts side sit left and the client's sit right; the mask drops
        // vertical bits so only the side is compared.
        assertEquals(Gravity.LEFT, ((RelativeLayout) list.getChildAt(0).findViewById(R.id.msg_full)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("Al Noor Trading W.L.L.", text(list.getChildAt(1), R.id.msg_sentby));
        assertEquals(Gravity.RIGHT, ((RelativeLayout) list.getChildAt(1).findViewById(R.id.msg_full)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        ((EditText) remarks.findViewById(R.id.msg_text)).setText("The invoice was re-issued, please check again.");
        remarks.findViewById(R.id.msg_send).performClick();
        AppHost.settle();

        // The new remark is stored with sender "Client", and the thread reloads with it as the
        // third row.
        assertEquals("Client", BackOffice.query("SELECT sender FROM doc_remark WHERE text = 'The invoice was re-issued, please check again.' AND gsid = 'GS4001' AND user_id = '11'"));
        shadowOf(list).populateItems();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("The invoice was re-issued, please check again.", text(list.getChildAt(2), R.id.msg_message));
    }
}
