/*
 * Lazily creates one process-wide instance bound to the system NotificationManager and cancels all
 * of the app's posted notifications through it.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

/**
 * The notifications the app has shown.
 */
final class MRGSPushNotificationGrouping {

    private static MRGSPushNotificationGrouping instance;

    private final NotificationManager manager;

    private MRGSPushNotificationGrouping(Context context) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static synchronized MRGSPushNotificationGrouping instance(Context context) {
        if (instance == null) {
            // The application context is used rather than the caller's, so the static instance
            // holds no activity; later calls ignore the context they pass.
            instance = new MRGSPushNotificationGrouping(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Cancels every notification shown.
     */
    void clearAll(Activity activity) {
        manager.cancelAll();
    }
}
