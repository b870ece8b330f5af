/*
 * Points each request at the base URL that the current configuration gives for either the API or
 * the website, and uses the fixed fallback base when the configured value does not parse. The
 * request URL and both bases go to rewriteRuntimeUrl, and the rewritten request is sent. A
 * connection failure on a call that was not cancelled runs the failure callback, then the
 * exception is rethrown.
 */
package me.solnero.mobile.data

import java.io.IOException
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

class RuntimeDomainInterceptor(
    private val target: RuntimeDomainTarget,
    fallbackBaseUrl: String,
    private val configProvider: () -> RuntimeDomainConfig = { DomainConfigRepository.current },
    private val onConnectionFailure: () -> Unit = DomainConfigRepository::refreshAfterConnectionFailure,
) : Interceptor {
    // Construction throws if the fallback base is not a valid HTTP URL.
    private val fallbackUrl = requireNotNull(fallbackBaseUrl.toHttpUrlOrNull())

    override fun intercept(chain: Interceptor.Chain): Response {
        val config = configProvider()
        val activeBaseUrl = when (target) {
            RuntimeDomainTarget.API -> config.apiBaseUrl
            RuntimeDomainTarget.WEBSITE -> config.webBaseUrl
        }
        val activeUrl = activeBaseUrl.toHttpUrlOrNull() ?: fallbackUrl
        val updatedUrl = rewriteRuntimeUrl(chain.request().url, fallbackUrl, activeUrl)
        return try {
            chain.proceed(
                chain.request().newBuilder()
                    .url(updatedUrl)
                    .build()
            )
        } catch (exception: IOException) {
            // OkHttp cancellation also surfaces as IOException, so cancelled calls are excluded
            // from the callback.
            if (!chain.call().isCanceled()) {
                onConnectionFailure()
            }
            throw exception
        }
    }
}
