package games.my.mrgs.gdpr.internal

import games.my.mrgs.internal.api.HttpResponse
import games.my.mrgs.internal.api.Interceptor
import java.io.IOException

/**
 * Sends a request again, up to attempts more times, while it fails with an I/O error or a
 * non-success status. The last response or error is handed on.
 */
internal class RetryRequestInterceptor(private val attempts: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): HttpResponse {
        var attempt = 0
        while (true) {
            try {
                val response = chain.proceed(chain.request())
                if (response.isSuccessful || attempt >= attempts) {
                    return response
                }
            } catch (e: IOException) {
                if (attempt >= attempts) {
                    throw e
                }
            }
            attempt++
        }
    }
}
