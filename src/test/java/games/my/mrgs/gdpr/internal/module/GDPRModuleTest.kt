/*
 * Checks two start-up behaviours. A GDPR event that failed to send is kept under the unsent key in
 * mrgsgdpr_events and sent again after the service starts. A failing compliance fetch is retried.
 * Both endpoints fail at first, then only the event endpoint is restored.
 */
package games.my.mrgs.gdpr.internal.module

import android.app.Activity
import games.my.mrgs.Await
import games.my.mrgs.MRGSPlatform
import games.my.mrgs.MRGService
import games.my.mrgs.MRGServiceParams
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.internal.GDPR
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.server.MRGSServerStandIn
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GDPRModuleTest {

    @Test
    fun appStartResendsFailedEventAndStartRetriesCompliance() {
        val app = RuntimeEnvironment.getApplication()
        val server = MRGSServerStandIn().start()
        server.setFailing("/gdpr/compliance", true)
        server.setFailing("/gdpr/event", true)
        MRGServiceImpl.setAppContext(app)
        (MRGSGDPR.getInstance() as GDPR).eventManager.sendOpenAgreementEvent("p", 2)
        // Waits until the failed open event has been stored for resending.
        Await.until { app.getSharedPreferences("mrgsgdpr_events", 0).contains("unsent") }
        server.setFailing("/gdpr/event", false)
        MRGService.service(app, MRGServiceParams.init("p", "s", MRGSPlatform.ANDROID))
        Robolectric.buildActivity(Activity::class.java).setup()
        // one CCPA fetch at app start, then the compliance update tried 1 + 3 times
        Await.until { server.requests("/gdpr/compliance").size == 5 && server.requests("/gdpr/event").size == 2 }
        val events = server.requests("/gdpr/event")
        // The resent event carries exactly the body of the failed attempt.
        assertEquals(events[0].body, events[1].body)
    }
}
