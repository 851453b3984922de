package com.ironsource.mediationsdk.adunit.adapter;

import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener;
import com.ironsource.mediationsdk.model.NetworkSettings;

/**
 * Stand-in for the mediation host's rewarded video ad unit (an ad service, not rebuilt here).
 */
public abstract class BaseRewardedVideo<T extends BaseAdapter> extends BaseAdUnit<T, RewardedVideoAdListener> {

    public BaseRewardedVideo(NetworkSettings networkSettings) {
        super(networkSettings);
    }
}
