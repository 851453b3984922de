/*
 * Concrete internal subclass that passes its five acceptance values straight to the
 * MRGSGDPRAcceptedAgreement constructor.
 */
package games.my.mrgs.gdpr.internal

import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement

internal class AcceptedAgreement(
    version: Int,
    time: Long,
    advertisingAccepted: Boolean,
    publisher: String,
    userHash: String,
) : MRGSGDPRAcceptedAgreement(version, time, advertisingAccepted, publisher, userHash)
