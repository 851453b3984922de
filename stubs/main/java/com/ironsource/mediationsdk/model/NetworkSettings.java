package com.ironsource.mediationsdk.model;

import org.json.JSONObject;

/**
 * Stand-in for the mediation host's settings of a network (an ad service, not rebuilt here): its
 * application settings and those of each ad unit.
 */
public class NetworkSettings {

    private final JSONObject applicationSettings;
    private final JSONObject interstitialSettings;
    private final JSONObject rewardedVideoSettings;

    public NetworkSettings(JSONObject applicationSettings, JSONObject interstitialSettings, JSONObject rewardedVideoSettings) {
        this.applicationSettings = applicationSettings;
        this.interstitialSettings = interstitialSettings;
        this.rewardedVideoSettings = rewardedVideoSettings;
    }

    public JSONObject getApplicationSettings() {
        return applicationSettings;
    }

    public JSONObject getInterstitialSettings() {
        return interstitialSettings;
    }

    public JSONObject getRewardedVideoSettings() {
        return rewardedVideoSettings;
    }
}
