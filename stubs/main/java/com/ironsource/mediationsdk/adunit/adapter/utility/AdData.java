package com.ironsource.mediationsdk.adunit.adapter.utility;

import java.util.Map;

/**
 * Stand-in for the mediation host's data of an ad request (an ad service, not rebuilt here).
 */
public class AdData {

    private final Map<String, Object> adUnitData;

    public AdData(Map<String, Object> adUnitData) {
        this.adUnitData = adUnitData;
    }

    public Map<String, Object> getAdUnitData() {
        return adUnitData;
    }
}
