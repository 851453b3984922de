/*
 * Robolectric test of the MRGS adapter's init against a local server. It tries malformed
 * credentials, then a context that throws, then a good start, and checks the callback recorded for
 * each call and the app id, secret and platform the SDK ended up with.
 */
package com.ironsource.adapters.custom.mrgs

import android.content.Context
import android.content.ContextWrapper
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings
import games.my.mrgs.MRGSApplication
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.server.MRGSServerStandIn
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MRGSCustomAdapterTest {
    private val app = RuntimeEnvironment.getApplication()

    /** Builds an ad unit from the settings as the host does (null: none), then inits the network's adapter. */
    private fun init(mrgs: String?, context: Context = app): List<String> {
        // With settings, the adapter comes from a rewarded unit, so repeated calls reach the same
        // adapter instance.
        val adapter = if (mrgs == null) MRGSCustomAdapter() else
            MRGSCustomRewardedVideo(NetworkSettings(JSONObject().put("mrgs", mrgs), null, null)).networkAdapter
        return Events().also { adapter.init(AdData(emptyMap()), context, it) }.all
    }

    @Test
    fun initStartsTheSdkOnceWithTheCredentialsAndGuessedPlatform() {
        MRGSServerStandIn().start()
        // Missing, empty, colon-free and half-empty credentials all fail with 1002.
        for (bad in listOf(null, "", "appId", ":secret", "appId:")) assertEquals(listOf("init 1002"), init(bad))
        val broken = object : ContextWrapper(app) {
            override fun getApplicationContext(): Context = throw IllegalStateException()
        }
        assertEquals(listOf("init 1000"), init("a:b", broken))

        app.packageManager.setInstallerPackageName(app.packageName, "com.huawei.appmarket")
        // Only the first colon splits, so "app:sec:ret" gives app id "app" and secret "sec:ret";
        // the Huawei installer set above makes the platform HUAWEI.
        assertEquals(listOf("init"), init("app:sec:ret"))
        val params = MRGServiceImpl.getInstance().params
        assertEquals(listOf("app", "sec:ret", MRGSPlatform.HUAWEI),
            listOf(MRGSApplication.getInstance().appId, params.appSecret, params.platform))
        // After a start, empty credentials, which failed with 1002 above, now report success.
        assertEquals(listOf("init"), init(""))
    }
}
