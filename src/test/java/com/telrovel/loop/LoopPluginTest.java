package com.telrovel.loop;

import static com.galreto.pool.AndroidHost.app;
import static com.galreto.pool.AndroidHost.runStartedServices;
import static com.galreto.pool.AndroidHost.tap;
import static com.galreto.pool.AndroidHost.unityMessages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.galreto.servicesplugin.ServicesActivity;
import com.unity3d.player.AssetManagerE;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LoopPluginTest {

    private ActivityController<PoolNativeActivity> poolActivity(Intent intent) {
        // setup takes the activity through create, start and resume, as for a launched game.
        return Robolectric.buildActivity(PoolNativeActivity.class, intent).setup();
    }

    @Test
    public void registerAndUnregisterReachUnity() throws Exception {
        GCMRegistration.RegisterDevice(app());
        runStartedServices();
        String registered = unityMessages().get(0);
        assertTrue(registered.matches("PushNotifications\\.RegisterAndroidDevice\\(.+\\)"));

        GCMRegistration.UnregisterDevice(app());
        runStartedServices();
        assertEquals(registered.replace("Register", "Unregister"), unityMessages().get(1));
    }

    @Test
    public void pushMessagesAreGroupedAndTheTapIsRecorded() throws Exception {
        for (String uid : new String[] {"m1", "m2"}) {
            // Started directly, without the receiver, and with an explicit class so that
            // runStartedServices can build it.
            app().startService(new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app(), GCMIntentService.class)
                    .putExtra("notification_message", "hello " + uid).putExtra("uid", uid));
            runStartedServices();
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Two messages plus their group's summary.
        assertEquals(3, shown.size());
        Notification summary = shadowOf(manager).getNotification(0xDEADBEEF);
        assertEquals("2 new activities", summary.extras.getString(Notification.EXTRA_TEXT));

        // Clears uids recorded earlier so that only this tap's uid is seen.
        GCMRegistration.clearReceivedNotifications();
        Notification second = null;
        for (Notification notification : shown) {
            if ("hello m2".equals(notification.extras.getString(Notification.EXTRA_TEXT))) second = notification;
        }
        assertTrue(tap(second) instanceof ClickThroughActivity);
        // The tap records the tapped message's uid, m2, once.
        assertEquals(Arrays.asList("m2"), GCMRegistration.getReceivedNotifications());
        assertEquals(1, GCMRegistration.receivedNotificationsCount());
        // ClickThroughActivity then starts the launcher, which resolves to ServicesActivity.
        Intent launcher = shadowOf(app()).getNextStartedActivity();
        assertEquals(ServicesActivity.class.getName(),
                app().getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
    }

    @Test
    public void messagesArrivingTogetherKeepTheirOwnTextAndUid() throws Exception {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        for (String uid : new String[] {"m1", "m2"}) {
            // onMessage is called straight on one instance, so both messages are handed over
            // before either is shown.
            service.onMessage(service, new Intent().putExtra("notification_message", "hello " + uid).putExtra("uid", uid));
        }
        for (int i = 0; i < 2; i++) {
            // Each message is shown by its own main-looper task, and tapping the first must still
            // record m1, not the later uid.
            shadowOf(Looper.getMainLooper()).runOneTask();
            ShadowSystemClock.advanceBy(Duration.ofMillis(5));
        }
        Notification first = null;
        for (Notification notification : shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if ("hello m1".equals(notification.extras.getString(Notification.EXTRA_TEXT))) first = notification;
        }
        GCMRegistration.clearReceivedNotifications();
        tap(first);
        assertEquals(Arrays.asList("m1"), GCMRegistration.getReceivedNotifications());
    }

    @Test
    public void deepLinksReachUnityOnlyFromViewIntents() {
        // Only ACTION_VIEW intents that carry a URI reach Unity. The MAIN intent and the bare VIEW
        // intent are ignored, so two of the four links arrive, in order.
        ActivityController<PoolNativeActivity> controller = poolActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("pool://table/1")));
        controller.newIntent(new Intent(Intent.ACTION_MAIN, Uri.parse("pool://ignored")));
        controller.newIntent(new Intent(Intent.ACTION_VIEW));
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pool://table/2")));
        assertEquals(Arrays.asList("UnityDeeplinks.onDeeplink(pool://table/1)", "UnityDeeplinks.onDeeplink(pool://table/2)"),
                unityMessages());
    }

    @Test
    public void permissionAnswersReachUnity() {
        PoolNativeActivity activity = poolActivity(new Intent()).get();
        assertFalse(PermissionManager.hasPermission(permission.CAMERA));
        PermissionManager.requestPermission(permission.CAMERA);
        assertArrayEquals(new String[] {permission.CAMERA}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // The request uses code 0, the code whose answers reach Unity; the answer with code 1
        // below sends nothing.
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        String[] camera = {permission.CAMERA};
        // Granted gives OnAllow. Denied with no rationale due gives OnDenyAndNeverAskAgain. Denied
        // with a rationale due gives OnDeny, and so do empty arrays. That makes four messages for
        // five calls.
        activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(permission.CAMERA, true);
        activity.onRequestPermissionsResult(0, camera, new int[] {PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(0, new String[0], new int[0]);
        activity.onRequestPermissionsResult(1, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.asList("UniAndroidPermission.OnAllow()", "UniAndroidPermission.OnDenyAndNeverAskAgain()",
                "UniAndroidPermission.OnDeny()", "UniAndroidPermission.OnDeny()"), unityMessages());

        // hasPermission follows the app's granted permissions, not the answers above.
        shadowOf(app()).grantPermissions(permission.CAMERA);
        assertTrue(PermissionManager.hasPermission(permission.CAMERA));
    }

    @Test
    public void localizationIsTheDefaultLocale() {
        Locale.setDefault(Locale.US);
        // Language and country joined by an underscore.
        assertEquals("en_US", LocalizationFetcher.GetLocalization());
    }

    @Test
    public void bundledAssetsAreListedAndRead() throws Exception {
        AssetManagerE.m_context = app();
        assertTrue(Arrays.asList(new AssetManagerE().list("")).contains("greeting.txt"));
        InputStream in = new AssetManagerE().open("greeting.txt");
        byte[] bytes = new byte[64];
        // One read of up to 64 bytes returns the whole eleven-byte text.
        assertEquals("pool assets", new String(bytes, 0, in.read(bytes), "UTF-8"));
    }

    @Test
    public void destroyGivesUpAudioFocusThenEndsTheActivity() {
        AudioManager.OnAudioFocusChangeListener listener = focusChange -> { };
        // Set straight into the static field that UnregisterUnityAndroidCallbackListener abandons.
        AudioFocusListener.listener = listener;
        // Destroy must abandon focus with exactly this listener, clear the field and still finish.
        ActivityController<PoolNativeActivity> controller = poolActivity(new Intent()).destroy();
        AudioManager audioManager = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertSame(listener, shadowOf(audioManager).getLastAbandonedAudioFocusListener());
        assertNull(AudioFocusListener.listener);
        assertTrue(controller.get().isDestroyed());

        controller = poolActivity(new Intent());
        // With no current Unity activity, destroy must still complete.
        UnityPlayer.currentActivity = null;
        assertTrue(controller.destroy().get().isDestroyed());
    }
}
