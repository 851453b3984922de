/*
 * Checks how the COPPA age question gates the GDPR agreement. Before GDPR setup, the COPPA flow
 * only reports an error. With the automatic COPPA flow enabled, the agreement fragment appears
 * only after the age dialog is answered, and the answer is then returned without showing that
 * dialog again.
 */
package games.my.mrgs.coppa

import android.app.Activity
import android.content.DialogInterface.BUTTON_POSITIVE
import games.my.mrgs.Await
import games.my.mrgs.MRGSError
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.server.MRGSServerStandIn
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog

@RunWith(RobolectricTestRunner::class)
class CoppaTest {

    @Test
    fun agreementShowsOnlyAfterAgeAnswer() {
        val server = MRGSServerStandIn().start()
        server.setCompliance("p", JSONObject().put("showGDPR", 1))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val coppa = MRGSCOPPA.getInstance()
        var error: MRGSError? = null
        coppa.showCoppaFlowIfNeed(activity) { _, e -> error = e }
        // GDPR has not been set up yet, so the flow ends with an error.
        assertNotNull(error)
        MRGSGDPR.getInstance().setup(activity, "p", "s")
        MRGSGDPR.getInstance().showAgreement(activity, MRGSGDPRShowParams().apply { isAutomaticCOPPAFlowEnabled = true })
        Await.until { server.requests("/gdpr/compliance").size == 1 }
        // Compliance has been fetched and the age dialog is up, but the agreement fragment is not
        // there yet.
        assertNull(activity.fragmentManager.findFragmentByTag("MRGSGDPR"))
        val asked = getLatestAlertDialog()
        asked.getButton(BUTTON_POSITIVE).performClick()
        Await.until { activity.fragmentManager.findFragmentByTag("MRGSGDPR") != null }
        var result: MRGSCOPPAShowResult? = null
        // The stored answer comes back at once: the positive button means not a child.
        // getLatestAlertDialog still returning the earlier dialog shows that no new one was
        // opened.
        coppa.showCoppaFlowIfNeed(activity) { r, _ -> result = r }
        assertFalse(result!!.isChild)
        assertSame(asked, getLatestAlertDialog())
    }
}
