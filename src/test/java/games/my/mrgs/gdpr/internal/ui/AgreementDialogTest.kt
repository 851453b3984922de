/*
 * Checks the agreement dialog reached through the MRGSGDPR singleton. Link taps open
 * MRGSWebViewActivity, open and accept events reach /gdpr/event in order, CCPA compliance is
 * fetched once per project, and resetModule clears the stored agreement, CCPA and COPPA answers.
 * Each instance starts MRGSServerStandIn, builds an activity and sets up project p with showGDPR.
 * show waits until the fragment tagged MRGSGDPR has a view, whose first child is the WebView.
 */
package games.my.mrgs.gdpr.internal.ui

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.ViewGroup
import android.webkit.WebView
import games.my.mrgs.Await
import games.my.mrgs.coppa.MRGSCOPPA
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity
import games.my.mrgs.server.MRGSServerStandIn
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

@RunWith(RobolectricTestRunner::class)
class AgreementDialogTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = MRGSServerStandIn().start()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val gdpr = MRGSGDPR.getInstance()
    private val coppa = MRGSCOPPA.getInstance()

    init {
        server.setCompliance("p", JSONObject().put("showGDPR", 1))
        gdpr.setup(activity, "p", "s")
    }

    private fun dialog() = activity.fragmentManager.findFragmentByTag("MRGSGDPR")

    private fun show(): WebView {
        gdpr.showAgreement(activity)
        Await.until { dialog()?.view != null }
        return (dialog().view as ViewGroup).getChildAt(0) as WebView
    }

    /**
     * Calls the dialog's WebViewClient as if the page navigated to url.
     */
    private fun tap(web: WebView, url: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)

    /**
     * Takes the next intent started through the application and asserts that it targets
     * MRGSWebViewActivity.
     */
    private fun started() = shadowOf(app).nextStartedActivity.also {
        assertEquals(MRGSWebViewActivity::class.java.name, it.component!!.className)
    }

    @Test
    fun linksOpenWebViewActivity() {
        gdpr.openLinkInWebView(app, "T", "https://gdpr.example/a")
        // Starting from an application context needs FLAG_ACTIVITY_NEW_TASK, so the flag must be
        // set.
        assertNotEquals(0, started().flags and Intent.FLAG_ACTIVITY_NEW_TASK)
        tap(show(), "https://gdpr.example/terms")
        // The tapped URL is passed in the url extra.
        assertEquals("https://gdpr.example/terms", started().getStringExtra("url"))
    }

    @Test
    fun openAndAcceptEventsReachServer() {
        val web = show()
        // Showing the dialog alone sends the open event.
        Await.until { server.requests("/gdpr/event").size == 1 }
        tap(web, "about:blank?checkboxAgree")
        // Advances the clock 200 ms so that main-thread work from the tap runs before waiting for
        // the accept event.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200))
        Await.until { server.requests("/gdpr/event").size == 2 }
        // Events arrive in the order open, then accept.
        assertEquals(listOf("open", "accept"), server.requests("/gdpr/event").map { JSONObject(it.body).get("event") })
    }

    @Test
    fun ccpaFetchedOnceAndPreferenceKept() {
        server.setCompliance("c", JSONObject().put("showCCPA", 1))
        // The callback is null, so the test polls shouldShowCCPAButton until showCCPA:1 has been
        // applied.
        gdpr.checkIfUserGetsUnderGDPR(activity, "c", null)
        Await.until { gdpr.shouldShowCCPAButton(activity) }
        gdpr.checkIfUserGetsUnderGDPR(activity, "c", null)
        // A fixed pause gives a repeated fetch time to show up. Only one request for project c may
        // exist.
        Thread.sleep(300)
        assertEquals(1, server.requests("/gdpr/compliance").count { it.query["projectId"] == "c" })
        // The preference is 0 until it is set.
        assertEquals(0, gdpr.getCurrentCCPAUserPreference(activity))
        gdpr.setUserChangedCCPAPreferences(activity, 1)
        assertEquals(1, gdpr.getCurrentCCPAUserPreference(activity))
    }

    @Test
    fun resetModuleClearsStoredState() {
        gdpr.onAgreementAccepted(activity, true)
        gdpr.setUserChangedCCPAPreferences(activity, 1)
        coppa.showCoppaFlowIfNeed(activity) { _, _ -> }
        val asked = getLatestAlertDialog()
        // Answers the COPPA age dialog with the positive button, which stores that answer.
        asked.getButton(BUTTON_POSITIVE).performClick()
        shadowOf(getMainLooper()).idle()
        assertNotNull(gdpr.getAcceptedAgreement(activity))
        // After the reset, the agreement and CCPA preference are gone, and the COPPA flow asks
        // again with a new dialog.
        gdpr.resetModule(activity)
        assertNull(gdpr.getAcceptedAgreement(activity))
        assertEquals(0, gdpr.getCurrentCCPAUserPreference(activity))
        coppa.showCoppaFlowIfNeed(activity) { _, _ -> }
        assertNotSame(asked, getLatestAlertDialog())
    }
}
