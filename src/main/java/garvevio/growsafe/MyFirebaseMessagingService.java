/*
 * Receives push messages, reads the title and body from the notification part and an optional
 * numeric "id" from the data map, and then broadcasts an intent with action "unique_name". A
 * system notification is posted only while MainActivity.isVisible is false. The broadcast's
 * "message" extra is "1" when handling succeeded and "0" when any step threw. sendNotification
 * builds the notification on a channel on Android O and later, and uses the data id as the
 * notification id.
 */
package garvevio.growsafe;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyGcmListenerService";

    @Override
    public void onMessageReceived(RemoteMessage message){
        try {
            // getNotification() returns null for data-only messages, so such a message throws here
            // and takes the catch branch, which sends the "0" broadcast.
            String title = message.getNotification().getTitle();
            String message_text = message.getNotification().getBody();
            // The id stays 0 when the data map has no "id". A non-numeric value makes
            // Integer.valueOf throw, so that message posts no notification and broadcasts "0".
            int id = 0;
            Object object = message.getData().get("id");
            if(object!=null){id = Integer.valueOf(object.toString());}
            // The notification is skipped while the activity is on screen, but the broadcast below
            // goes out in both cases.
            if(!MainActivity.isVisible) {sendNotification(new NotificationData(id,title, message_text));}
            Intent intent = new Intent("unique_name");
            intent.putExtra("message", "1");
            getApplicationContext().sendBroadcast(intent);
        }catch (Exception e){
            Log.d(TAG, "Message data payload: " + message.getData());
            Intent intent = new Intent("unique_name");
            intent.putExtra("message", "0");
            getApplicationContext().sendBroadcast(intent);
        }

    }

    private void sendNotification(NotificationData notificationData) {

        Intent intent = new Intent(this, MainActivity.class);
        // The body is passed to MainActivity under "TEXT" for when the user taps the notification.
        intent.putExtra("TEXT",notificationData.getTextMessage());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder notificationBuilder = null;
        // Channels are required from Android O on. The fixed id "ID" puts every notification on
        // one shared channel.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            String id = "ID";
            CharSequence name = "Name";                   // The user-visible name of the channel.

            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(id, name, importance);

            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), mChannel.getId());

        }else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        try {

            // Only the title is URL-decoded, so "Hello+World%21" is shown as "Hello World!" while
            // the body is shown unchanged. The vibration pattern waits 100 ms, vibrates 1000 ms,
            // pauses 1000 ms and vibrates 1000 ms.
            notificationBuilder.setSmallIcon(R.mipmap.gs_noti)
                    .setContentTitle(URLDecoder.decode(notificationData.getTitle(),"UTF-8"))
                    .setContentText(notificationData.getTextMessage())
                    .setVibrate(new long[]{100, 1000, 1000, 1000})
                    .setAutoCancel(true)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .setContentIntent(pendingIntent)
                    .setStyle(new NotificationCompat.BigTextStyle());


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (notificationBuilder != null) {
            // A notification posted with an id that is still on screen replaces the earlier one,
            // and every message without an id shares id 0.
            notificationManager.notify(notificationData.getId(), notificationBuilder.build());
        }else{
            Log.d(TAG,"nothing");
        }
    }
}
