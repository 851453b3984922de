/*
 * Checks two GDPR helpers directly. HtmlPageBuilder fills $…$ placeholders from a Localization and
 * adds the app id to terms and privacy links. VersionHandler stores the agreed version and
 * publisher and reads the agreement time from preferences.
 */
package games.my.mrgs.gdpr.internal

import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun pageBuilderFillsTextsAndTagsLinks() {
        val en = Localization(GDPR().getLocalizations(app)[0].toJson())
        val t = "https://gdpr.example/pub/terms.php"
        val p = "https://gdpr.example/pub/privacy.php"
        // With app id 42, both $GDPR_HEADER$ become the header text, and the quoted terms link
        // gets ?appId=42. The privacy link that already has ?lang=en becomes ?appId=42&lang=en,
        // while the quoted bare privacy link stays unchanged.
        val html = "\$GDPR_HEADER\$|\$GDPR_HEADER\$|\$GDPR_PUBLISHER_UPDATE_TEXT\$|\"$t\"|$p?lang=en|\"$p\""
        assertEquals("Before you play|Before you play|The game is now published by Pub.|\"$t?appId=42\"|$p?appId=42&lang=en|\"$p\"",
            HtmlPageBuilder("42", "Pub", html, en).buildHtml())
        // An empty app id with no localization leaves the page exactly as given.
        assertEquals(html, HtmlPageBuilder("", "Pub", html).buildHtml())
        val ko = Localization(en.toJson().put("language", "ko"))
        // For Korean, each text is wrapped in a paragraph using word-break: keep-all.
        assertEquals("<p style=\"word-break: keep-all; margin: 0; padding: 0;\">Before you play</p>", HtmlPageBuilder("42", "", "\$GDPR_HEADER\$", ko).buildHtml())
    }

    @Test
    fun versionHandlerAutoAcceptsOnceAndReadsIntTime() {
        val v = VersionHandler()
        v.setAgreedVersion(app, 1, "old")
        // Starting from version 1 with publisher old, the update to version 5 with newPublisher N
        // is taken as agreed.
        v.onComplianceUpdated(app, ComplianceInfo(JSONObject("{gdprVersion:5,newPublisher:N}")))
        assertEquals(5 to "N", v.getAgreedVersion(app) to v.getAgreedPublisher(app))
        v.setAgreedVersion(app, 2, null)
        // An update to 6 without newPublisher is not taken, so the version stays 2.
        v.onComplianceUpdated(app, ComplianceInfo(JSONObject("{gdprVersion:6}")))
        assertEquals(2, v.getAgreedVersion(app))
        // A time stored as an int under ServerTime is still read and returned as a long.
        app.getSharedPreferences("mrgsgdpr", 0).edit().putInt("ServerTime", 77).commit()
        assertEquals(77L, v.getAgreementTime(app))
    }
}
