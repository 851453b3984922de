package com.ironsource.mediationsdk.adunit.adapter.listener;

/**
 * Stand-in for the mediation host's listener of a network's init (an ad service, not rebuilt here).
 */
public interface NetworkInitializationListener {

    void onInitSuccess();

    void onInitFailed(int errorCode, String errorMessage);
}
