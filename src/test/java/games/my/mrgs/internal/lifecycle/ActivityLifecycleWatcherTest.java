/*
 * Checks that ActivityLifecycleWatcher turns per-activity callbacks into application start and
 * stop reports plus resume and pause reports, and how it replays missed state to a listener set
 * later. A dynamic proxy implements OnLifecycleListener and records the name of each interface
 * method called, so the tests compare call sequences.
 */
package games.my.mrgs.internal.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleWatcherTest {

    private final List<String> events = new ArrayList<>();
    /**
     * The proxy records only methods declared by OnLifecycleListener, so Object methods such as
     * equals are not logged. It returns null for every call.
     */
    private final OnLifecycleListener listener = (OnLifecycleListener) Proxy.newProxyInstance(
            OnLifecycleListener.class.getClassLoader(), new Class<?>[] {OnLifecycleListener.class},
            (proxy, method, args) -> {
                if (method.getDeclaringClass() == OnLifecycleListener.class) {
                    events.add(method.getName());
                }
                return null;
            });

    @Test
    public void reportsTheFirstStartAndTheLastStop() {
        ActivityLifecycleWatcher watcher = new ActivityLifecycleWatcher();
        watcher.registerActivityLifecycle(RuntimeEnvironment.getApplication());
        watcher.setOnLifecycleListener(listener);

        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // While second is still started, stopping first keeps the app active and leaves second as
        // the current activity.
        first.pause().stop();
        assertTrue(watcher.isApplicationActive());
        assertEquals(second.get(), watcher.getCurrentActivity());
        second.pause().stop();

        assertFalse(watcher.isApplicationActive());
        // Start and stop are reported once each, at the first start and the last stop, with one
        // resume and one pause for each activity.
        assertEquals(Arrays.asList("onApplicationStarted", "onActivityResumed", "onActivityResumed", "onActivityPaused", "onActivityPaused", "onApplicationStopped"), events);
    }

    @Test
    public void replaysMissedEventsToALateListener() {
        ActivityLifecycleWatcher watcher = new ActivityLifecycleWatcher();
        watcher.registerActivityLifecycle(RuntimeEnvironment.getApplication());
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        // Set after the activity has resumed, the listener still receives start and resume right
        // away.
        watcher.setOnLifecycleListener(listener);
        assertEquals(Arrays.asList("onApplicationStarted", "onActivityResumed"), events);

        watcher.setOnLifecycleListener(null);
        events.clear();
        controller.pause();
        // Across one listener set while paused and another set after stop, only a single
        // onApplicationStarted is replayed. Neither the pause nor the stop is replayed.
        watcher.setOnLifecycleListener(listener);
        watcher.setOnLifecycleListener(null);
        controller.stop();
        watcher.setOnLifecycleListener(listener);
        assertEquals(Arrays.asList("onApplicationStarted"), events);
    }
}
