package com.galreto.servicesplugin;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the JSON payloads of tapped push notifications until Unity flushes the queue. Each put
 * tells Unity to check; flush hands every held entry to Unity in the order they came.
 */
public class NotificationQueue {
    public static final String TARGET_MONOBEHAVIOUR = "Uken.Library.NotificationManager";
    public static final String TARGET_MONOMETHOD_RECEIVE = "ReceiveNotification";
    public static final String TARGET_MONOMETHOD_CHECK = "SetShouldCheckForNotifications";

    private static final NotificationQueue instance = new NotificationQueue(TARGET_MONOBEHAVIOUR, TARGET_MONOMETHOD_CHECK, TARGET_MONOMETHOD_RECEIVE);

    private final String targetMonoBehaviour;
    private final String checkMethod;
    private final String receiveMethod;
    private final List<String> entries = new ArrayList<String>();

    protected NotificationQueue(String targetMonoBehaviour, String checkMethod, String receiveMethod) {
        this.targetMonoBehaviour = targetMonoBehaviour;
        this.checkMethod = checkMethod;
        this.receiveMethod = receiveMethod;
    }

    public static NotificationQueue instance() {
        return instance;
    }

    public synchronized void put(String entry) {
        entries.add(entry);
        UnityPlayer.UnitySendMessage(targetMonoBehaviour, checkMethod, "true");
    }

    public synchronized void flush() {
        for (String entry : entries) {
            UnityPlayer.UnitySendMessage(targetMonoBehaviour, receiveMethod, entry);
        }
        entries.clear();
    }
}
