/*
 * Posts agreement open and accept events as JSON to the host's gdpr/event URL on a background
 * thread. A post that throws, or that gets a non-2xx answer, appends its event to a JSON array in
 * private preferences. resendUnsentEvents removes that whole array and posts each event again, so
 * any event that fails again is queued again. Every read and write of the queue is synchronized on
 * the manager.
 */
package games.my.mrgs.gdpr.internal.statistics

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import games.my.mrgs.MRGService
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.internal.api.HttpRequest
import games.my.mrgs.internal.api.RestClient
import games.my.mrgs.utils.MRGSThreadUtil
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONObject

private const val PREFS_NAME = "mrgsgdpr_events"
private const val KEY_UNSENT = "unsent"

/**
 * Posts agreement events to the host in the background. An event that fails to reach it is kept
 * in preferences until resendUnsentEvents sends it again.
 */
class GDPREventManager {

    /**
     * Uses five-second timeouts and no interceptors, so each post is a single attempt. Retries
     * happen only through resendUnsentEvents.
     */
    private val httpClient: RestClient = RestClient.Builder()
        .connectTimeout(5, TimeUnit.SECONDS)
        .readTimeout(5, TimeUnit.SECONDS)
        .build()

    fun sendOpenAgreementEvent(projectId: String, version: Int) {
        send(JSONObject().put("event", "open").put("projectId", projectId).put("version", version))
    }

    fun sendAcceptAgreementEvent(projectId: String, version: Int, country: String, withAdvertising: Boolean) {
        send(
            JSONObject().put("event", "accept").put("projectId", projectId).put("version", version)
                .put("country", country).put("advertising", withAdvertising)
        )
    }

    fun resendUnsentEvents() {
        MRGSThreadUtil.invokeInBackground {
            // The queue is read and cleared under one lock, together with the appends made by
            // post. So an event queued by a failing post either lands before the read and is taken
            // now, or lands after the removal and waits for the next resend.
            val events = synchronized(this) {
                val prefs = getPrefs()
                // A missing key reads as an empty array, so a resend with nothing queued posts
                // nothing.
                val unsent = JSONArray(prefs.getString(KEY_UNSENT, "[]"))
                prefs.edit().remove(KEY_UNSENT).apply()
                unsent
            }
            // Events are posted one at a time on this background thread and outside the lock. An
            // event that fails is queued again by post while the loop goes on.
            for (i in 0 until events.length()) {
                post(events.getJSONObject(i))
            }
        }
    }

    private fun send(event: JSONObject) {
        MRGSThreadUtil.invokeInBackground { post(event) }
    }

    private fun post(event: JSONObject) {
        try {
            val url = MRGServiceImpl.getInstance().host.gdprEvent()
            val request = HttpRequest.Builder().url(url).post(event.toString()).build()
            val response = httpClient.newCall(request).execute()
            // check throws IllegalStateException for a non-2xx code. A rejected event therefore
            // takes the same keep-for-later path as a network error.
            check(response.isSuccessful) { "response code ${response.code()}" }
        } catch (e: Exception) {
            Log.e("MRGSGDPR", "Couldn't send event, it is kept for later, cause: ${e.message}")
            synchronized(this) {
                val prefs = getPrefs()
                // Reading, appending and writing all happen under the lock, so two failing posts
                // cannot overwrite each other's additions.
                val unsent = JSONArray(prefs.getString(KEY_UNSENT, "[]")).put(event)
                prefs.edit().putString(KEY_UNSENT, unsent.toString()).apply()
            }
        }
    }

    private fun getPrefs(): SharedPreferences =
        MRGService.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
}
