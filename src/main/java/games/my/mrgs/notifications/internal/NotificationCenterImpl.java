/*
 * Initialization creates one default channel on Android 8 and later, marks the module initialized
 * and reports success. The permission request is separate: it takes the current activity from the
 * core service and only acts on Android 13 and later while POST_NOTIFICATIONS is not yet granted.
 */
package games.my.mrgs.notifications.internal;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGServiceImpl;

/**
 * Sets up the default notification channel and asks for the permission to post notifications.
 */
final class NotificationCenterImpl {

    private static final String DEFAULT_CHANNEL_ID = "mrgs_default";
    private static final int PERMISSION_REQUEST_CODE = 1001;

    private static volatile boolean initialized = false;

    private NotificationCenterImpl() {
    }

    static boolean initialize(Context context, MRGServiceParams params, Class<?> diagnosticClass, MRGSModuleParams moduleParams) {
        Context appContext = context.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel with an id that already exists does not add a second channel, so
            // a repeated initialize leaves one default channel.
            manager.createNotificationChannel(new NotificationChannel(DEFAULT_CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        initialized = true;
        return true;
    }

    static boolean isInitialized() {
        return initialized;
    }

    static void requestNotificationPermissionsIfNeed() {
        Activity activity = MRGServiceImpl.getInstance().getCurrentActivity();
        // Below API 33 no runtime request is made for this permission, and without a current
        // activity there is nothing to show the system dialog from, so both cases return without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || activity == null) {
            return;
        }
        if (activity.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            MRGSLog.d("NotificationCenter: requesting POST_NOTIFICATIONS");
            activity.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
        }
    }
}
