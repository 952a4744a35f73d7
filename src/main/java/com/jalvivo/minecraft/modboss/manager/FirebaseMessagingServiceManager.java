/*
 * Receives push messages as a Firebase messaging service and turns the notification part of each
 * one into a local system notification that opens ActivityMain. onMessageReceived reads the title,
 * body and click action, lets the data entry "notif_send" decide whether anything is shown, and
 * then passes the title, body and data map to sendNotification. That method copies the data into
 * the launch intent as extras. A message without a notification part is only logged, and
 * onNewToken only logs the refreshed token.
 */
package com.jalvivo.minecraft.modboss.manager;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.jalvivo.minecraft.modboss.R;
import com.jalvivo.minecraft.modboss.activity.ActivityMain;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FirebaseMessagingServiceManager extends FirebaseMessagingService {
    private static final String TAG = "FirebaseMessagingServiceManager";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived From: " + remoteMessage.getFrom());

        if (remoteMessage.getNotification() != null) {

            String title = remoteMessage.getNotification().getTitle();
            String description = remoteMessage.getNotification().getBody();
            String click = remoteMessage.getNotification().getClickAction();

            Log.d(TAG, "onMessageReceived: Title " + title);
            Log.d(TAG, "onMessageReceived: Description " + description);
            Log.d(TAG, "onMessageReceived: Click " + click);

            // Defaults to showing the notification, so a message with an empty data map always
            // produces one.
            boolean sendNotif = true;
            Map<String, String> map = null;

            if (remoteMessage.getData().size() > 0) {
                Log.d(TAG, "onMessageReceived: Data " + remoteMessage.getData());
                map = remoteMessage.getData();
                // Once any data is present, the notification shows only when notif_send parses as
                // "true", ignoring case; a missing key gives null, which parseBoolean treats as
                // false, so such a message is suppressed.
                sendNotif = Boolean.parseBoolean(map.get("notif_send"));
            }

            if (sendNotif) {
                // Any exception while building or posting the notification is printed and
                // swallowed, so it does not escape the message callback.
                try {
                    sendNotification(title, description, map);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);
    }

    private void sendNotification(String messageTitle, String messageBody, Map<String, String> data) {
        Log.d(TAG, "sendNotification()");

        Intent intent = new Intent(this, ActivityMain.class);
        // Each data entry becomes a string extra with the same key, so the activity sees the
        // payload keys; with null or empty data it starts with no extras.
        if (data != null && !data.isEmpty()) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        // NEW_TASK allows starting the activity from a service context, and CLEAR_TASK makes it
        // replace any existing task of the app rather than stack on it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // UPDATE_CURRENT puts this message's extras into a pending intent still left from an
        // earlier notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        String CHANNEL_ID = getString(R.string.default_notification_channel_id);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, CHANNEL_ID)
                        .setSmallIcon(R.drawable.ic_logo)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        // Notification channels exist only from Android O onward; the channel id must match the
        // builder's CHANNEL_ID, and creating the same channel again on every notification is
        // allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "Default notification channel",
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 makes each new notification replace the one shown before, instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }
}
