/*
 * Covers the list of staff due for renewal and the details screen it opens. The list shows a
 * status label per person and filters by name, and a tapped row starts StaffRenewalDetails. On
 * that screen the call button asks for CALL_PHONE before it dials. A company with no renewals due
 * gets the no-data toast instead.
 */
package garvevio.growsafe;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StaffRenewalTest {

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theStaffDueForRenewalAreListedFilteredAndShown() throws Exception {
        AppHost.start("gs_alnoor");
        StaffRenewal renewal = Robolectric.buildActivity(StaffRenewal.class).setup().get();
        AppHost.settle();

        ListView list = renewal.findViewById(R.id.ac_years_details_lv);
        shadowOf(list).populateItems();
        // Two of Al Noor's staff are due. Each status label is checked by the resource id of its
        // background drawable, read through the shadow: orange for the first row, blue for the
        // second.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Joseph Mathew", text(list.getChildAt(0), R.id.i_hr_name));
        assertEquals(R.drawable.label_status_orange, shadowOf(list.getChildAt(0).findViewById(R.id.i_hr_status).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.label_status_blue, shadowOf(list.getChildAt(1).findViewById(R.id.i_hr_status).getBackground()).getCreatedFromResId());

        // "maria" matches Maria Santos regardless of case and leaves one row.
        AppHost.search(renewal.findViewById(R.id.searchBar), "maria", list, 1);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        StaffRenewalDetails details = Robolectric.buildActivity(StaffRenewalDetails.class, shadowOf(renewal).getNextStartedActivity()).setup().get();
        AppHost.settle();

        View screen = details.getWindow().getDecorView();
        assertEquals("Maria Santos", text(screen, R.id.sd_name));
        assertEquals("P4567890", text(screen, R.id.sd_passportnumber));
        assertEquals(R.drawable.label_status_blue, shadowOf(screen.findViewById(R.id.sd_visastatus).getBackground()).getCreatedFromResId());
        // Without the permission, the tap only requests CALL_PHONE. The next started Intent is
        // that request, not an ACTION_DIAL.
        details.findViewById(R.id.sd_call).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(details).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_DIAL, shadowOf(details).getNextStartedActivity().getAction());
        // Once the permission is granted at application level, the same tap starts ACTION_DIAL
        // with the person's number as a tel: URI.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        details.findViewById(R.id.sd_call).performClick();
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+97336001004", dial.getDataString());
    }

    @Test
    public void aCompanyWithNoRenewalsDue() throws Exception {
        AppHost.start("gs_bluewave");
        Robolectric.buildActivity(StaffRenewal.class).setup();
        AppHost.settle();

        // gs_bluewave has no one due, so the screen reports it with the no-data toast.
        assertEquals("No matching data found.", ShadowToast.getTextOfLatestToast());
    }
}
