/*
 * Robolectric tests of the MRGS interstitial and rewarded ad units. Each test drives several units
 * with one shared Events listener, then checks the exact event order and which units still have an
 * ad. The advert used here loads every time and closes as soon as it is shown.
 */
package com.ironsource.adapters.custom.mrgs

import android.app.Activity
import com.ironsource.mediationsdk.adunit.adapter.utility.AdData
import com.ironsource.mediationsdk.model.NetworkSettings
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MRGSCustomAdUnitsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).get()
    private val data = AdData(mapOf("adUnit" to "unit"))
    private val events = Events()

    /**
     * A null id gives null unit settings; otherwise the interstitial and rewarded settings share
     * one {"mrgs": id} object.
     */
    private fun settings(id: String?) = (id?.let { JSONObject().put("mrgs", it) }).let { NetworkSettings(JSONObject(), it, it) }

    @Test
    fun interstitialSharesOneAdvertPerInstanceIdAndShows() {
        // a and b share instance id i1, while c has i2.
        val (a, b, c) = listOf("i1", "i1", "i2").map { MRGSCustomInterstitial(settings(it)) }
        a.showAd(data, events)
        listOf(null, "").forEach { MRGSCustomInterstitial(settings(it)).loadAd(data, activity, events) }
        listOf(a, b, c).forEach { it.loadAd(data, activity, events) }
        // This single show leaves both a and b without an ad but not c, since units with one
        // instance id share one advert.
        a.showAd(data, events)
        assertEquals(listOf("show 0", "load 0", "load 0", "loaded", "loaded", "loaded", "opened", "closed"), events.all)
        assertEquals(listOf(false, false, true), listOf(a, b, c).map { it.isAdAvailable(data) })
    }

    @Test
    fun interstitialReleaseResetsTheSharedWaterfallId() {
        val (a, b) = listOf("w1", "w2").map { MRGSCustomInterstitial(settings(it)) }
        listOf(a, b).forEach { it.loadAd(data, activity, events) }
        a.releaseMemory()
        b.loadAd(data, activity, events)
        val ids = ShadowLog.getLogsForTag("MRGSCustomInterstitial").map { it.msg }
            .filter { "waterfallId" in it }.map { it.substringAfter("waterfallId - ") }
        // The first two loads share a waterfall id even though their instance ids differ; after a
        // is released, b's next load gets a different id.
        assertEquals(ids[0], ids[1])
        assertNotEquals(ids[1], ids[2])
        assertEquals(listOf(false, true), listOf(a, b).map { it.isAdAvailable(data) })
    }

    @Test
    fun rewardedGetsANewAdvertEachLoadAndRewardsOnClose() {
        val (a, b) = List(2) { MRGSCustomRewardedVideo(settings("r")) }
        a.showAd(data, events)
        listOf(null, "").forEach { MRGSCustomRewardedVideo(settings(it)).loadAd(data, activity, events) }
        listOf(a, b).forEach { it.loadAd(data, activity, events) }
        // b keeps its ad after a shows, so each load got its own advert, and the reward is
        // reported after the close.
        a.showAd(data, events)
        assertEquals(listOf("show 0", "load 0", "load 0", "loaded", "loaded", "opened", "closed", "rewarded"), events.all)
        assertEquals(listOf(false, true), listOf(a, b).map { it.isAdAvailable(data) })
    }
}
