/*
 * Starts the SDK against the local server and checks that IronSourceWrapper's base gets the
 * application context at start, but a config only from a fetch that carries an "ironSource" block.
 * A later config without that block must leave the earlier IronSourceConfig in place.
 */
package games.my.mrgs.ironsource.internal;

import static org.junit.Assert.*;

import games.my.mrgs.*;
import games.my.mrgs.internal.config.MRGSRemoteConfig;
import games.my.mrgs.server.MRGSServerStandIn;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class IronSourceTest {

    @Test
    public void initAndConfigUpdatesReachIronSource() throws Exception {
        var server = new MRGSServerStandIn().start();
        MRGService.service(RuntimeEnvironment.getApplication(), MRGServiceParams.init("id", "s", MRGSPlatform.ANDROID));
        var base = IronSourceWrapper.getInstance().base;
        assertSame(RuntimeEnvironment.getApplication(), base.context);
        assertNull(base.config);
        // The listener keeps the last MRGSConfig it was given, so a non-null value shows that the
        // first fetch has been delivered.
        var seen = new AtomicReference<>();
        MRGSRemoteConfig.getInstance().addOnUpdateConfigListener(seen::set);
        server.setConfig(new JSONObject().put("ironSource", new JSONObject()));
        MRGSRemoteConfig.getInstance().fetch("id");
        Await.until(() -> seen.get() != null);
        assertEquals("IronSourceConfig{}", base.config.toString());
        server.setConfig(new JSONObject().put("x", 1));
        MRGSRemoteConfig.getInstance().fetch("id");
        // Waiting for a config whose text contains "x" makes sure the second fetch was delivered
        // before base.config is checked as unchanged.
        Await.until(() -> seen.get().toString().contains("x"));
        assertEquals("IronSourceConfig{}", base.config.toString());
    }
}
