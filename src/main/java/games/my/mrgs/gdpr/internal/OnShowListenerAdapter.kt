/*
 * Adapts the newer OnShowListener interface to the older delegate interface.
 */
package games.my.mrgs.gdpr.internal

import games.my.mrgs.MRGSError
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDRPShowResult

/**
 * Feeds the old delegate: only an acceptance and an error reach it.
 */
internal class OnShowListenerAdapter(private val delegate: MRGSGDPR.MRGSGDPRDelegate) : MRGSGDPR.OnShowListener {

    override fun onAgreementAccepted(result: MRGSGDRPShowResult) {
        // Results with NO_AGREEMENT_UPDATES or NOT_COMPLIANT are dropped. Only an acceptance calls
        // the delegate.
        if (result.reason == MRGSGDRPShowResult.Reason.AGREEMENT_ACCEPTED) {
            // A null accepted agreement is reported as advertising not accepted.
            delegate.userHasAcceptedGDPR(result.acceptedAgreement?.isAdvertisingAccepted ?: false)
        }
    }

    override fun onAgreementError(error: MRGSError) {
        // The error object is not passed on; the delegate only learns that showing failed.
        delegate.errorShowingAgreement()
    }
}
