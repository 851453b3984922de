package games.my.mrgs.internal.lifecycle;

import android.app.Activity;

/**
 * Tells a listener when the application enters and leaves the foreground.
 */
public abstract class LifecycleWatcher {

    public abstract void setOnLifecycleListener(OnLifecycleListener lifecycleListener);

    public abstract Activity getCurrentActivity();

    public abstract boolean isApplicationActive();
}
