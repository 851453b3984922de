/*
 * Runs MRGS interstitials inside the mediation flow. The constructor gives application settings to
 * the shared adapter and reads this placement's instance id. loadAd fetches the cached advert for
 * that id, stores it in a field and sets a load delegate, and showAd shows whatever advert the
 * last load stored. isAdAvailable and showAd both read that field, so showing works only after a
 * load that obtained an advert.
 */
package com.ironsource.adapters.custom.mrgs

import android.app.Activity
import android.util.Log
import com.ironsource.mediationsdk.adunit.adapter.BaseInterstitial
import com.ironsource.mediationsdk.adunit.adapter.listener.InterstitialAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import games.my.mrgs.advertising.MRGSAdvert
import games.my.mrgs.advertising.internal.MRGSAdvertImpl

class MRGSCustomInterstitial(networkSettings: NetworkSettings?) : BaseInterstitial<MRGSCustomAdapter?>(networkSettings) {

    private val instanceId: String?
    private var advertising: MRGSAdvertImpl? = null

    init {
        // MRGSCustomAdapter.init fails with 1002 unless some ad-unit constructor has set
        // appSettings first.
        networkAdapter?.appSettings = networkSettings?.applicationSettings
        instanceId = this.networkSettings.interstitialSettings?.getString("mrgs")
        Log.w("MRGSCustomInterstitial", "Prepare adapter: instanceId - $instanceId")
    }

    override fun loadAd(adData: AdData, activity: Activity, listener: InterstitialAdListener) {
        if (instanceId.isNullOrEmpty()) {
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 0,
                "Couldn't load interstitial, cause instance is null or empty."
            )
            return
        }

        // The field is overwritten even when the result is null, so a failed lookup also drops the
        // previous advert. An advert that is not an MRGSAdvertImpl counts as null.
        val advertising = networkAdapter?.getInterstitialAdvert(instanceId)?.let { it as? MRGSAdvertImpl }
            .also { advertising = it }

        if (advertising == null) {
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 0,
                "Couldn't load interstitial, cause advert is null."
            )
            return
        }

        // Code 0 marks setup failures and code 1 marks a failed network load. Loads for one
        // instance id reuse the same cached advert, so each load replaces its delegate.
        advertising.setLoadDelegate(object : MRGSAdvert.LoadDelegate {
            override fun onAdvertisingLoaded() {
                Log.w("MRGSCustomInterstitial", "Loading success: instanceId - $instanceId")
                listener.onAdLoadSuccess()
            }
            override fun onAdvertisingLoadingError() {
                Log.w("MRGSCustomInterstitial", "Loading failed: instanceId - $instanceId")
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1,
                    "Couldn't load interstitial."
                )
            }
        })
        // If the "adUnit" entry is missing, null is passed on to loadContent.
        val adunit = adData.adUnitData["adUnit"]?.toString()
        val waterfallId = waterfallIdManager.getOrCreate()
        Log.w("MRGSCustomInterstitial", "Start loading: instanceId - $instanceId, waterfallId - $waterfallId")
        advertising.loadContent(adunit, instanceId, waterfallId)
    }

    override fun showAd(adData: AdData, listener: InterstitialAdListener) {
        val advertising = advertising ?: run {
            listener.onAdShowFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal,
                "Couldn't show interstitial, cause advert is null.")
            return
        }

        // Opened is reported before showContent runs, and closed comes only through the show
        // delegate.
        advertising.setShowDelegate(MRGSAdvert.ShowDelegate { listener.onAdClosed() })
        listener.onAdOpened()
        Log.w("MRGSCustomInterstitial", "Show content: instanceId - $instanceId")
        advertising.showContent()
    }

    override fun isAdAvailable(adData: AdData): Boolean {
        // Returns false when no load has stored an advert.
        return advertising?.canShowContent() == true
    }

    override fun releaseMemory() {
        super.releaseMemory()
        advertising?.let {
            // The manager lives in the private companion, so this reset acts on the one manager
            // shared by every interstitial instance.
            waterfallIdManager.reset()
            it.setLoadDelegate(null)
            it.setShowDelegate(null)
            it.releaseMemory()
        }
    }

    private companion object {
        val waterfallIdManager = WaterfallIdManager()
    }
}
