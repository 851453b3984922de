/*
 * Checks that a second MRGService.service call does not run module init again: only "init app-1"
 * is recorded, never app-2. It also checks that an activity's setup, pause and stop reach the
 * module as onAppStart, onStart and onStop, in that order.
 */
package games.my.mrgs.mobtracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import games.my.mrgs.MRGSPlatform;
import games.my.mrgs.MRGService;
import games.my.mrgs.MRGServiceParams;

@RunWith(RobolectricTestRunner.class)
public class MRGServiceStartTest {

    @Test
    public void startLoadsEachModuleOnceAndTellsItTheLifecycle() {
        Application app = RuntimeEnvironment.getApplication();
        MRGService.service(app, MRGServiceParams.init("app-1", "secret", MRGSPlatform.ANDROID));
        MRGService.service(app, MRGServiceParams.init("app-2", "secret", MRGSPlatform.ANDROID));

        assertTrue(MRGService.getInstance().isInitialized());
        assertEquals(Arrays.asList("init app-1"), MRGSMobTrackingModuleProxy.events);

        // setup() takes the activity through create, start and resume, which the expected list
        // shows as onAppStart then onStart. pause adds nothing, and stop adds onStop.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause().stop();
        assertEquals(Arrays.asList("init app-1", "onAppStart", "onStart", "onStop"), MRGSMobTrackingModuleProxy.events);
    }
}
