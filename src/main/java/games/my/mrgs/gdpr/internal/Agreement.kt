/*
 * Builds an agreement from compliance info, passing on only its agreement version.
 */
package games.my.mrgs.gdpr.internal

import games.my.mrgs.gdpr.MRGSGDPRAgreement

internal class Agreement(complianceInfo: ComplianceInfo) : MRGSGDPRAgreement(complianceInfo.agreementVersion)
