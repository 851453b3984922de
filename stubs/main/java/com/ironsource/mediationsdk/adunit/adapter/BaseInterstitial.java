package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Stand-in for the mediation host's interstitial ad unit (an ad service, not rebuilt here):
 * built from the network's settings, it gets the network's one adapter.
 */
public abstract class BaseInterstitial<T extends BaseAdapter> {

    private final NetworkSettings networkSettings;
    private final T networkAdapter;

    @SuppressWarnings("unchecked")
    public BaseInterstitial(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
        this.networkAdapter = (T) BaseAdapter.of(getClass());
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public T getNetworkAdapter() {
        return networkAdapter;
    }

    public abstract void loadAd(AdData adData, Activity activity, InterstitialAdListener listener);

    public abstract void showAd(AdData adData, InterstitialAdListener listener);

    public abstract boolean isAdAvailable(AdData adData);

    public void releaseMemory() {
    }
}
