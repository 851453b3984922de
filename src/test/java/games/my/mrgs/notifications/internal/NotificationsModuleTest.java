/*
 * Drives MRGSNotificationsModule directly, without MRGService.service, in two cases that must
 * leave the tray and permissions untouched. On RSTORE, init returns false, the module reports 0
 * for is_using_mrgs_notifications and NotificationCenterImpl stays uninitialized. On ANDROID with
 * tray clearing off and POST_NOTIFICATIONS already granted, app start neither asks for the
 * permission nor removes the posted notification.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import games.my.mrgs.*;
import games.my.mrgs.internal.MRGServiceImpl;
import games.my.mrgs.internal.integration.CheckIntegrationRequest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationsModuleTest {

    @Test
    public void rstoreSkipsCenterAndGrantedOrTrayOffDoNothing() throws Exception {
        var app = RuntimeEnvironment.getApplication();
        // The app context is set by hand because the module is used here without
        // MRGService.service.
        MRGServiceImpl.setAppContext(app);
        var manager = app.getSystemService(NotificationManager.class);
        // One posted notification lets size() show whether the tray was cleared; it must still be
        // 1 after each onAppStart.
        manager.notify(1, new Notification());
        var module = new MRGSNotificationsModule();
        // The service, module params and configs are passed as null, and init is expected to
        // return for both platforms regardless.
        assertFalse(module.init(null, MRGServiceParams.init("id", "s", MRGSPlatform.RSTORE), null, null));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.onAppStart(activity);
        var request = new CheckIntegrationRequest();
        module.onInterceptRequest(request);
        assertEquals(0, request.getPostParams().get("is_using_mrgs_notifications"));
        assertFalse(NotificationCenterImpl.isInitialized());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(manager).size());

        var params = MRGServiceParams.init("id", "s", MRGSPlatform.ANDROID);
        params.setClearNotificationTrayEnabled(false);
        assertTrue(module.init(null, params, null, null));
        // Granting the permission before building the new activity is what makes "no permission
        // request" the expected outcome.
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.onAppStart(activity);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(1, shadowOf(manager).size());
    }
}
