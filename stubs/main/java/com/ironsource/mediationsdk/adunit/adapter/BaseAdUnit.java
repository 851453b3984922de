package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Stand-in for the mediation host's ad unit (an ad service, not rebuilt here): built from the
 * network's settings, it gets the network's one adapter.
 */
public abstract class BaseAdUnit<T extends BaseAdapter, L> {

    private final NetworkSettings networkSettings;
    private final T networkAdapter;

    @SuppressWarnings("unchecked")
    protected BaseAdUnit(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
        this.networkAdapter = (T) BaseAdapter.of(getClass());
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public T getNetworkAdapter() {
        return networkAdapter;
    }

    public abstract void loadAd(AdData adData, Activity activity, L listener);

    public abstract void showAd(AdData adData, L listener);

    public abstract boolean isAdAvailable(AdData adData);

    public void releaseMemory() {
    }
}
