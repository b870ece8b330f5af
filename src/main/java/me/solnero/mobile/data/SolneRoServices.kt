/*
 * Builds the api and webApi Retrofit services, which share one Moshi converter. Each service has
 * its own OkHttp client, so only backend calls pass through the session-expiry interceptor.
 */
package me.solnero.mobile.data

import com.squareup.moshi.Moshi
import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object SolneRoServices {
    /**
     * KotlinJsonAdapterFactory is added last, so adapters that Moshi tries before it take
     * precedence.
     */
    private val converter = MoshiConverterFactory.create(
        Moshi.Builder()
            .addLast(KotlinJsonAdapterFactory())
            .build()
    )

    /**
     * OkHttp runs application interceptors in the order they are added, so the session-expiry
     * interceptor sees each request before the domain interceptor and each response after it.
     */
    private val apiClient = OkHttpClient.Builder()
        .addInterceptor(SessionExpiryInterceptor())
        .addInterceptor(RuntimeDomainInterceptor(RuntimeDomainTarget.API, "https://api.moviesite.example"))
        .build()

    private val webClient = OkHttpClient.Builder()
        .addInterceptor(RuntimeDomainInterceptor(RuntimeDomainTarget.WEBSITE, "https://moviesite.example"))
        .build()

    /**
     * Retrofit requires the base URL to end with a slash; relative paths such as phim/hot then
     * resolve beneath it.
     */
    val api: SolneRoApi = Retrofit.Builder()
        .baseUrl("https://api.moviesite.example".trimEnd(*charArrayOf()) + "/")
        .client(apiClient)
        .addConverterFactory(converter)
        .build()
        .create(SolneRoApi::class.java)

    val webApi: SolneRoWebApi = Retrofit.Builder()
        .baseUrl("https://moviesite.example".trimEnd(*charArrayOf()) + "/")
        .client(webClient)
        .addConverterFactory(converter)
        .build()
        .create(SolneRoWebApi::class.java)
}
