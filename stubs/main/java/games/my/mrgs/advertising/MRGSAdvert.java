package games.my.mrgs.advertising;

/**
 * Stand-in for the SDK's advertising (an ad service, not rebuilt here): an advert's delegates.
 */
public interface MRGSAdvert {

    interface LoadDelegate {
        void onAdvertisingLoaded();

        void onAdvertisingLoadingError();
    }

    interface ShowDelegate {
        void onAdvertisingClosed();
    }
}
