/*
 * Contract for supplying an App Check token, or null if none.
 */
package me.solnero.mobile.data

interface AppCheckTokenProvider {
    suspend fun getToken(): String?
}
