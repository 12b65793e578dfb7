/*
 * Drives the chat screen for the gs_alnoor session and reaches it the way a user does: the
 * ActionRequired hub's chat button starts Messages, and the Intent it records builds the chat. The
 * tests check which side each bubble sits on, that a sent text reaches the server's message table
 * under the company's name, that the chat survives a new Messages instance and reloads on the
 * unique_name broadcast, and that a refused send shows the server's text. Each step that talks to
 * the server is followed by AppHost.settle before anything is read.
 */
package garvevio.growsafe;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backoffice.BackOffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private static ActivityController<Messages> openChat() throws Exception {
        AppHost.start("gs_alnoor");
        ActionRequired hub = Robolectric.buildActivity(ActionRequired.class).setup().get();
        AppHost.settle();
        hub.findViewById(R.id.chat).performClick();
        Intent intent = shadowOf(hub).getNextStartedActivity();
        ActivityController<Messages> chat = Robolectric.buildActivity(Messages.class, intent).setup();
        AppHost.settle();
        return chat;
    }

    private static ListView list(Messages chat) {
        ListView list = chat.findViewById(R.id.message_lv);
        // Robolectric does no layout here, so populateItems turns the adapter's rows into real
        // children; without it getChildAt would return null.
        shadowOf(list).populateItems();
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int side(View row) {
        // The mask keeps only the horizontal bits, so a gravity such as RIGHT | CENTER_VERTICAL
        // still compares equal to Gravity.RIGHT.
        return ((RelativeLayout) row.findViewById(R.id.msg_full)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    @Test
    public void theChatShowsBothSidesAndSends() throws Exception {
        Messages chat = openChat().get();
        assertTrue(MainActivity.isVisible);

        ListView list = list(chat);
        // Three messages are already stored: the firm's message is on the left with a heading and
        // no status icon, and the company's own is on the right with no heading but with its
        // status icon.
        assertEquals(3, list.getAdapter().getCount());
        View firm = list.getChildAt(0);
        assertEquals("Welcome", text(firm, R.id.msg_heading));
        assertEquals(Gravity.LEFT, side(firm));
        assertFalse(firm.findViewById(R.id.statusImage).isShown());
        View own = list.getChildAt(1);
        assertEquals("When is our VAT return due?", text(own, R.id.msg_message));
        assertEquals(Gravity.RIGHT, side(own));
        assertFalse(own.findViewById(R.id.msg_heading).isShown());
        assertTrue(own.findViewById(R.id.statusImage).isShown());

        ((EditText) chat.findViewById(R.id.msg_text)).setText("The invoices are uploaded.");
        chat.findViewById(R.id.msg_send).performClick();
        AppHost.settle();

        list = list(chat);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("The invoices are uploaded.", text(list.getChildAt(3), R.id.msg_message));
        assertEquals(Gravity.RIGHT, side(list.getChildAt(3)));
        assertEquals("Al Noor Trading W.L.L.", BackOffice.query("SELECT sender FROM message WHERE text = 'The invoices are uploaded.'"));
    }

    @Test
    public void theChatIsKeptOnTheDeviceAndReloadsOnTheBroadcast() throws Exception {
        ActivityController<Messages> first = openChat();
        first.pause();
        assertFalse(MainActivity.isVisible);

        Messages chat = Robolectric.buildActivity(Messages.class).setup().get();
        // The count is read before AppHost.settle, so these three rows come from what the device
        // kept, not from a new server answer.
        assertEquals(3, list(chat).getAdapter().getCount());
        AppHost.settle();

        // Wrapping the INSERT in SELECT ... FROM FINAL TABLE lets it go through BackOffice.query.
        // The row comes from Growsafe, so it only reaches the chat through the broadcast and
        // reload.
        BackOffice.query("SELECT id FROM FINAL TABLE (INSERT INTO message (database, text, sender, sent) "
                + "VALUES ('gs_alnoor', 'Received, thank you.', 'Growsafe', CURRENT_TIMESTAMP))");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("unique_name"));
        AppHost.settle();

        ListView list = list(chat);
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Received, thank you.", text(list.getChildAt(3), R.id.msg_message));
    }

    @Test
    public void anErrorStatusShowsTheServersMessage() throws Exception {
        Messages chat = openChat().get();
        // The same FINAL TABLE form is used for an update: marking the company inactive makes the
        // next send fail on the server.
        BackOffice.query("SELECT active FROM FINAL TABLE (UPDATE company SET active = '0' WHERE database = 'gs_alnoor')");

        ((EditText) chat.findViewById(R.id.msg_text)).setText("Hello?");
        chat.findViewById(R.id.msg_send).performClick();
        AppHost.settle();

        assertEquals("Your account is inactive. Please contact GrowSafe.", ShadowToast.getTextOfLatestToast());
        // After the failure the send button can be used again, and the server still holds only the
        // three messages.
        assertTrue(chat.findViewById(R.id.msg_send).isEnabled());
        assertEquals("3", BackOffice.query("SELECT COUNT(*) FROM message WHERE database = 'gs_alnoor'"));
    }
}
