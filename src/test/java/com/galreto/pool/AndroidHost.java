package com.galreto.pool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android for the tests and the example: runs the services and activities that the
 * plug-ins start, and lists what Unity's stand-in was sent.
 */
public final class AndroidHost {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Every message Unity got so far, as object.method(argument). */
    public static List<String> unityMessages() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Runs each service that was started, and those they start, until none is left. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<?> service = Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService((Class<Service>) service, intent).create().startCommand(0, 1);
            idle();
        }
    }

    /** Lets every looper, the services' worker threads and then the main thread, run out of work. */
    public static void idle() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            shadowOf(looper).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a notification and creates the activity that its intent starts. */
    public static Activity tap(Notification notification) throws Exception {
        notification.contentIntent.send();
        return start(shadowOf(app()).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<?> activity = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) activity, intent).setup().get();
    }
}
