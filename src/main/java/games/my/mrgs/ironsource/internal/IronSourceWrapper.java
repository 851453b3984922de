/*
 * The volatile base lets an IronSourceImpl set on one thread be seen by setConfig on another.
 */
package games.my.mrgs.ironsource.internal;

import games.my.mrgs.internal.config.IronSourceConfig;
import games.my.mrgs.ironsource.MRGSIronSource;

/**
 * The one MRGSIronSource: hands its work to the base the module sets.
 */
public final class IronSourceWrapper extends MRGSIronSource {

    private static final IronSourceWrapper instance = new IronSourceWrapper();

    volatile IronSourceImpl base;

    private IronSourceWrapper() {
    }

    public static IronSourceWrapper getInstance() {
        return instance;
    }

    void setBase(IronSourceImpl base) {
        this.base = base;
    }

    /**
     * Forwards straight to base, so setBase must come first; before that base is null and this
     * throws NullPointerException.
     */
    void setConfig(IronSourceConfig config) {
        base.setConfig(config);
    }
}
