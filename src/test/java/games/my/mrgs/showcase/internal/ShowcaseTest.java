/*
 * Starts the SDK, opens one activity and expects the showcase to load campaigns with the
 * "iuas_check_campaign" action. A later config fetch must load them again. The total of exactly
 * two /transfer requests also shows that app start loads only once.
 */
package games.my.mrgs.showcase.internal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import games.my.mrgs.*;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.server.MRGSServerStandIn;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ShowcaseTest {

    @Test
    public void appStartLoadsCampaignsOnceAndConfigUpdateReloads() throws Exception {
        var server = new MRGSServerStandIn().start();
        server.setCampaigns(new JSONObject().put("a", 1));
        MRGService.service(RuntimeEnvironment.getApplication(), MRGServiceParams.init("id", "s", MRGSPlatform.ANDROID));
        Robolectric.buildActivity(Activity.class).setup();
        var showcase = MRGSShowcaseImpl.getInstance();
        Await.until(() -> showcase.campaigns != null);
        assertEquals(1, showcase.campaigns.get("a"));
        assertEquals("iuas_check_campaign", server.requests("/transfer").get(0).query.get("action"));
        server.setCampaigns(new JSONObject().put("b", 2));
        // With no config set, the server answers /config with 404, so an empty object is set for
        // the fetch to succeed and reach the update listener.
        server.setConfig(new JSONObject());
        MRGSRemoteConfig.getInstance().fetch("id");
        Await.until(() -> showcase.campaigns.containsKey("b"));
        assertEquals(2, server.requests("/transfer").size());
    }
}
