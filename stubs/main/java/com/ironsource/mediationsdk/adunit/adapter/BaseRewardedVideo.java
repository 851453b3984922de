package com.ironsource.mediationsdk.adunit.adapter;

import android.app.Activity;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Stand-in for the mediation host's rewarded video ad unit (an ad service, not rebuilt here):
 * built from the network's settings, it gets the network's one adapter.
 */
public abstract class BaseRewardedVideo<T extends BaseAdapter> {

    private final NetworkSettings networkSettings;
    private final T networkAdapter;

    @SuppressWarnings("unchecked")
    public BaseRewardedVideo(NetworkSettings networkSettings) {
        this.networkSettings = networkSettings;
        this.networkAdapter = (T) BaseAdapter.of(getClass());
    }

    public NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public T getNetworkAdapter() {
        return networkAdapter;
    }

    public abstract void loadAd(AdData adData, Activity activity, RewardedVideoAdListener listener);

    public abstract void showAd(AdData adData, RewardedVideoAdListener listener);

    public abstract boolean isAdAvailable(AdData adData);

    public void releaseMemory() {
    }
}
