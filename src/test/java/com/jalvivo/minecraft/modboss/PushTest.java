/*
 * Feeds a push payload to the messaging service and follows it to the notification it posts and to
 * the main screen that notification opens. The gcm.n keys form the notification part of the
 * RemoteMessage, and notif_send and reward travel as data copied into the content intent. The test
 * then opens ActivityMain with that intent and checks the reward dialog. Finally it posts further
 * messages to see when a notification is made and which data it carries.
 */
package com.jalvivo.minecraft.modboss;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.jalvivo.minecraft.modboss.activity.ActivityMain;
import com.jalvivo.minecraft.modboss.manager.FirebaseMessagingServiceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 14: a push message becomes a local notification that opens the main screen with its data.
 */
public class PushTest extends AppTest
{
    @Test
    public void notificationOpensTheMainScreenWithItsDataAndTheRewardDialog()
    {
        FirebaseMessagingServiceManager service = Robolectric.setupService(FirebaseMessagingServiceManager.class);
        Bundle payload = new Bundle();
        payload.putString("gcm.n.e", "1");
        payload.putString("gcm.n.title", "New skins");
        payload.putString("gcm.n.body", "Ten new skins today");
        payload.putString("notif_send", "true");
        payload.putString("reward", "skins");
        // The message is built from a Bundle and handed straight to the service, so no messaging
        // backend is involved.
        service.onMessageReceived(new RemoteMessage(payload));

        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("New skins", shadowOf(notification).getContentTitle().toString());
        assertEquals("Ten new skins today", shadowOf(notification).getContentText().toString());
        // getSavedIntent unwraps the Intent held inside the PendingIntent the notification fires
        // on tap.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMain.class.getName(), open.getComponent().getClassName());
        assertEquals("true", open.getStringExtra("notif_send"));
        assertEquals("skins", open.getStringExtra("reward"));

        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The reward dialog is found by its info_dialog tag once the looper has run.
        Fragment reward = main.getSupportFragmentManager().findFragmentByTag("info_dialog");
        // The expected title is compared letter for letter as the dialog shows it.
        assertEquals("Notfication", ((TextView) reward.getView().findViewById(R.id.tvTitle)).getText().toString());
        // The reward extra is removed once used, so the same intent does not raise the dialog
        // again.
        assertNull(main.getIntent().getStringExtra("reward"));

        // Clears every posted notification so the count below starts from zero.
        app.getSystemService(NotificationManager.class).cancelAll();
        payload.remove("notif_send");
        service.onMessageReceived(new RemoteMessage(payload));
        // Without notif_send the service posts nothing.
        assertEquals(0, notifications.size());

        // a later message, its tap not yet used, opens with its own data
        payload.putString("notif_send", "true");
        service.onMessageReceived(new RemoteMessage(payload));
        payload.putString("reward", "maps");
        // The second message changes only the reward to maps.
        service.onMessageReceived(new RemoteMessage(payload));
        Notification later = notifications.getAllNotifications().get(0);
        // The first notification listed carries maps, the reward of the latest message, not skins.
        assertEquals("maps", shadowOf(later.contentIntent).getSavedIntent().getStringExtra("reward"));
    }
}
