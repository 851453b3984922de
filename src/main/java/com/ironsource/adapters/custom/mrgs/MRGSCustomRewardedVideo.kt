/*
 * Runs MRGS rewarded videos in the mediation flow, in the same way as the interstitial class,
 * except that each load asks the adapter for a newly created advert and does not reuse a cached
 * one. The constructor passes application settings to the adapter and reads the instance id.
 * loadAd stores the advert it receives, and showAd and isAdAvailable act on that stored advert.
 * releaseMemory removes the delegates and frees it.
 */
package com.ironsource.adapters.custom.mrgs

import android.app.Activity
import android.util.Log
import com.ironsource.mediationsdk.adunit.adapter.BaseRewardedVideo
import com.ironsource.mediationsdk.adunit.adapter.listener.RewardedVideoAdListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.adunit.adapter.utility.AdapterErrorType
import com.ironsource.mediationsdk.model.NetworkSettings
import games.my.mrgs.advertising.MRGSAdvert
import games.my.mrgs.advertising.internal.MRGSAdvertImpl

class MRGSCustomRewardedVideo(networkSettings: NetworkSettings) : BaseRewardedVideo<MRGSCustomAdapter>(networkSettings) {
    private val instanceId: String?
    private var advertising: MRGSAdvertImpl? = null

    init {
        // The adapter's init reads these settings and fails with 1002 if no ad-unit class has set
        // them.
        networkAdapter?.appSettings = networkSettings.applicationSettings
        instanceId = this.networkSettings.rewardedVideoSettings?.getString("mrgs")
        Log.w("MRGSCustomRewardedVideo", "Prepare adapter: instanceId - $instanceId")
    }

    override fun loadAd(adData: AdData, activity: Activity, listener: RewardedVideoAdListener) {
        if (instanceId.isNullOrEmpty()) {
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 0,
                "Couldn't load rewarded video, cause instance is null or empty."
            )
            return
        }

        // Each load replaces the stored advert with a new object, and a null result or a
        // non-MRGSAdvertImpl clears the field, so a later show fails.
        val advertising = networkAdapter?.getRewardedVideoAdvert()?.let { it as? MRGSAdvertImpl }
            .also { advertising = it }
        if (advertising == null) {
            listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 0,
                "Couldn't load rewarded video, cause advert is null"
            )
            return
        }

        // Load failures from the network use code 1, and the setup failures above use code 0.
        advertising.setLoadDelegate(object : MRGSAdvert.LoadDelegate {
            override fun onAdvertisingLoaded() {
                Log.w("MRGSCustomRewardedVideo", "Loading success: instanceId - $instanceId")
                listener.onAdLoadSuccess()
            }
            override fun onAdvertisingLoadingError() {
                Log.w("MRGSCustomRewardedVideo", "Loading failed: instanceId - $instanceId")
                listener.onAdLoadFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL, 1,
                    "Couldn't load rewarded video"
                )
            }
        })
        // If the "adUnit" entry is missing, null is passed on to loadContent.
        val adunit = adData.adUnitData["adUnit"]?.toString()
        val waterfallId = waterfallIdManager.getOrCreate()
        Log.w("MRGSCustomRewardedVideo", "Start loading: instanceId - $instanceId, waterfallId - $waterfallId")
        advertising.loadContent(adunit, instanceId, waterfallId)
    }

    override fun showAd(adData: AdData, listener: RewardedVideoAdListener) {
        val advertising = advertising ?: run {
            listener.onAdShowFailed(AdapterErrorType.ADAPTER_ERROR_TYPE_INTERNAL.ordinal,
                "Couldn't show rewarded video, cause advert is null")
            return
        }
        // When the ad closes, the listener is told closed and then rewarded, in that order, with
        // no other condition checked here.
        advertising.setShowDelegate(MRGSAdvert.ShowDelegate {
            listener.onAdClosed()
            listener.onAdRewarded()
        })
        listener.onAdOpened()
        Log.w("MRGSCustomRewardedVideo", "Show content: instanceId - $instanceId")
        advertising.showContent()
    }

    /**
     * Is true only when a load stored an advert and that advert reports content ready to show.
     */
    override fun isAdAvailable(adData: AdData): Boolean {
        return advertising?.canShowContent() == true
    }

    override fun releaseMemory() {
        super.releaseMemory()
        advertising?.let {
            // This reset acts on the manager shared by every rewarded-video instance, which is
            // separate from the interstitial manager because each class has its own companion.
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
