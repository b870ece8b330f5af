/*
 * Fetches a Firebase App Check token by bridging the callback-based Task API into a suspend call
 * that gives up after five seconds.
 */
package me.solnero.mobile.data

import com.google.firebase.appcheck.FirebaseAppCheck
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume

private const val APP_CHECK_TOKEN_TIMEOUT_MS = 5_000L

object FirebaseAppCheckTokenProvider : AppCheckTokenProvider {

    // Returns null when the token request fails, yields a blank token or times out.
    override suspend fun getToken(): String? = withTimeoutOrNull(APP_CHECK_TOKEN_TIMEOUT_MS) {
        // The completion listener resumes the coroutine once with the token or null; if the
        // timeout has already cancelled it, that late resume is ignored.
        suspendCancellableCoroutine { continuation ->
            FirebaseAppCheck.getInstance()
                .getAppCheckToken(/* forceRefresh = */ false)
                .addOnCompleteListener { task ->
                    val token = if (task.isSuccessful) {
                        // Trimming first means a token of only whitespace also becomes null.
                        task.result?.token
                            ?.trim()
                            ?.takeIf(String::isNotEmpty)
                    } else {
                        null
                    }
                    continuation.resume(token)
                }
        }
    }
}
