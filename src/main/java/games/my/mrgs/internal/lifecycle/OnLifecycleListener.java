/*
 * Receives application-level start and stop along with each activity resume and pause, each with
 * the activity concerned.
 */
package games.my.mrgs.internal.lifecycle;

import android.app.Activity;

public interface OnLifecycleListener {

    void onApplicationStarted(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityPaused(Activity activity);

    void onApplicationStopped(Activity activity);
}
