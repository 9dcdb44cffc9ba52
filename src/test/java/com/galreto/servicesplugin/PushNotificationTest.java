/*
 * Checks push notifications from the GCM broadcast onward. push sends the RECEIVE broadcast, lets
 * NotificationReceiver start NotificationIntentService with a wake lock, runs that service and
 * returns what is posted. A tap opens ServicesActivity and queues the message's JSON in the push
 * NotificationQueue, which Unity gets on flush.
 */
package com.galreto.servicesplugin;

import static com.galreto.pool.AndroidHost.app;
import static com.galreto.pool.AndroidHost.idle;
import static com.galreto.pool.AndroidHost.runStartedServices;
import static com.galreto.pool.AndroidHost.tap;
import static com.galreto.pool.AndroidHost.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    /** Sends a GCM message broadcast, runs the service it starts, and returns the shown notifications. */
    private List<Notification> push(Intent message) throws Exception {
        // The action and the package-name category are what the receiver's filter matches.
        app().sendBroadcast(message.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName()));
        idle();
        runStartedServices();
        // Fails if the service kept the wake lock the receiver took.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
        // Returns every notification shown so far in this test, not only the new one.
        return notifications.getAllNotifications();
    }

    @Test
    public void pushMessageIsShownAndItsTapReachesUnity() throws Exception {
        List<Notification> shown = push(new Intent().putExtra("message", "Your turn").putExtra("uid", "u1"));
        assertEquals(1, shown.size());
        assertEquals("Your turn", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Pool", shown.get(0).extras.getString(Notification.EXTRA_TITLE));

        assertTrue(tap(shown.get(0)) instanceof ServicesActivity);
        assertEquals("Uken.Library.NotificationManager.SetShouldCheckForNotifications(true)", unityMessages().get(0));
        NotificationQueue.instance().flush();
        String received = unityMessages().get(1);
        String prefix = "Uken.Library.NotificationManager.ReceiveNotification(";
        assertTrue(received.startsWith(prefix));
        // The text between the prefix and the closing parenthesis is the JSON payload.
        JSONObject payload = new JSONObject(received.substring(prefix.length(), received.length() - 1));
        assertEquals("Your turn", payload.getString("message"));
        assertEquals("u1", payload.getString("uid"));
    }

    @Test
    public void literalAppLabelIsTheTitle() throws Exception {
        ApplicationInfo info = app().getApplicationInfo();
        int labelRes = info.labelRes;
        // With labelRes cleared, the title comes from nonLocalizedLabel, and the finally block
        // restores both fields.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Pool table";
        try {
            assertEquals("Pool table", push(new Intent().putExtra("message", "hi")).get(0).extras.getString(Notification.EXTRA_TITLE));
        } finally {
            info.labelRes = labelRes;
            info.nonLocalizedLabel = null;
        }
    }

    @Test
    public void alertStandsInForAnEmptyMessage() throws Exception {
        // An empty message falls back to the alert extra.
        List<Notification> shown = push(new Intent().putExtra("message", "").putExtra("alert", "Alert text"));
        assertEquals("Alert text", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void emptyNonGcmAndRepeatedMessagesAreNotShown() throws Exception {
        // A message without text shows nothing, and a deleted_messages type is dropped even though
        // it has text.
        assertTrue(push(new Intent().putExtra("uid", "u2")).isEmpty());
        assertTrue(push(new Intent().putExtra("message", "gone").putExtra("message_type", "deleted_messages")).isEmpty());
        assertEquals(1, push(new Intent().putExtra("message", "once").putExtra("uid", "u3")).size());
        // The same uid again leaves the count at one, so a repeat adds no notification.
        assertEquals(1, push(new Intent().putExtra("message", "once").putExtra("uid", "u3")).size());
    }
}
