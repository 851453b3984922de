/*
 * Initializes the notification center unless the platform is RSTORE. On each app start it asks for
 * notification permission when needed and, if enabled, clears the notification tray. It also takes
 * part in the integration check: it adds a flag saying whether notifications are in use, and
 * passes the server's raw response to the notifications diagnostic.
 */
package games.my.mrgs.notifications.internal;

import android.app.Activity;
import android.content.Context;

import games.my.mrgs.MRGSModuleParams;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.MRGSLifecycleModule;
import games.my.mrgs.internal.MRGSModules;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import games.my.mrgs.internal.integration.CheckIntegrationResult;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.internal.integration.OnIntegrationInterceptor;

import java.util.Map;

import org.json.JSONObject;

final class MRGSNotificationsModule extends MRGSLifecycleModule implements OnIntegrationInterceptor {


    /**
     * The post parameter name sent with the integration check request.
     */
    private static final String KEY_USING_NOTIFICATIONS = "is_using_mrgs_notifications";

    /**
     * This stays true until init reads the setting from the service params.
     */
    private boolean isClearNotificationTrayEnabled = true;

    @Override
    public boolean init(MRGService service, MRGServiceParams params, Map<Class<? extends MRGSModuleParams>, MRGSModuleParams> moduleParams, Map<String, JSONObject> configs) {
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class);
        Context context = MRGService.getAppContext();
        // This is read before the platform check, so the setting is stored even when init returns
        // false.
        isClearNotificationTrayEnabled = params.isClearNotificationTrayEnabled();
        // On RSTORE the notification center is never initialized, so onAppStart does nothing and
        // the integration flag is sent as 0.
        if (params.getPlatform() == MRGSPlatform.RSTORE) {
            return false;
        }
        return NotificationCenterImpl.initialize(context, params, NotificationDiagnostic.class, null);
    }

    @Override
    public String getName() {
        return MRGSModules.NOTIFICATIONS.moduleName;
    }

    @Override
    public String getVersion() {
        return "6.9.3";
    }

    @Override
    public String getBuild() {
        return String.valueOf(11385);
    }

    @Override
    public String getVersionString() {
        return getVersion() + ":" + getBuild();
    }

    @Override
    public void onAppStart(Activity activity) {
        // All work is skipped unless initialization succeeded.
        if (NotificationCenterImpl.isInitialized()) {
            NotificationCenterImpl.requestNotificationPermissionsIfNeed();

            if (isClearNotificationTrayEnabled) {
                Context context = activity.getApplicationContext();
                // The grouping helper is fetched with the application context, while clearAll
                // receives the activity itself.
                MRGSPushNotificationGrouping.instance(context).clearAll(activity);
            }
        }
    }


    @Override
    public void onInterceptRequest(CheckIntegrationRequest request) {
        // This sends 1 when the notification center is initialized and 0 otherwise.
        request.addPostParam(KEY_USING_NOTIFICATIONS, NotificationCenterImpl.isInitialized() ? 1 : 0);
    }

    @Override
    public void onIntegrationResult(CheckIntegrationResult result) {
        MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class)
                .onIntegrationResult(result.getOriginalResponse());
    }
}
