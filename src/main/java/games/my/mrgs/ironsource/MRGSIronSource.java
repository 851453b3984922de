package games.my.mrgs.ironsource;

import games.my.mrgs.ironsource.internal.IronSourceWrapper;

/**
 * IronSource mediation as the remote config sets it up.
 */
public abstract class MRGSIronSource {

    public static MRGSIronSource getInstance() {
        return IronSourceWrapper.getInstance();
    }
}
