package games.my.mrgs.advertising.internal;

import games.my.mrgs.MRGSLog;
import games.my.mrgs.advertising.MRGSAdvert;

/**
 * Stand-in for the SDK's advert (an ad service, not rebuilt here): a load always has content, which
 * can be shown once; showing it ends with the ad closing.
 */
public final class MRGSAdvertImpl implements MRGSAdvert {

    private LoadDelegate loadDelegate;
    private ShowDelegate showDelegate;
    private boolean loaded;

    public void setLoadDelegate(LoadDelegate loadDelegate) {
        this.loadDelegate = loadDelegate;
    }

    public void setShowDelegate(ShowDelegate showDelegate) {
        this.showDelegate = showDelegate;
    }

    public void loadContent(String adUnit, String instanceId, String waterfallId) {
        MRGSLog.d("MRGSAdvert: loaded " + adUnit + "/" + instanceId + " in waterfall " + waterfallId);
        loaded = true;
        if (loadDelegate != null) {
            loadDelegate.onAdvertisingLoaded();
        }
    }

    public boolean canShowContent() {
        return loaded;
    }

    public void showContent() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (showDelegate != null) {
            showDelegate.onAdvertisingClosed();
        }
    }

    public void releaseMemory() {
        loaded = false;
    }
}
