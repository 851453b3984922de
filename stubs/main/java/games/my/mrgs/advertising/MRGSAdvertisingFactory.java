package games.my.mrgs.advertising;

import games.my.mrgs.advertising.internal.MRGSAdvertImpl;

/**
 * Stand-in for the SDK's advertising (an ad service, not rebuilt here): makes adverts.
 */
public final class MRGSAdvertisingFactory {

    private MRGSAdvertisingFactory() {
    }

    public static MRGSAdvert createMRGSAdvertising(boolean fullscreen) {
        return new MRGSAdvertImpl();
    }
}
