/*
 * Starts the MRGS SDK for mediation and gives advert objects to the interstitial and
 * rewarded-video classes. init reads appSettings, which those classes assign in their
 * constructors, splits its "mrgs" credential string and starts the SDK only once, under a lock.
 * setAdapterDebug must run before init for the debug flag to reach the SDK. Interstitial adverts
 * are cached per instance id, while rewarded adverts are created fresh on each request.
 */
package com.ironsource.adapters.custom.mrgs

import android.content.Context
import com.ironsource.mediationsdk.adunit.adapter.BaseAdapter
import com.ironsource.mediationsdk.adunit.adapter.listener.NetworkInitializationListener
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.logger.IronLog
import games.my.mrgs.MRGSLog
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.advertising.MRGSAdvert
import games.my.mrgs.advertising.MRGSAdvertisingFactory
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONException
import org.json.JSONObject

class MRGSCustomAdapter : BaseAdapter() {

    /**
     * Read only inside init, so a later change does not reach an SDK that has already started.
     */
    private var isDebuggable: Boolean = false
    internal var appSettings: JSONObject? = null
    /**
     * Entries are never removed, so each instance id keeps one advert for the adapter's lifetime.
     */
    private val interstitialAdvert = ConcurrentHashMap<String, MRGSAdvert>()

    @Throws(JSONException::class)
    override fun init(adData: AdData, context: Context, initializationListener: NetworkInitializationListener?) {
        // This check runs without a lock, and the locked check below stops two concurrent calls
        // from both starting the SDK.
        if (MRGService.getInstance().isInitialized) {
            initializationListener?.onInitSuccess()
            return
        }

        synchronized(this) {
            if (MRGService.getInstance().isInitialized) {
                initializationListener?.onInitSuccess()
                return
            }

            // A null value means no ad-unit constructor has copied its settings yet, which is
            // reported as config error 1002.
            val appSettings = appSettings ?: run {
                initializationListener?.onInitFailed(1002, "applicationSettings is null.")
                return
            }

            IronLog.INTERNAL.verbose("MRGSCustomAdapter#init with appSettings: $appSettings")

            // Credentials are expected as "appId:appSecret"
            val credentials = appSettings.getString("mrgs")
            // getString throws JSONException when the "mrgs" key is missing, and init lets that
            // exception out.
            if (credentials.isEmpty()) {
                initializationListener?.onInitFailed(1002, "credentials is empty.")
                return
            }

            // The string is split at the first colon, so "abc:xyz" gives "abc" and "xyz", and
            // "a:b:c" gives "a" and "b:c". A missing colon (-1) or a leading colon (0) is
            // rejected.
            val idx = credentials.indexOf(":")
            if (idx <= 0) {
                initializationListener?.onInitFailed(1002, "credential doesn't have \":\"")
                return
            }

            val appId = credentials.substring(0, idx)
            val appSecret = credentials.substring(idx + 1)
            // This catches a trailing colon such as "abc:", where the secret is empty.
            if (appId.isEmpty() || appSecret.isEmpty()) {
                initializationListener?.onInitFailed(1002, "credential doesn't have appId or appSecret.")
                return
            }

            try {
                val params = MRGServiceParams.init(appId, appSecret, tryGuessPlatform(context))
                params.setDebuggable(isDebuggable)
                MRGService.service(context, params)
                initializationListener?.onInitSuccess()
            } catch (err: Exception) {
                initializationListener?.onInitFailed(1000, "Couldn't initialize MRGS SDK: $err")
            }
        }
    }

    /**
     * A new advert is created on each call, and any failure is logged and returned as null.
     */
    fun getRewardedVideoAdvert(): MRGSAdvert? {
        return try {
            MRGSAdvertisingFactory.createMRGSAdvertising(true)
        } catch (err: Exception) {
            MRGSLog.error("MRGSCustomAdapter#getRewardedVideoAdvert failed: $err")
            null
        }
    }

    /**
     * The unlocked check skips the lock once an advert exists, and the locked check stops two
     * threads from creating two adverts for one id.
     */
    fun getInterstitialAdvert(instanceId: String) : MRGSAdvert? {
        return try {
            if (!interstitialAdvert.containsKey(instanceId)) {
                synchronized(interstitialAdvert) {
                    if (!interstitialAdvert.containsKey(instanceId)) {
                        interstitialAdvert[instanceId] = MRGSAdvertisingFactory.createMRGSAdvertising(true)
                    }
                }
            }
            interstitialAdvert[instanceId]
        } catch (err: Exception) {
            MRGSLog.error("MRGSCustomAdapter#getInterstitialAdvert failed: $err")
            null
        }
    }
    //region adapter fun
    override fun setAdapterDebug(isDebuggable: Boolean) {
        this.isDebuggable = isDebuggable
    }

    override fun getAdapterVersion(): String {
        return "6.9.3"
    }

    override fun getNetworkSDKVersion(): String {
        return "6.9.3"
    }
    //endregion

    private fun tryGuessPlatform(ctx: Context) : MRGSPlatform {
        val packageName = ctx.packageName
        val manager = ctx.packageManager
        return when (manager.getInstallerPackageName(packageName)) {
            "com.huawei.appmarket" -> MRGSPlatform.HUAWEI
            "com.amazon.venezia" -> MRGSPlatform.AMAZON
            "com.sec.android.app.samsungapps" -> MRGSPlatform.SAMSUNG
            else -> MRGSPlatform.ANDROID
        }
    }
}
