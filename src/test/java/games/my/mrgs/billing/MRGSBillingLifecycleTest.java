/*
 * Checks that the store picked for the HUAWEI platform follows the activity lifecycle. Setting up
 * an activity connects the store and starts it once, and pausing and stopping that activity stops
 * it once.
 */
package games.my.mrgs.billing;

import static org.junit.Assert.*;

import android.app.Activity;
import games.my.mrgs.*;
import games.my.mrgs.server.MRGSServerStandIn;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MRGSBillingLifecycleTest {
    @Test
    public void startAndStopReachStore() throws Exception {
        new MRGSServerStandIn().start();
        MRGService.service(RuntimeEnvironment.getApplication(), MRGServiceParams.init("id", "s", MRGSPlatform.HUAWEI));
        ActivityController<Activity> c = Robolectric.buildActivity(Activity.class).setup();
        // The store is read from the base field of the BillingWrapper that MRGSBilling.getInstance
        // returns.
        HuaweiBilling store = (HuaweiBilling) ((BillingWrapper) MRGSBilling.getInstance()).base;
        assertTrue(store.connected && store.starts == 1 && store.stops == 0);
        c.pause().stop();
        assertEquals(1, store.stops);
    }
}
