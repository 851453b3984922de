/*
 * Tracks how many activities are started, using Application callbacks, to tell when the app as a
 * whole enters or leaves the foreground. Each callback forwards to one optional listener.
 * activitiesCount rises on every start and falls on every stop. A change from 0 to 1 reports
 * onApplicationStarted, and a change from 1 to 0 reports onApplicationStopped. Nothing changes
 * until registerActivityLifecycle has run. A listener set later gets the last known state replayed
 * by sendMissedEvents.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

public class ActivityLifecycleWatcher extends LifecycleWatcher {

    private static final String TAG = "ActivityLifecycleWatcher";

    private int activitiesCount = 0;
    private OnLifecycleListener lifecycleListener;
    private Activity currentActivity;
    /**
     * Holds the most recent callback so a late listener can be replayed. It stays null until the
     * first callback arrives.
     */
    private volatile LifecycleEvent lastEvent = null;

    public void registerActivityLifecycle(Application application) {
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {

            @Override
            public void onActivityStarted(Activity activity) {
                Log.v(TAG, "onActivityStarted with activity: " + activity);
                lastEvent = LifecycleEvent.ON_START;
                // This is read before the increment. With a count of 0, the flag is true and the
                // count becomes 1. Starting a second activity while the first is still started
                // gives a count of 1, so false, and no second application start is reported.
                boolean isFirstActivity = (activitiesCount == 0);
                activitiesCount += 1;

                if (isFirstActivity) {
                    // The current activity is only taken here on the first start. After that it
                    // follows onActivityResumed.
                    currentActivity = activity;

                    if (lifecycleListener != null) {
                        lifecycleListener.onApplicationStarted(activity);
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.v(TAG, "onActivityResumed with activity: " + activity);
                lastEvent = LifecycleEvent.ON_RESUME;
                currentActivity = activity;

                if (lifecycleListener != null) {
                    lifecycleListener.onActivityResumed(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.v(TAG, "onActivityPaused with activity: " + activity);
                lastEvent = LifecycleEvent.ON_PAUSE;

                if (lifecycleListener != null) {
                    lifecycleListener.onActivityPaused(activity);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.v(TAG, "onActivityStopped with activity: " + activity);
                lastEvent = LifecycleEvent.ON_STOP;
                // When the count returns to 0, the app has left the foreground. currentActivity is
                // not cleared, so getCurrentActivity still returns the last activity.
                activitiesCount -= 1;

                if (activitiesCount == 0) {
                    if (lifecycleListener != null) {
                        lifecycleListener.onApplicationStopped(activity);
                    }
                }
            }
        });
    }

    @Override
    public void setOnLifecycleListener(OnLifecycleListener lifecycleListener) {
        Log.v(TAG, "setOnLifecycleListener: " + lifecycleListener);
        this.lifecycleListener = lifecycleListener;
        sendMissedEvents();
    }

    // Replays lifecycle events that happened before the listener was set.
    private void sendMissedEvents() {
        if (lifecycleListener == null || currentActivity == null || lastEvent == null) {
            return;
        }

        // A resume implies the app is started, so both events are replayed in that order.
        if (lastEvent == LifecycleEvent.ON_RESUME) {
            lifecycleListener.onApplicationStarted(currentActivity);
            lifecycleListener.onActivityResumed(currentActivity);
        } else if (lastEvent == LifecycleEvent.ON_START || (activitiesCount > 0 && lastEvent == LifecycleEvent.ON_PAUSE)) {
            lifecycleListener.onApplicationStarted(currentActivity);
        }
    }

    @Override
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public boolean isApplicationActive() {
        // This is true while at least one activity is between onActivityStarted and
        // onActivityStopped.
        return activitiesCount > 0;
    }
}
