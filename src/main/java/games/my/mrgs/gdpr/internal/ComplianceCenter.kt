/*
 * Fetches one compliance record per instance from the server, caches it in memory, and leaves
 * persisted agreement state to VersionHandler, which most getters and setters call straight
 * through. update() checks the cache, then on a background thread takes a lock and issues a GET
 * with retries. On success it stores the result, passes it to VersionHandler, and reports it on
 * the UI thread to the caller's callback and every registered listener. On failure the same
 * parties get the exception instead. A listener added after a successful fetch gets the cached
 * value at once.
 */
package games.my.mrgs.gdpr.internal

import android.content.Context
import android.util.Log
import games.my.mrgs.MRGService
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.internal.MRGSIDCache
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.utils.MRGSThreadUtil
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Lock
import java.util.concurrent.locks.ReentrantLock
import org.json.JSONObject

class ComplianceCenter(private val versionHandler: VersionHandler) {

    /**
     * Volatile so a value written by the background fetch in update is seen by other threads. This
     * class only sets it from null to a parsed result and never clears it.
     */
    @Volatile
    var complianceInfo: ComplianceInfo? = null
        private set

    private val lock: Lock = ReentrantLock()
    /**
     * update calls these on the UI thread, iterating over a copy, with either the fetched info or
     * the failure.
     */
    private val listeners = ArrayList<(ComplianceInfo?, Exception?) -> Unit>()

    /**
     * Base client with 5-second connect and read timeouts. update builds a derived client per call
     * to add the retry interceptor, so this one is reused unchanged.
     */
    private val httpClient: RestClient = RestClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    fun getLatestComplianceInfo(context: Context): ComplianceInfo? = versionHandler.getLatestCompliance(context)

    fun getAgreementVersion(context: Context): Int = versionHandler.getAgreementVersion(context)

    fun getAgreementTime(context: Context): Long = versionHandler.getAgreementTime(context)

    /**
     * With nothing stored it wraps an empty JSON object, so an Agreement is always returned,
     * holding ComplianceInfo defaults such as an empty publisher.
     */
    fun getAgreement(context: Context): MRGSGDPRAgreement = Agreement(getLatestComplianceInfo(context) ?: ComplianceInfo(JSONObject()))

    fun hasNewAgreementVersion(context: Context): Boolean = versionHandler.hasNewAgreementVersion(context)

    /**
     * Returns true only if the user has accepted before, compliance data exists, the server's
     * publisher version is above the agreed one, the publisher differs, and the agreed version is
     * neither default. Example: agreed version 3 with publisher "A", server changingGdprVersion 5
     * with newPublisher "B" gives true; with newPublisher "A" it gives false.
     */
    fun hasNewPublisher(context: Context): Boolean {
        if (!versionHandler.isAgreementAcceptedAtLeastOnce(context)) return false

        // Prefers the freshly fetched in-memory record over the stored one.
        val complianceInfo = complianceInfo ?: versionHandler.getLatestCompliance(context)
        if (complianceInfo == null) return false

        val agreedVersion = versionHandler.getAgreedVersion(context)
        val agreedPublisher = versionHandler.getAgreedPublisher(context)

        return complianceInfo.publisherAgreementVersion > agreedVersion
                && complianceInfo.publisher != agreedPublisher
                && agreedVersion != DEFAULT_AGREEMENT_VERSION
                && agreedVersion != DEFAULT_AGREEMENT_VERSION_OLD
    }

    fun getAgreedVersion(context: Context): Int = versionHandler.getAgreedVersion(context)

    fun getAgreedPublisher(context: Context): String = versionHandler.getAgreedPublisher(context)

    /**
     * Returns null when the stored version equals NO_ACCEPTED_AGREEMENT_VERSION. Otherwise it
     * combines stored values with the cached GDPR hash, falling back to a generated one.
     */
    fun getAcceptedAgreement(context: Context): MRGSGDPRAcceptedAgreement? {
        val version = getAgreedVersion(context)
        if (version == NO_ACCEPTED_AGREEMENT_VERSION) return null
        val date = getAgreementTime(context)
        val access = isAdvertisingAccepted(context)
        val publisher = getAgreedPublisher(context)
        val uid = MRGSIDCache.getGDPRHash().orElse(MRGSIDCache.generateGDRPHash())
        return AcceptedAgreement(version, date, access, publisher, uid!!)
    }

    fun isAdvertisingAccepted(context: Context): Boolean = versionHandler.isAdvertisingAccepted(context)

    fun hasAgreementAcceptedAtLeastOnce(context: Context): Boolean = versionHandler.isAgreementAcceptedAtLeastOnce(context)

    fun setAgreedVersion(context: Context, version: Int, publisher: String?, withAdvertising: Boolean) {
        versionHandler.setAgreedVersion(context, version, publisher, withAdvertising)
    }

    /**
     * If info is already cached, the new listener is invoked at once on the caller's thread. It
     * also stays registered for later update results.
     */
    fun addOnUpdateComplianceListener(listener: (ComplianceInfo?, Exception?) -> Unit) {
        listeners.add(listener)
        if (complianceInfo != null) {
            listener.invoke(complianceInfo, null)
        }
    }

    /**
     * Removal is by equality, so the same lambda instance that was added must be passed. Returns
     * whether it was found.
     */
    fun removeOnUpdateComplianceListener(listener: (ComplianceInfo?, Exception?) -> Unit): Boolean = listeners.remove(listener)

    fun reset(context: Context) {
        versionHandler.reset(context)
    }

    /**
     * When info is already cached, the callback runs synchronously on the caller's thread.
     * Otherwise it runs later on the UI thread. attempts is handed to RetryRequestInterceptor.
     */
    fun update(context: Context, projectId: String, attempts: Int = 0, callback: ((ComplianceInfo?, Exception?) -> Unit)? = null) {
        if (complianceInfo != null) {
            callback?.invoke(complianceInfo, null)
            return
        }
        MRGSThreadUtil.invokeInBackground {
            try {
                // Serializes concurrent update calls so only one request runs at a time.
                lock.lock()
                // Checked again under the lock: a call that waited behind a successful fetch takes
                // the else branch and sends no request.
                if (complianceInfo == null) {
                    val service: MRGServiceImpl = MRGService.getInstance() as MRGServiceImpl
                    val client = httpClient.newBuilder()
                        .addInterceptor(RetryRequestInterceptor(attempts))
                        .build()
                    val url = service.host.complianceInfo(projectId)
                    val request = HttpRequest.Builder()
                        .url(url).get()
                        .build()
                    val response = client.newCall(request).execute()
                    // A non-success status becomes an IOException, which the catch below reports
                    // to the callback and all listeners.
                    if (!response.isSuccessful) {
                        throw IOException("Couldn't get success response: ${response.code()}")
                    }

                    val complianceJson = response.body()
                    if (complianceJson.isNullOrEmpty()) {
                        throw IOException("Response is null")
                    }

                    // The payload sits under the "response" key. If that key is missing,
                    // getJSONObject throws and the error path runs.
                    val newComplianceInfo = ComplianceInfo(JSONObject(complianceJson).getJSONObject("response"))
                    Log.w("MRGSGDPR", "#received a new compliance: $newComplianceInfo")
                    // Assigned before the UI post so the posted lambdas read the new value.
                    complianceInfo = newComplianceInfo

                    versionHandler.onComplianceUpdated(context, newComplianceInfo)

                    // Listeners are iterated over a copy, so a listener that removes itself while
                    // being called does not break the loop.
                    MRGSThreadUtil.runOnUiThread {
                        callback?.invoke(complianceInfo, null)
                        for (listener in ArrayList(listeners)) {
                            listener.invoke(complianceInfo, null)
                        }
                    }
                } else {
                    // Another call fetched the info while this one waited. Only this callback is
                    // told, since the listeners were already notified.
                    MRGSThreadUtil.runOnUiThread { callback?.invoke(complianceInfo, null) }
                }
            } catch (e: Exception) {
                MRGSThreadUtil.runOnUiThread {
                    callback?.invoke(null, e)
                    for (listener in ArrayList(listeners)) {
                        listener.invoke(null, e)
                    }
                }
            } finally {
                // Runs on both paths, so a failed fetch does not block later updates.
                lock.unlock()
            }
        }
    }
}
