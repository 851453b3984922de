package com.ironsource.mediationsdk.adunit.adapter;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Stand-in for the mediation host's interstitial ad unit (an ad service, not rebuilt here).
 */
public abstract class BaseInterstitial<T extends BaseAdapter> extends BaseAdUnit<T, InterstitialAdListener> {

    public BaseInterstitial(NetworkSettings networkSettings) {
        super(networkSettings);
    }
}
