/*
 * Returns every response unchanged, but on a 401 for a request sent with a Bearer Authorization
 * header it passes that token to the callback.
 */
package me.solnero.mobile.data

import okhttp3.Interceptor
import okhttp3.Response

class SessionExpiryInterceptor(
    private val onUnauthorized: (String) -> Unit = AuthSessionEvents::invalidate,
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        val authorization = response.request.header("Authorization").orEmpty()
        if (response.code == 401 && authorization.startsWith("Bearer ", ignoreCase = true)) {
            // Takes the text after the first space and trims it; a header of only "Bearer " yields
            // an empty token and is ignored.
            authorization.substringAfter(' ').trim()
                .takeIf { it.isNotEmpty() }
                ?.let(onUnauthorized)
        }
        return response
    }
}
