package com.ironsource.mediationsdk.adunit.adapter.listener;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType;

/**
 * Stand-in for the mediation host's listener of a rewarded video (an ad service, not rebuilt here).
 */
public interface RewardedVideoAdListener {

    void onAdLoadSuccess();

    void onAdLoadFailed(AdapterErrorType errorType, int errorCode, String errorMessage);

    void onAdShowFailed(int errorCode, String errorMessage);

    void onAdOpened();

    void onAdClosed();

    void onAdRewarded();
}
