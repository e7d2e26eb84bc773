/*
 * Handles each incoming GCM message intent on the service's worker thread. From the extras it
 * reads the title, greeting and chat fields, and it builds a notification title from the stored
 * user name. For chat messages it refreshes that channel's messages and the conversation list
 * through MainActivity. When the title is usable it posts a notification, unless the chat screen
 * is showing, and passes the text to MessagesFragment.addMessagePush. The intent is then handed to
 * GcmBroadcastReceiver.completeWakefulIntent.
 */
package obnoro.com.embargos.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Set;

import obnoro.com.embargos.R;
import obnoro.com.embargos.main.MainActivity;
import obnoro.com.embargos.model.User;
import obnoro.com.embargos.ui.screens.sectionChat.MessagesFragment;

public class GcmIntentService extends IntentService {
    /**
     * A single fixed id, so each new push notification replaces the one already shown rather than
     * stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;

    private NotificationManager mNotificationManager;

    /**
     * The name passed to IntentService names its worker thread; intents are handled one at a time
     * on it.
     */
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

        // GCM tags each intent with a type; only regular messages are processed below, and deleted
        // or send-error types are ignored.
        String messageType = gcm.getMessageType(intent);

        // A null bundle would throw here; an empty bundle skips all processing but still completes
        // the wakeful intent.
        if (!extras.isEmpty()) {

            if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                // The extras are cast to String, so a non-String value under one of these keys
                // throws ClassCastException.
                String msg = (String)extras.get("gcm.notification.title");
                String content = (String)extras.get("gcm.notification.content");
                String greeting = (String)extras.get("gcm.notification.greeting");

                String channel = null;
                Set<String> keysSet = extras.keySet();
                String type = (String)extras.get("type");
                // Set to false only for chat pushes that arrive while the messages screen is
                // visible.
                boolean showNotification = true;

                String user = User.getUserName(getApplicationContext());

                String name = getString(R.string.notification_welcome);
                String from = null;

                // With no stored user name the title stays the plain welcome string; with a
                // greeting, "%usuario%" is replaced by the user name, and without one the user
                // name follows the welcome string.
                if (user != null && user.trim().length() > 0) {

                    if (greeting != null) {
                        name = greeting;
                        if (name.contains("%usuario%")) {
                            name = name.replace("%usuario%", user);
                        }
                    } else {
                        name += " " + user;
                    }
                }

                // Non-chat pushes leave channel null, so addMessagePush below receives a null
                // channel for them.
                if (type != null && type.equals("chat")) {

                    // The notification is suppressed while the chat is on screen, but the message
                    // is still pushed into the fragment at the end.
                    if (MessagesFragment.isShowing()) {
                        showNotification = false;
                    }
                    channel = (String)extras.get("channel");
                    String nameChannel = (String)extras.get("name");
                    from = (String)extras.get("from");
                    // A channel name from the push overrides any greeting or welcome title built
                    // above.
                    if (nameChannel != null) {
                        name = nameChannel;
                    }


                    // Both refreshes run only when the push names a channel, even if the
                    // notification is suppressed.
                    if (channel != null) {
                        MainActivity.messages(channel, "DESC", "0", "50");
                        MainActivity.conversations();
                    }
                }


                // Besides null and empty, the literal text "null" is treated as no title, so such
                // pushes neither notify nor reach the fragment.
                if (msg != null && !msg.isEmpty() && !msg.equals("null") ) {

                    if (showNotification) {

                        sendNotification(name, msg, type);
                    }

                    MessagesFragment.addMessagePush(channel, msg);
                }
            }
        }
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }


    /**
     * Does nothing for a blank message, and falls back to the action bar app name when the title
     * is blank.
     */
    private void sendNotification(String name, String msg, String type) {

        if (msg != null && msg.trim().length() > 0) {

            if (name == null || name.trim().length() == 0) {
                name = getString(R.string.app_name_actionbar);
            }


            // The push type rides along as an extra, so MainActivity can tell a chat tap from any
            // other tap.
            Intent notificationIntent = new Intent(this, MainActivity.class);
            notificationIntent.putExtra("type", type);

            // The synthetic back stack built from MainActivity's declared parents gives the tapped
            // notification correct Back navigation.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(MainActivity.class);
            stackBuilder.addNextIntent(notificationIntent);
            // Request code 0 is reused each time; FLAG_UPDATE_CURRENT swaps the extras of the
            // existing PendingIntent, so the latest type wins.
            PendingIntent notificationPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);


            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            // The color 0x00000000 is fully transparent; the LED blinks red on 1000 ms and off
            // 1000 ms; in the vibration pattern the first 500 is a delay, then vibrate and pause
            // alternate at 500 ms each.
            notificationBuilder
                    .setSmallIcon(R.drawable.ic_launcher_notification)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_notification))
                    .setContentTitle(name)
                    .setContentText(msg)
                    .setColor(0x00000000)
                    .setLights(0xFFFF0000, 1000, 1000)
                    .setVibrate(new long[]{500, 500, 500, 500, 500})
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setContentIntent(notificationPendingIntent);
            // The notification is dismissed when tapped.
            notificationBuilder.setAutoCancel(true);

            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
        }
    }
}
