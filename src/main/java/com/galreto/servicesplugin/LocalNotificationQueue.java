/*
 * A single queue for tapped local notifications that aims Unity's check and receive calls at
 * LocalNotificationManager's targets, apart from the push queue.
 */
package com.galreto.servicesplugin;

/**
 * Holds the ids of tapped local notifications until Unity calls LocalNotificationManager.flushQueue.
 */
public class LocalNotificationQueue extends NotificationQueue {
    private static final LocalNotificationQueue instance = new LocalNotificationQueue();

    private LocalNotificationQueue() {
        super(LocalNotificationManager.TARGET_MONOBEHAVIOUR, LocalNotificationManager.TARGET_MONOMETHOD_CHECK,
                LocalNotificationManager.TARGET_MONOMETHOD_RECEIVE);
    }

    public static LocalNotificationQueue instance() {
        return instance;
    }

    public void put(int notificationId) {
        // Ids reach Unity as decimal text, so id 5 arrives as ReceiveNotification(5).
        put(String.valueOf(notificationId));
    }
}
