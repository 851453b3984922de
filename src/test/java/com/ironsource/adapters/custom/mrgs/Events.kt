/*
 * A test listener for init, interstitial and rewarded callbacks that appends one string per call
 * to all, in call order, so a test can compare the whole sequence in one assertion. Failures keep
 * only their code: onAdLoadFailed(type, 1002, msg) adds "load 1002" and drops the message and
 * type.
 */
package com.ironsource.adapters.custom.mrgs

import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType

/** Records what the adapter reports to the host. */
class Events : NetworkInitializationListener, InterstitialAdListener, RewardedVideoAdListener {
    val all = mutableListOf<String>()
    override fun onInitSuccess() { all += "init" }
    override fun onInitFailed(code: Int, message: String) { all += "init $code" }
    override fun onAdLoadSuccess() { all += "loaded" }
    override fun onAdLoadFailed(type: AdapterErrorType, code: Int, message: String) { all += "load $code" }
    override fun onAdShowFailed(code: Int, message: String) { all += "show $code" }
    override fun onAdOpened() { all += "opened" }
    override fun onAdClosed() { all += "closed" }
    override fun onAdRewarded() { all += "rewarded" }
}
