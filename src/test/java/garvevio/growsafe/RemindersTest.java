/*
 * Drives the reminder screens under Robolectric: the month-grouped list and its search, the add
 * screen, the edit screen, and a save pressed before the category list has loaded. Each test picks
 * a company with AppHost.start, builds Reminders and calls AppHost.settle before it reads any
 * view. A tap is followed by reading the started Intent and building the target activity from it,
 * so each screen gets the extras the list put there. Stored results are checked with
 * BackOffice.query against the reminder and reminder_category tables. The list is then read again
 * after a pause and resume.
 */
package garvevio.growsafe;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * Finds the view with the given id inside a row or window and returns its text; the cast
     * throws if that id belongs to a view that is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * populateItems has the shadow create the child views from the adapter; without it the list
     * has no children for getChildAt to return. The helper is called again after every filter or
     * resume so the children match the current rows.
     */
    private static ListView list(ActivityController<Reminders> reminders) {
        ListView list = reminders.get().findViewById(R.id.rem_lv);
        shadowOf(list).populateItems();
        return list;
    }

    @Test
    public void remindersAreListedUnderTheirMonthsAndFiltered() throws Exception {
        AppHost.start("gs_alnoor");
        ActivityController<Reminders> reminders = Robolectric.buildActivity(Reminders.class).setup();
        AppHost.settle();

        ListView list = list(reminders);
        // Child 0 is a month header and child 1 is the first reminder, so headers take list
        // positions of their own. Here the soonest reminder is due five days from today, so the
        // header is that date formatted as "MMMM yyyy" in English.
        LocalDate soonest = LocalDate.now().plusDays(5);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.i_rem_headers).getVisibility());
        assertEquals(soonest.format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.ENGLISH)), text(list.getChildAt(0), R.id.i_rem_headers));
        View row = list.getChildAt(1);
        assertEquals("CR renewal", text(row, R.id.i_rem_heading));
        assertEquals("Commercial Registration", text(row, R.id.i_rem_category));
        // The days-left badge is tinted by how near the due date is: 5 days gives #F44336 here,
        // and the VAT row below, with 90 days, gives #4CAF50.
        assertEquals("5", text(row, R.id.i_rem_daysleft));
        assertEquals(Color.parseColor("#F44336"), row.findViewById(R.id.i_rem_daysleft).getBackgroundTintList().getDefaultColor());

        // The filter ignores case, so "vat" matches "VAT return" and leaves one row. The filtered
        // list has no month header: its first child is the reminder row itself.
        AppHost.search(reminders.get().findViewById(R.id.searchBar), "vat", list, 1);
        // The rows are populated again because the filter changed what the adapter holds.
        row = list(reminders).getChildAt(0);
        assertEquals("VAT return", text(row, R.id.i_rem_heading));
        assertEquals("90", text(row, R.id.i_rem_daysleft));
        assertEquals(Color.parseColor("#4CAF50"), row.findViewById(R.id.i_rem_daysleft).getBackgroundTintList().getDefaultColor());

        // The tap starts Reminders_Edit with the reminder id and due date as CharSequence extras;
        // for VAT return these are 7003 and today plus 90 days in ISO form.
        list.performItemClick(row, 0, 0);
        Intent edit = shadowOf(reminders.get()).getNextStartedActivity();
        assertEquals(Reminders_Edit.class.getName(), edit.getComponent().getClassName());
        assertEquals("7003", edit.getCharSequenceExtra("remid").toString());
        assertEquals(LocalDate.now().plusDays(90).toString(), edit.getCharSequenceExtra("date").toString());
        // getNextStartedActivity removes each Intent it returns, so this call reads the add Intent
        // and not the edit one.
        reminders.get().findViewById(R.id.rem_add).performClick();
        assertEquals(Reminders_AddNew.class.getName(), shadowOf(reminders.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aNewReminderIsRefusedIncompleteThenStoredAndListed() throws Exception {
        AppHost.start("gs_bluewave");
        ActivityController<Reminders> reminders = Robolectric.buildActivity(Reminders.class).setup();
        AppHost.settle();
        // gs_bluewave starts with no reminders, so the empty-state view rem_no is shown.
        assertTrue(reminders.get().findViewById(R.id.rem_no).isShown());

        reminders.get().findViewById(R.id.rem_add).performClick();
        // The add screen is built from the Intent the list started, then settled so that its
        // category spinner is filled.
        Reminders_AddNew add = Robolectric.buildActivity(Reminders_AddNew.class, shadowOf(reminders.get()).getNextStartedActivity()).setup().get();
        AppHost.settle();
        Spinner category = add.findViewById(R.id.rem_add_category);
        // Four categories are loaded, and position 1 is "Lease", as the stored row checked below
        // shows.
        assertEquals(4, category.getAdapter().getCount());
        ((EditText) add.findViewById(R.id.rem_add_title)).setText("Trade licence");
        // With only a title filled in, the save is refused with the required-fields toast.
        add.findViewById(R.id.rem_add_save).performClick();
        assertEquals("All fields are required. cannot set reminder.", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.rem_add_description)).setText("Renew the trade licence");
        category.setSelection(1);
        add.findViewById(R.id.rem_add_date).performClick();
        // Robolectric tracks the picker as the latest alert dialog. Months are zero-based, so 0 is
        // January and the field reads 2027-01-15.
        DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateDate(2027, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any work the button click queued before the field is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2027-01-15", text(add.getWindow().getDecorView(), R.id.rem_add_date));
        add.findViewById(R.id.rem_add_save).performClick();
        AppHost.settle();

        // A complete save shows "Reminder saved" and finishes the screen. The query joins the
        // category name, which confirms that spinner position 1 was stored as Lease.
        assertEquals("Reminder saved", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        assertEquals("2027-01-15 Lease", BackOffice.query("SELECT r.due || ' ' || c.name FROM reminder r JOIN reminder_category c"
                + " ON c.id = r.category_id WHERE r.database = 'gs_bluewave' AND r.header = 'Trade licence'"));
        // Pause then resume makes Reminders load its list again, as the new January 2027 header
        // and row show.
        reminders.pause().resume();
        AppHost.settle();
        ListView list = list(reminders);
        assertEquals("January 2027", text(list.getChildAt(0), R.id.i_rem_headers));
        assertEquals("Trade licence", text(list.getChildAt(1), R.id.i_rem_heading));
        assertEquals("Lease", text(list.getChildAt(1), R.id.i_rem_category));
    }

    @Test
    public void aTappedReminderIsEditedAndListedChanged() throws Exception {
        AppHost.start("gs_alnoor");
        ActivityController<Reminders> reminders = Robolectric.buildActivity(Reminders.class).setup();
        AppHost.settle();
        ListView list = list(reminders);
        // Child 1 is the first reminder after the header, CR renewal, which has id 7001.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // After settling, the edit screen fills its fields from the tapped reminder, and the
        // spinner selects the stored category by name.
        Reminders_Edit edit = Robolectric.buildActivity(Reminders_Edit.class, shadowOf(reminders.get()).getNextStartedActivity()).setup().get();
        AppHost.settle();

        EditText title = edit.findViewById(R.id.rem_add_title);
        Spinner category = edit.findViewById(R.id.rem_add_category);
        assertEquals("CR renewal", title.getText().toString());
        assertEquals("Renew the commercial registration", text(edit.getWindow().getDecorView(), R.id.rem_add_description));
        assertEquals(LocalDate.now().plusDays(5).toString(), text(edit.getWindow().getDecorView(), R.id.rem_add_date));
        assertEquals("Commercial Registration", category.getSelectedItem());

        // Title and category (position 1, Lease) are changed. The query below checks row 7001 by
        // id, so the save must update that row in place.
        title.setText("CR renewal 2027");
        category.setSelection(1);
        edit.findViewById(R.id.rem_add_save).performClick();
        AppHost.settle();

        assertEquals("Reminder updated", ShadowToast.getTextOfLatestToast());
        assertTrue(edit.isFinishing());
        assertEquals("CR renewal 2027 Lease", BackOffice.query("SELECT r.header || ' ' || c.name FROM reminder r JOIN reminder_category c"
                + " ON c.id = r.category_id WHERE r.id = 7001"));
        reminders.pause().resume();
        AppHost.settle();
        list = list(reminders);
        assertEquals("CR renewal 2027", text(list.getChildAt(1), R.id.i_rem_heading));
        assertEquals("Lease", text(list.getChildAt(1), R.id.i_rem_category));
    }

    @Test
    public void aSaveTappedBeforeTheCategoriesAreInIsRefused() throws Exception {
        AppHost.start("gs_alnoor");
        ActivityController<Reminders> reminders = Robolectric.buildActivity(Reminders.class).setup();
        AppHost.settle();
        // Both Intents are taken before BackOffice is held, so the screens built inside the block
        // cannot finish loading.
        list(reminders).performItemClick(list(reminders).getChildAt(1), 1, 1);
        Intent edit = shadowOf(reminders.get()).getNextStartedActivity();
        reminders.get().findViewById(R.id.rem_add).performClick();
        Intent add = shadowOf(reminders.get()).getNextStartedActivity();

        // the stand-in answers nothing while its class is held (its SQL runs synchronized on it)
        synchronized (BackOffice.class) {
            // The edit screen has no data loaded yet, so its save gives the required-fields toast.
            Robolectric.buildActivity(Reminders_Edit.class, edit).setup().get().findViewById(R.id.rem_add_save).performClick();
            assertEquals("All fields are required. cannot set reminder.", ShadowToast.getTextOfLatestToast());

            Reminders_AddNew screen = Robolectric.buildActivity(Reminders_AddNew.class, add).setup().get();
            ((TextView) screen.findViewById(R.id.rem_add_date)).setText("2027-01-15");
            ((EditText) screen.findViewById(R.id.rem_add_title)).setText("Trade licence");
            ((EditText) screen.findViewById(R.id.rem_add_description)).setText("Renew the trade licence");
            // Title, description and date are filled, but no category has loaded, so this save is
            // refused as well; a count of 2 shows this second screen also gave a toast.
            screen.findViewById(R.id.rem_add_save).performClick();
            assertEquals(2, ShadowToast.shownToastCount());
        }
        // After the lock is released and work settles, no "Trade licence" row exists, so the
        // refused save queued no insert to run later.
        AppHost.settle();
        assertEquals("0", BackOffice.query("SELECT COUNT(*) FROM reminder WHERE header = 'Trade licence'"));
    }
}
