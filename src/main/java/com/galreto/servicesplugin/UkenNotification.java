package com.galreto.servicesplugin;

/**
 * A push notification as NotificationIntentService parses it.
 */
class UkenNotification {
    boolean valid;
    String title;
    String message;
    String notificationBadge;
    String uid;
    String icon;
    String origin;
}
