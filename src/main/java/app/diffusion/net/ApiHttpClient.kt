/*
 * Holds one process-wide OkHttpClient. The companion's instance is the single ApiHttpClient
 * created by ClientHolder, and its client property builds the OkHttpClient on first read and
 * returns that same one afterwards.
 */
package app.diffusion.net

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class ApiHttpClient {
    private var httpClient: OkHttpClient? = null

    // Built lazily on first use
    val client: OkHttpClient
        get() {
            if (httpClient == null) {
                httpClient = OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .build()
            }
            // The assertion holds because the branch above has just filled httpClient.
            return httpClient!!
        }

    companion object {
        val instance: ApiHttpClient = ClientHolder.apiClient
    }

    object ClientHolder {
        private val API_CLIENT = ApiHttpClient()
        val apiClient: ApiHttpClient
            get() {
                return API_CLIENT
            }
    }
}
