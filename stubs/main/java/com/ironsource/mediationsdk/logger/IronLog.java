package com.ironsource.mediationsdk.logger;

import android.util.Log;

/**
 * Stand-in for the mediation host's log (an ad service, not rebuilt here), over android.util.Log.
 */
public enum IronLog {
    INTERNAL;

    public void verbose(String message) {
        Log.v("IronLog." + name(), message);
    }
}
