/*
 * Keeps the connected listener in a static field from onListenerConnected until
 * onListenerDisconnected, and the static methods use it to list and cancel other apps' clearable
 * notifications. While the listener is not connected, getNotifications returns an empty list and
 * cleanAll does nothing.
 */
package com.pribeno.optimizer.a.svc;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The notification listener that the notification cleaner needs: while the user has granted
 * notification access, it gives the posted notifications to the cleaner and clears them.
 */
public class NotificationCleanerService extends NotificationListenerService {

    /**
     * Non-null only while the system has the listener bound, which needs the user's notification
     * access.
     */
    private static NotificationCleanerService instance;

    @Override
    public void onListenerConnected() {
        instance = this;
    }

    @Override
    public void onListenerDisconnected() {
        instance = null;
    }

    /** The notifications of other apps that are shown now. */
    public static List<StatusBarNotification> getNotifications() {
        List<StatusBarNotification> list = new ArrayList<>();
        if (instance == null) {
            // Not connected: a new empty list, never null.
            return list;
        }
        for (StatusBarNotification notification : Arrays.asList(instance.getActiveNotifications())) {
            // Skips this app's own notifications and any the user could not clear themselves, such
            // as ongoing ones.
            if (!notification.getPackageName().equals(instance.getPackageName()) && notification.isClearable()) {
                list.add(notification);
            }
        }
        return list;
    }

    public static void cleanAll() {
        for (StatusBarNotification notification : getNotifications()) {
            // The loop only has items when getNotifications found the listener connected; each
            // notification is cancelled by its key.
            instance.cancelNotification(notification.getKey());
        }
    }
}
