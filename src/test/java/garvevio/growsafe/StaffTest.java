/*
 * Tests the Human Resource tab of MainActivity: the staff list with length of service and status
 * labels, its search, the profile shown on a tap, and the empty state of a company without staff.
 * Each test goes through openStaffTab. It builds MainActivity for the company, settles, then
 * selects tab 3 on the static bottomBar and settles again so the tab's list is loaded.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffTest {

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The app with the company's session, on tab 3 (Human Resource). */
    private static MainActivity openStaffTab(String database) throws Exception {
        AppHost.start(database);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        // The tab is selected through the static MainActivity.bottomBar, not through the main
        // instance.
        MainActivity.bottomBar.selectTabAtPosition(3);
        AppHost.settle();
        return main;
    }

    @Test
    public void theHumanResourceTabListsTheStaffAndFilters() throws Exception {
        MainActivity main = openStaffTab("gs_alnoor");

        ListView list = main.findViewById(R.id.ac_years_details_lv);
        shadowOf(list).populateItems();
        // Al Noor has four staff. Row 1 shows location, staff code, and service given in years and
        // months, such as "2 years 5 months".
        assertEquals(4, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("Joseph Mathew", text(row, R.id.i_hr_name));
        assertEquals("Warehouse", text(row, R.id.i_hr_location));
        assertEquals("EMP-002", text(row, R.id.i_hr_code));
        assertEquals("2 years 5 months", text(row, R.id.i_hr_service));
        assertEquals(R.drawable.label_status_orange, shadowOf(row.findViewById(R.id.i_hr_status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.label_status_blue, shadowOf(list.getChildAt(3).findViewById(R.id.i_hr_status).getBackground()).getCreatedFromResId());

        // "vacation" matches a field other than the name, and leaves only Ali Hassan.
        AppHost.search(main.findViewById(R.id.searchBar), "vacation", list, 1);
        shadowOf(list).populateItems();
        assertEquals("Ali Hassan", text(list.getChildAt(0), R.id.i_hr_name));
    }

    @Test
    public void aTapShowsTheStaffProfile() throws Exception {
        MainActivity main = openStaffTab("gs_alnoor");

        ListView list = main.findViewById(R.id.ac_years_details_lv);
        shadowOf(list).populateItems();
        // The profile appears inside MainActivity itself, so sd_name and the other fields are
        // looked up on main. The visa expiry reads as "01 Mar 2027".
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppHost.settle();

        assertEquals("Ravi Kumar", ((TextView) main.findViewById(R.id.sd_name)).getText().toString());
        assertEquals("V-88201", ((TextView) main.findViewById(R.id.sd_visanumber)).getText().toString());
        assertEquals("01 Mar 2027", ((TextView) main.findViewById(R.id.sd_visaexpiry)).getText().toString());
        // Unlike StaffRenewalDetails, this call button dials at once, with no permission granted
        // first.
        main.findViewById(R.id.sd_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+97336001001", dial.getDataString());
    }

    @Test
    public void aCompanyWithNoStaffSaysSo() throws Exception {
        MainActivity main = openStaffTab("gs_bluewave");

        // With no staff, hr_nostaff is shown and the list is set to GONE.
        assertTrue(main.findViewById(R.id.hr_nostaff).isShown());
        assertEquals(View.GONE, main.findViewById(R.id.ac_years_details_lv).getVisibility());
    }
}
