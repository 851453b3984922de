/*
 * Runs one debuggable SDK start end to end against the local server. The module must see three
 * events: init, the fetched config and the integration answer. The remote config must then expose
 * an IronSource config, the integration POST body must carry the module's mob_tracking param, and
 * the config request must name the app id.
 */
package games.my.mrgs.mobtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import games.my.mrgs.Await;
import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.server.MRGSServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceConnectionsTest {

    @Test
    public void startFetchesTheConfigAndChecksTheIntegrationForEveryModule() throws Exception {
        MRGSServerStandIn server = new MRGSServerStandIn().start();
        server.setConfig(new JSONObject("{\"ironSource\":{\"key\":\"k\"}}"));
        server.setIntegrationAnswer("{\"status\":\"checked\"}");
        MRGServiceParams params = MRGServiceParams.init("app-1", "secret", MRGSPlatform.ANDROID);
        // Both tests that expect an /integration request set debuggable before starting the
        // service.
        params.setDebuggable(true);
        MRGService.service(RuntimeEnvironment.getApplication(), params);

        // The three events are init, the config update and the integration result. Waiting on the
        // count lets the two network callbacks arrive in either order, which is why the asserts
        // below use contains rather than positions.
        Await.until(() -> MRGSMobTrackingModuleProxy.events.size() == 3);
        assertTrue(MRGSMobTrackingModuleProxy.events.contains("config {\"ironSource\":{\"key\":\"k\"}}"));
        assertTrue(MRGSMobTrackingModuleProxy.events.contains("integration {\"status\":\"checked\"}"));
        assertNotNull(MRGSRemoteConfig.getInstance().getLatestConfig().getIronSourceConfig());
        JSONObject sent = new JSONObject(server.requests("/integration").get(0).body);
        assertEquals(7, sent.getInt("mob_tracking"));
        assertEquals("app-1", server.requests("/config").get(0).query.get("appId"));
        server.stop();
    }
}
