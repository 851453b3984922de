package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * Stand-in for the mediation host's kinds of adapter error (an ad service, not rebuilt here).
 */
public enum AdapterErrorType {
    ADAPTER_ERROR_TYPE_INTERNAL
}
