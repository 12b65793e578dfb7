/*
 * Tests the firm's client chat list and chat, the company's own chat, and the handling of FCM
 * pushes. A push that arrives while a chat is open reloads that chat and posts no notification;
 * with no chat open, it posts a notification and sends a broadcast. The other side's messages are
 * inserted straight into the records and then announced through
 * MyFirebaseMessagingService.onMessageReceived. Screens are opened from the options menu, and rows
 * are read with the OptionsMenuTest helpers.
 */
package garvevio.growsafe;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backoffice.BackOffice;

import static garvevio.growsafe.OptionsMenuTest.open;
import static garvevio.growsafe.OptionsMenuTest.row;
import static garvevio.growsafe.OptionsMenuTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClientMessagesTest {

    /** A push as FCM delivers it: a notification part (title, body) and a data id. */
    private static RemoteMessage push(String title, String body, String id) {
        Bundle bundle = new Bundle();
        // "gcm.notification.e" set to "1" makes RemoteMessage treat the bundle as having a
        // notification part, so getNotification() returns the title and body.
        bundle.putString("gcm.notification.e", "1");
        bundle.putString("gcm.notification.title", title);
        bundle.putString("gcm.notification.body", body);
        // The id travels in the data payload; the second test shows it becoming the notification
        // id.
        bundle.putString("id", id);
        return new RemoteMessage(bundle);
    }

    private static Intent lastBroadcast() {
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Returns the most recent broadcast the app sent.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void theFirmChatsWithAClientCompany() throws Exception {
        AppHost.start("gs_alnoor");
        Messages_admin_list clients = open(R.id.menu_clientmessages, "Client Messages", Messages_admin_list.class).get();
        AppHost.settle();

        ListView list = clients.findViewById(R.id.ac_years_details_lv);
        // There are two client rows; each shows the company name, its last message and that
        // message's time. The search "blue" narrows the list to one row.
        assertEquals(2, list.getAdapter().getCount());
        View blueWave = row(list, 1);
        assertEquals("Blue Wave Restaurant", text(blueWave, R.id.i_hr_name));
        assertEquals("Uploaded them this morning.", text(blueWave, R.id.i_hr_location));
        assertEquals("03 Mar 2025 09:40", text(blueWave, R.id.i_hr_code));
        AppHost.search(clients.findViewById(R.id.searchBar), "blue", list, 1);

        list.performItemClick(row(list, 0), 0, 0);
        // The chat is built from the intent that the row tap started.
        Messages_admin chat = Robolectric.buildActivity(Messages_admin.class, shadowOf(clients).getNextStartedActivity()).setup().get();
        AppHost.settle();
        assertEquals("Blue Wave Restaurant", text(chat.getWindow().getDecorView(), R.id.header));
        ListView messages = chat.findViewById(R.id.message_lv);
        assertEquals(2, messages.getAdapter().getCount());
        // Only horizontal gravity is compared: row 0 is aligned right and row 1 left, so the two
        // senders sit on opposite sides.
        assertEquals(Gravity.RIGHT, ((RelativeLayout) row(messages, 0).findViewById(R.id.msg_full)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.LEFT, ((RelativeLayout) row(messages, 1).findViewById(R.id.msg_full)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        ((EditText) chat.findViewById(R.id.msg_text)).setText("Received, thank you.");
        chat.findViewById(R.id.msg_send).performClick();
        AppHost.settle();
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals("Received, thank you.", text(row(messages, 2), R.id.msg_message));
        // The sent message becomes the third row and is stored with the firm as sender.
        assertEquals("Growsafe", BackOffice.query("SELECT sender FROM message WHERE database = 'gs_bluewave' AND text = 'Received, thank you.'"));

        // The client answers; its push reaches the open chat, which reloads instead of notifying.
        BackOffice.query("SELECT id FROM FINAL TABLE (INSERT INTO message (database, text, sender, sent)"
                + " VALUES ('gs_bluewave', 'One more invoice is coming.', 'Sara Khalil', CURRENT_TIMESTAMP))");
        // The title arrives percent-encoded; the second test shows "%20" shown as a space.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("Blue%20Wave", "One more invoice is coming.", "5"));
        // Idling first runs the work the service posted to the main thread; settle then waits for
        // the chat's reload to be answered.
        shadowOf(Looper.getMainLooper()).idle();
        AppHost.settle();
        assertEquals("One more invoice is coming.", text(row(messages, 3), R.id.msg_message));
        NotificationManager manager = (NotificationManager) chat.getSystemService(Context.NOTIFICATION_SERVICE);
        // Zero notifications, because the chat was open and reloaded instead.
        assertEquals(0, shadowOf(manager).size());

        // The company's own chat shows the firm's answer, and reloads when a push comes while it is open.
        clients.getSharedPreferences("session", Context.MODE_PRIVATE).edit().putString("Database", "gs_bluewave").putString("Id", "102").commit();
        Messages own = Robolectric.buildActivity(Messages.class).setup().get();
        AppHost.settle();
        ListView ownList = own.findViewById(R.id.message_lv);
        assertEquals("Received, thank you.", text(row(ownList, 2), R.id.msg_message));
        BackOffice.query("SELECT id FROM FINAL TABLE (INSERT INTO message (database, text, sender, sent)"
                + " VALUES ('gs_bluewave', 'Noted.', 'Growsafe', CURRENT_TIMESTAMP))");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(push("GrowSafe", "Noted.", "6"));
        AppHost.settle();
        // The firm's reply is the fifth row, after the four messages that came before it.
        assertEquals("Noted.", text(row(ownList, 4), R.id.msg_message));
    }

    @Test
    public void aPushWithNoChatOpenPostsANotification() throws Exception {
        AppHost.start("gs_alnoor");
        // A false isVisible tells the service that no chat is on screen, which leads to a
        // notification.
        MainActivity.isVisible = false; // no chat screen is open
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        service.onMessageReceived(push("New%20message", "Your VAT return is ready.", "7"));
        // The notification is posted under the id from the data payload, 7.
        Notification shown = shadowOf(manager).getNotification(7);
        assertEquals("New message", shadowOf(shown).getContentTitle());
        assertEquals("Your VAT return is ready.", shadowOf(shown).getContentText());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // The broadcast carries message "1" for a push with a notification part.
        assertEquals("unique_name", lastBroadcast().getAction());
        assertEquals("1", lastBroadcast().getStringExtra("message"));

        // A data-only push posts no new notification, so the count stays 1, and its broadcast
        // carries "0".
        service.onMessageReceived(new RemoteMessage.Builder("to").addData("id", "8").build());
        assertEquals(1, shadowOf(manager).size());
        assertEquals("0", lastBroadcast().getStringExtra("message"));
    }
}
