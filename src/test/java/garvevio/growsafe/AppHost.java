package garvevio.growsafe;

import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;

import com.github.mikephil.charting.data.DataSet;
import com.google.firebase.provider.FirebaseInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the host for the tests: starts the stand-in back office with fresh records, creates the
 * providers the manifest declares, sets a session, and idles the main looper until answers are in.
 */
public final class AppHost {

    /**
     * The back office answer count at the last settle or start; settle waits for answers beyond
     * it.
     */
    private static int seen;

    private AppHost() {
    }

    /** Fresh records and the providers; with a company's database name, a session of its first login. */
    public static void start(String database) throws Exception {
        BackOffice.start();
        // This is reset after each restart, so the first settle waits for answers to the new
        // screen's requests.
        seen = BackOffice.answered.get();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "garvevio.growsafe.firebaseinitprovider");
        Robolectric.setupContentProvider(PicassoProvider.class, "garvevio.growsafe.com.squareup.picasso");
        // A device answers android_id from Settings.System too (moved to Secure); Robolectric does not.
        Settings.System.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // With null, no session is written.
        if (database != null) {
            // Every value is read through the same join and WHERE clause, so all of them come from
            // one login row: the lowest l.id for that database. The name is pasted into the SQL,
            // so it must not contain a quote.
            String login = " FROM login l JOIN company c ON c.database = l.database JOIN appuser a ON a.id = l.appuser_id"
                    + " WHERE l.database = '" + database + "' ORDER BY l.id LIMIT 1";
            // commit writes synchronously, so an activity built right after this reads the new
            // session.
            RuntimeEnvironment.getApplication().getSharedPreferences("session", Context.MODE_PRIVATE).edit()
                    .putString("Id", BackOffice.query("SELECT c.id" + login))
                    .putString("Database", database)
                    .putString("CompanyName", BackOffice.query("SELECT c.name" + login))
                    .putString("UserId", BackOffice.query("SELECT l.user_id" + login))
                    .putString("appUserId", BackOffice.query("SELECT l.appuser_id" + login))
                    .putString("Email", BackOffice.query("SELECT a.email" + login))
                    .commit();
        }
    }

    /** Idles the main looper until the app's requests since the last call have been answered and handled. */
    public static void settle() throws InterruptedException {
        // The wait is bounded at 15 seconds and ends without failing. A screen that sends no
        // request therefore costs the full 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The loop stops only after at least one new answer, with nothing in flight and 400 ms
            // since the last answer. That gap lets requests started by handling an answer begin
            // before the test moves on.
            if (BackOffice.answered.get() > seen && BackOffice.inFlight.get() == 0
                    && System.currentTimeMillis() - BackOffice.lastAnswer > 400) {
                break;
            }
            Thread.sleep(20);
        }
        // The count is recorded so the next call waits for later answers only.
        seen = BackOffice.answered.get();
        // Runs the callbacks that the last answers posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types into a search box and waits (bounded) for the list's background filter to publish. */
    public static void search(EditText box, String text, ListView list, int expected) throws InterruptedException {
        box.setText(text);
        long end = System.currentTimeMillis() + 5000;
        // Filtering runs off the main thread, so the loop polls for up to 5 seconds. The assertion
        // then fails if the count was never reached.
        while (list.getAdapter().getCount() != expected && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(expected, list.getAdapter().getCount());
    }

    /** The values a chart's data set was given, in order. */
    public static List<Float> values(DataSet<?> set) {
        List<Float> values = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++) {
            values.add(set.getEntryForIndex(i).getY());
        }
        return values;
    }
}
