/*
 * Parses a compliance JSON object once at construction into typed fields, using opt* defaults so
 * missing keys never throw.
 */
package games.my.mrgs.gdpr.internal

import org.json.JSONObject

class ComplianceInfo(val originalJson: JSONObject) {

    val country: String = originalJson.optString("country")

    val city: String = originalJson.optString("city")

    /**
     * The server sends these flags as integers. Any positive value means true, and a missing key
     * gives 0, meaning false.
     */
    val isUnderGDPR: Boolean = originalJson.optInt("showGDPR", 0) > 0

    val isUnderCCPA: Boolean = originalJson.optInt("showCCPA", 0) > 0

    val isUnderCOPPA: Boolean = originalJson.optInt("showCOPPA", 0) > 0

    val agreementVersion: Int = originalJson.optInt("gdprVersion", DEFAULT_AGREEMENT_VERSION)

    val agreementTime: Long = originalJson.optLong("gdprTime", 0)

    val publisher: String = originalJson.optString("newPublisher")

    /**
     * Defaults to 0, so with this key missing hasNewPublisher is false for any agreed version of 0
     * or more.
     */
    val publisherAgreementVersion: Int = originalJson.optInt("changingGdprVersion", 0)

    override fun toString(): String {
        return "ComplianceInfo(country=$country, city=$city, isUnderGDPR=$isUnderGDPR, isUnderCCPA=$isUnderCCPA, isUnderCOPPA=$isUnderCOPPA, agreementVersion=$agreementVersion, agreementTime=$agreementTime, publisher=$publisher, publisherAgreementVersion=$publisherAgreementVersion)"
    }


}
