package games.my.mrgs.ironsource.internal;

import android.content.Context;

import games.my.mrgs.internal.config.IronSourceConfig;

/**
 * Keeps the app context and the IronSource section of the latest remote config.
 */
final class IronSourceImpl {

    final Context context;
    volatile IronSourceConfig config;

    IronSourceImpl(Context context, IronSourceConfig config) {
        this.context = context;
        this.config = config;
    }

    void setConfig(IronSourceConfig config) {
        this.config = config;
    }
}
