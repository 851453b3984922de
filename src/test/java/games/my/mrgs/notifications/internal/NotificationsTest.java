/*
 * Runs a full debuggable SDK start and opens one activity. The notifications module must then ask
 * that activity for POST_NOTIFICATIONS and clear the notification posted beforehand. Once the
 * integration answer "{}" reaches its diagnostic, it must have sent is_using_mrgs_notifications as
 * 1, the opposite of the RSTORE case in NotificationsModuleTest.
 */
package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import games.my.mrgs.*;
import games.my.mrgs.internal.integration.MRGSIntegrationCheck;
import games.my.mrgs.server.MRGSServerStandIn;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    @Test
    public void appStartAsksPermissionClearsTrayAndReportsUse() throws Exception {
        var server = new MRGSServerStandIn().start();
        server.setIntegrationAnswer("{}");
        var app = RuntimeEnvironment.getApplication();
        var manager = app.getSystemService(NotificationManager.class);
        // The tray holds one notification before start, so a size of 0 afterwards shows it was
        // cleared.
        manager.notify(1, new Notification());
        var params = MRGServiceParams.init("id", "s", MRGSPlatform.ANDROID);
        params.setDebuggable(true);
        MRGService.service(app, params);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, shadowOf(manager).size());
        var diagnostic = MRGSIntegrationCheck.getDiagnosticInfo(NotificationDiagnostic.class);
        // The diagnostic's response only equals the server's "{}" after the integration round trip
        // ends, so the /integration request is surely recorded before its body is read.
        Await.until(() -> "{}".equals(diagnostic.response));
        assertEquals(1, new JSONObject(server.requests("/integration").get(0).body).get("is_using_mrgs_notifications"));
    }
}
