/*
 * Stores GDPR agreement state in a private SharedPreferences file: the newest agreement version
 * the server offers, with its time and raw compliance JSON, and the version, publisher and
 * advertising choice the user accepted. onComplianceUpdated takes server data. It caches an
 * offered version that is not older than the cached one. Then, if the auto-accept flag is set and
 * a version was already accepted, it records the offered version as accepted. setAgreedVersion
 * raises that flag only when nothing was accepted before, so the first acceptance enables one
 * auto-accept on a later compliance update. Writes use apply(), so later reads in the same process
 * see them at once.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.annotation.VisibleForTesting
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException
import org.json.JSONObject

private const val KEY_AGREEMENT_VERSION = "ServerVersion"
private const val KEY_AGREEMENT_TIME = "ServerTime"

private const val KEY_AGREED_VERSION = "version"
private const val KEY_AGREED_PUBLISHER = "publisher"
private const val KEY_ADVERTISING = "advertising"

private const val KEY_LATEST_COMPLIANCE = "latest_compliance"

private const val PREFS_NAME = "mrgsgdpr"
private const val DEFAULT_AGREEMENT_TIME = 0L
const val DEFAULT_AGREEMENT_VERSION = 1
const val NO_ACCEPTED_AGREEMENT_VERSION = -1

const val DEFAULT_AGREEMENT_VERSION_OLD = 1591736400

class VersionHandler {

    private fun getPrefs(context: Context): SharedPreferences =
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    /**
     * Returns null when nothing is cached or the cached text is empty. Malformed JSON throws
     * JSONException, which is logged and also yields null.
     */
    fun getLatestCompliance(context: Context): ComplianceInfo? {
        return try {
            val json = getPrefs(context).getString(KEY_LATEST_COMPLIANCE, null)
            return if (json.isNullOrEmpty()) null else ComplianceInfo(JSONObject(json))
        } catch (e: JSONException) {
            Log.e("MRGSGDPR", "Couldn't read latest compliance")
            null
        }
    }

    fun setLatestCompliance(context: Context, compliance: ComplianceInfo) =
            getPrefs(context).edit().putString(KEY_LATEST_COMPLIANCE, compliance.originalJson.toString()).apply()

    /**
     * With nothing cached this returns 1. Against the unaccepted default of -1,
     * hasNewAgreementVersion then reports true.
     */
    fun getAgreementVersion(context: Context): Int =
            getPrefs(context).getInt(KEY_AGREEMENT_VERSION, DEFAULT_AGREEMENT_VERSION)

    /**
     * A null time leaves any previously stored time unchanged.
     */
    fun setAgreementVersion(context: Context, version: Int, time: Long? = null): Unit =
            getPrefs(context).edit().apply {
                putInt(KEY_AGREEMENT_VERSION, version)
                if (time != null) {
                    putLong(KEY_AGREEMENT_TIME, time)
                }
            }.apply()

    /**
     * If the key holds an Int, getLong throws ClassCastException, so the value is read again as an
     * Int and widened. Any further failure yields 0.
     */
    fun getAgreementTime(context: Context): Long =
            try {
                getPrefs(context).getLong(KEY_AGREEMENT_TIME, DEFAULT_AGREEMENT_TIME)
            } catch (e: Exception) {
                try {
                    getPrefs(context).getInt(KEY_AGREEMENT_TIME, DEFAULT_AGREEMENT_TIME.toInt()).toLong()
                } catch (e: Exception) {
                    DEFAULT_AGREEMENT_TIME
                }
            }

    /**
     * Example: offered 3 and accepted 2 gives true; offered 2 and accepted 2 gives false.
     */
    fun hasNewAgreementVersion(context: Context): Boolean {
        val agreedVersion = getAgreedVersion(context)
        val agreementVersion = getAgreementVersion(context)
        return agreementVersion > agreedVersion
    }

    fun getAgreedVersion(context: Context): Int =
            getPrefs(context).getInt(KEY_AGREED_VERSION, NO_ACCEPTED_AGREEMENT_VERSION)

    fun getAgreedPublisher(context: Context): String =
            getPrefs(context).getString(KEY_AGREED_PUBLISHER, "") ?: ""

    fun setAgreedVersion(context: Context, version: Int, publisher: String?, withAdvertising: Boolean? = null) {
        // The flag is raised before the write, while the stored version still shows that nothing
        // has been accepted.
        val isFirstRun = getAgreedVersion(context) == NO_ACCEPTED_AGREEMENT_VERSION
        if (isFirstRun) {
            isAutoAcceptEnabled.set(true)
        }

        getPrefs(context).edit().apply {
            putInt(KEY_AGREED_VERSION, version)
            // A null argument leaves the previously stored advertising or publisher value as it
            // was.
            withAdvertising?.also { putBoolean(KEY_ADVERTISING, withAdvertising) }
            publisher?.also { putString(KEY_AGREED_PUBLISHER, publisher) }
        }.apply()
    }

    fun isAgreementAcceptedAtLeastOnce(context: Context): Boolean {
        // The default of -1 fails this check, and so does an explicitly stored 0.
        return getAgreedVersion(context) >= DEFAULT_AGREEMENT_VERSION
    }

    fun isAdvertisingAccepted(context: Context): Boolean {
        return getPrefs(context).getBoolean(KEY_ADVERTISING, false)
    }

    fun onComplianceUpdated(context: Context, compliance: ComplianceInfo) {
        // Using >= means an equal version still overwrites the cached time and compliance JSON.
        if (compliance.agreementVersion >= getAgreementVersion(context)) {
            val version = compliance.agreementVersion
            val time = compliance.agreementTime

            Log.d("MRGSGDPR", "Cached a new agreement version: $version and time: $time")
            setAgreementVersion(context, version, time)
            setLatestCompliance(context, compliance)
        }
        // The flag is cleared before setAgreedVersion runs. Because something is already accepted,
        // that call does not raise the flag again, so auto-accept happens once.
        if (isAutoAcceptEnabled.get() && isAgreementAcceptedAtLeastOnce(context)) {
            isAutoAcceptEnabled.set(false)

            val version = compliance.agreementVersion
            val publisher = compliance.publisher

            Log.d("MRGSGDPR", "First run, auto accept new version: $version")
            setAgreedVersion(context, version, publisher)
        }
    }

    fun reset(context: Context) {
        // Removes every stored key. The in-memory isAutoAcceptEnabled flag keeps its value.
        getPrefs(context).edit().clear().apply()
    }

    @VisibleForTesting
    var isAutoAcceptEnabled = AtomicBoolean(false)
}
