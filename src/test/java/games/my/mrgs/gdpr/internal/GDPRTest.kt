/*
 * Exercises the internal GDPR class against MRGSServerStandIn. It covers compliance fetch and
 * cache fallback, the reasons for showing the agreement, the WebView dialog with its localized
 * HTML and link handling, acceptance without a dialog, localizations loaded from assets, and the
 * older delegate-based calls. Each test gets a fresh server, activity and result slot. The gdpr
 * helper sets a compliance answer, runs setup and waits for the first compliance update. The
 * dialog helpers find the MRGSGDPRDialog fragment by tag, take its WebView, and drive it through
 * its WebViewClient as a page navigation would.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.webkit.WebView
import games.my.mrgs.Await
import games.my.mrgs.MRGSError
import games.my.mrgs.coppa.MRGSCOPPA
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDPRShowReason
import games.my.mrgs.gdpr.MRGSGDPRShowReason.*
import games.my.mrgs.gdpr.MRGSGDRPShowResult
import games.my.mrgs.gdpr.MRGSGDRPShowResult.Reason.*
import games.my.mrgs.gdpr.internal.ui.MRGSGDPRDialog
import games.my.mrgs.server.MRGSServerStandIn
import games.my.mrgs.utils.optional.BiConsumer
import java.io.File
import java.util.Locale
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GDPRTest {
    /**
     * Started for each test instance and stopped in stop, so each test sees only its own recorded
     * requests.
     */
    private val server = MRGSServerStandIn().start()
    private val app = RuntimeEnvironment.getApplication()
    private val act = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Holds the last result and error passed to cb. Tests set it to null to tell whether a new
     * callback arrived.
     */
    private var res: Pair<MRGSGDRPShowResult?, MRGSError?>? = null
    private val cb = BiConsumer<MRGSGDRPShowResult?, MRGSError?> { r, e -> res = r to e }

    @After
    fun stop() = server.stop()

    private fun gdpr(id: String, json: String) = GDPR().apply {
        server.setCompliance(id, JSONObject(json))
        var done = false
        // Added before setup so the update that setup triggers cannot be missed.
        complianceCenter.addOnUpdateComplianceListener { _, _ -> done = true }
        setup(app, id, "s")
        Await.until { done }
    }

    private fun reason(g: GDPR): Pair<MRGSGDPRShowReason, MRGSGDPRAgreement?> {
        var r: Pair<MRGSGDPRShowReason, MRGSGDPRAgreement?>? = null
        // shouldShowAgreement answers through a callback, so the pair is waited for.
        g.shouldShowAgreement(act) { a, b -> r = a to b }
        Await.until { r != null }
        return r!!
    }

    private fun web(): WebView {
        // Idling first lets the fragment transaction commit and the dialog view exist before the
        // lookup.
        shadowOf(getMainLooper()).idle()
        val f = act.fragmentManager.findFragmentByTag("MRGSGDPR") as MRGSGDPRDialog
        return (f.view as ViewGroup).getChildAt(0) as WebView
    }

    private fun html(w: WebView) = shadowOf(w).lastLoadDataWithBaseURL.data

    private fun go(w: WebView, url: String) {
        w.webViewClient.shouldOverrideUrlLoading(w, url)
        // Advances the main looper by 200 ms so that work posted by the URL handling, including
        // delayed posts, runs before the asserts.
        ShadowLooper.idleMainLooper(200, MILLISECONDS)
    }

    @Test
    fun setupFetchesComplianceOnceAndFallsBackToCache() {
        // An empty project id or an empty secret is rejected.
        assertThrows(IllegalArgumentException::class.java) { GDPR().setup(app, "", "s") }
        assertThrows(IllegalArgumentException::class.java) { GDPR().setup(app, "p", "") }
        var info: ComplianceInfo? = null
        // Calling update again after setup returns version 3 with no wait and without a second
        // recorded request.
        gdpr("p", """{"showGDPR":1,"gdprVersion":3}""").complianceCenter.update(app, "p") { i, _ -> info = i }
        assertEquals(3, info!!.agreementVersion)
        assertEquals(1, server.requests("/gdpr/compliance").size)
        server.setFailing("/gdpr/compliance", true)
        info = null
        // With the endpoint failing, a fresh GDPR still reports the earlier showGDPR:1 answer as
        // isUnderGDPR.
        GDPR().checkCompliance(app, "p") { info = it }
        Await.until { info != null }
        assertTrue(info!!.isUnderGDPR)
    }

    @Test
    fun shouldShowReasons() {
        // Asking before setup throws.
        assertThrows(IllegalStateException::class.java) { GDPR().shouldShowAgreement(act) { _, _ -> } }
        val out = gdpr("out", """{"gdprVersion":2}""")
        // Without showGDPR the reason is NONE, yet the version 2 agreement is still passed along.
        assertEquals(2, reason(out).let { assertEquals(NONE, it.first); it.second!!.version })
        // With onlyEU(false), the missing showGDPR flag no longer suppresses the agreement, so the
        // reason becomes INITIAL.
        out.onlyEU(false)
        assertEquals(INITIAL, reason(out).first)
        val g = gdpr("in", """{"showGDPR":1,"gdprVersion":2,"changingGdprVersion":5,"newPublisher":"B"}""")
        assertEquals(INITIAL, reason(g).first)
        // Against server version 2 and publisher B, agreed version 1 gives VERSION_UPDATE, version
        // 2 with publisher A gives PUBLISHER_UPDATE, and version 2 with B gives NONE with no
        // agreement. changingGdprVersion 5 does not force an update in this sequence.
        g.complianceCenter.setAgreedVersion(app, 1, "B", false)
        assertEquals(VERSION_UPDATE, reason(g).first)
        g.complianceCenter.setAgreedVersion(app, 2, "A", false)
        assertEquals(PUBLISHER_UPDATE, reason(g).first)
        g.complianceCenter.setAgreedVersion(app, 2, "B", false)
        assertEquals(NONE to null, reason(g))
    }

    @Test
    fun showAgreementDialog() {
        val g = gdpr("s", """{"showGDPR":1,"gdprVersion":3,"newPublisher":"Pub"}""")
        // The German default locale picks the German texts. The contact checkbox is absent because
        // advertising was not requested.
        Locale.setDefault(Locale.GERMANY)
        g.showAgreement(act, cb)
        var w = web()
        assertTrue(html(w).contains("Bevor du spielst") && !html(w).contains("checkboxContact"))
        // A load error with code -2 closes the dialog and reports the error text Canceled.
        w.webViewClient.onReceivedError(w, -2, "x", "u")
        shadowOf(getMainLooper()).idle()
        assertEquals("Canceled", res!!.second!!.errorText)
        // French has no bundled localization, so the English texts appear. withAdvertising(true)
        // adds the contact checkbox.
        Locale.setDefault(Locale.FRANCE)
        g.showAgreement(act, MRGSGDPRShowParams().apply { withAdvertising(true) }, cb)
        w = web()
        assertTrue(html(w).contains("Before you play") && html(w).contains("checkboxContact"))
        // The page reports its form by navigating to a URL with checkbox query parameters. With
        // both set, the result is an accepted agreement at version 3 for Pub, with advertising.
        go(w, "about:blank?checkboxAgree=1&checkboxContact=1")
        assertEquals(AGREEMENT_ACCEPTED, res!!.first!!.reason)
        res!!.first!!.acceptedAgreement.run { assertEquals(listOf(3, "Pub", true), listOf(version, publisher, isAdvertisingAccepted)) }
        // The accept event is sent without blocking the show call, so the test waits for it.
        Await.until { server.requests("/gdpr/event").any { it.body.contains("\"accept\"") } }
        // The current version is already agreed, so the next show returns NO_AGREEMENT_UPDATES at
        // once.
        g.showAgreement(act, cb)
        assertEquals(NO_AGREEMENT_UPDATES, res!!.first!!.reason)
    }

    @Test
    fun showAgreementFailures() {
        // An empty compliance answer makes showAgreement return NOT_COMPLIANT without a dialog.
        val g = gdpr("o", "{}")
        g.showAgreement(act, cb)
        assertEquals(NOT_COMPLIANT, res!!.first!!.reason)
        g.onlyEU(false)
        // With onlyEU lifted, a missing agreement file fails with an error text that ends with the
        // file name.
        g.showAgreement(act, MRGSGDPRShowParams().apply { initialAgreementFile = "none.html" }, cb)
        assertTrue(res!!.second!!.errorText.endsWith("none.html"))
        res = null
        // After COPPA is set up with nulls, the automatic COPPA flow ends in an error.
        MRGSCOPPA.getInstance().setUp(null, null)
        g.showAgreement(act, MRGSGDPRShowParams().apply { isAutomaticCOPPAFlowEnabled = true }, cb)
        assertNotNull(res!!.second)
        res = null
        // Showing on a finishing activity also yields an error.
        act.finish()
        g.showAgreement(act, cb)
        assertNotNull(res!!.second)
    }

    @Test
    fun acceptWithoutDialog() {
        val g = gdpr("a", """{"gdprVersion":4,"gdprTime":9,"newPublisher":"P"}""")
        // The call with flags (true, false) stores no agreement. After the agreed version is reset
        // to 1, the call with (false, true) stores the server's version 4, publisher P,
        // advertising consent and gdprTime 9 as the agreement time.
        g.setUserHasAcceptedAgreement(app, true, false, "a")
        assertNull(g.getAcceptedAgreement(app))
        g.complianceCenter.setAgreedVersion(app, 1, null, true)
        g.setUserHasAcceptedAgreement(app, false, true, "a")
        g.getAcceptedAgreement(app)!!.run { assertEquals(listOf(4, "P", true), listOf(version, publisher, isAdvertisingAccepted)) }
        assertEquals(4 to 9, g.getAgreedVersion(app) to g.getAgreementTime(app))
        g.complianceCenter.setAgreedVersion(app, 1, null, true)
        // onAgreementAccepted also raises the stored version 1 to the server's 4, this time with
        // advertising not accepted.
        g.onAgreementAccepted(app, false)
        assertEquals(4 to false, g.getAgreedVersion(app) to g.getAcceptedAgreement(app)!!.isAdvertisingAccepted)
    }

    @Test
    fun localizationsSkipBrokenEntries() {
        val g = GDPR()
        // The bundled assets give English and German.
        assertEquals(listOf("en", "de"), g.getSupportedLocalizations(app))
        val f = File.createTempFile("langs", ".zip")
        ZipOutputStream(f.outputStream()).use {
            it.putNextEntry(ZipEntry("assets/mrgsgdpr_langs.json"))
            // The crafted asset holds a bare number, an entry with only a language, and the German
            // entry serialised back. Only the German entry is loaded.
            it.write("[1,{\"language\":\"x\"},${g.getLocalizations(app)[1].toJson()}]".toByteArray())
        }
        // An AssetManager made by reflection reads the zip, and the ContextWrapper below hands it
        // to getLocalizations.
        val am = AssetManager::class.java.newInstance().apply { addAssetPath(f.path) }
        assertEquals(listOf("de"), g.getLocalizations(object : ContextWrapper(app) { override fun getAssets() = am }).map { it.language })
    }

    @Test
    fun deprecatedCalls() {
        server.setCompliance("d", JSONObject("""{"showGDPR":1,"gdprVersion":2,"changingGdprVersion":5,"newPublisher":"B"}"""))
        val g = GDPR()
        var s: Boolean? = null
        g.checkIfUserGetsUnderGDPR(act, "d") { s = it }
        Await.until { s == true }
        // shouldShowGDPR's answer is negated into s, so waiting for false means it reported true
        // for showGDPR:1.
        g.shouldShowGDPR(act, "d", true) { s = !it }
        Await.until { s == false }
        val d = object : MRGSGDPR.MRGSGDPRDelegate {
            var v = ""
            override fun userHasAcceptedGDPR(withAdvertising: Boolean) { v += withAdvertising }
            override fun errorShowingAgreement() { v += "error" }
        }
        g.setDelegate(d)
        // The null activity makes the delegate receive errorShowingAgreement, which supplies the
        // "error" part of "errortrue".
        g.showDefaultAgreementAtActivity(null, "d")
        // The RGB floats 1, 0, 0 give Color.RED as the background behind the WebView.
        g.setBackgroundColor(1f, 0f, 0f)
        g.setUseWebViewForExternalLinks(true)
        g.withAdvertising(true)
        g.setLocalizationLanguage("de")
        g.showDefaultAgreementAtActivity(act, "d")
        var w = web()
        assertTrue(html(w).contains("Bevor du spielst") && html(w).contains("checkboxContact"))
        assertEquals(Color.RED, ((w.parent as ViewGroup).background as ColorDrawable).color)
        // An https link starts MRGSWebViewActivity from the activity.
        go(w, "https://link.example")
        assertEquals("games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity", shadowOf(act).nextStartedActivity.component!!.className)
        // Accepting with the contact box ticked calls userHasAcceptedGDPR(true), which completes
        // "errortrue".
        go(w, "about:blank?checkboxAgree=1&checkboxContact=1")
        assertEquals("errortrue", d.v)
        // Agreed version 2 with publisher A against server publisher B makes the next show a
        // publisher update, rendered from the file set on the next line.
        g.complianceCenter.setAgreedVersion(act, 2, "A", true)
        g.setPublisherUpdateFile("mrgsgdpr_update.html")
        g.showAgreementAtActivity(act, "d", "")
        w = web()
        assertTrue(html(w).contains("Ich habe die neuen Bedingungen"))
    }
}


