/*
 * Concrete result type. The accepted agreement defaults to null for results without an acceptance.
 */
package games.my.mrgs.gdpr.internal

import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDRPShowResult

internal class ShowResult(
    reason: MRGSGDRPShowResult.Reason,
    accepted: MRGSGDPRAcceptedAgreement? = null,
) : MRGSGDRPShowResult(reason, accepted)
