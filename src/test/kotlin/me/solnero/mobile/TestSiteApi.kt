package me.solnero.mobile

import android.content.Context
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.data.AppCheckTokenProvider
import me.solnero.mobile.data.AuthRepository
import me.solnero.mobile.data.AuthSession
import siteapi.SiteApiServer

/** One replacement site for the test run, trusted by this JVM, and the app pointed at it. */
object TestSiteApi {
    val server: SiteApiServer by lazy { SiteApiServer().start().also { it.trustThisServer() } }

    fun pointAppAt(context: Context): SiteApiServer = server.also { storeDomainConfigAndRestart(context, it.domainConfigJson()) }

    // Sessions for the screens, made without waiting for App Check (no token can be had here).
    private val auth by lazy { AuthRepository(appCheckTokenProvider = object : AppCheckTokenProvider { override suspend fun getToken(): String? = null }) }

    fun signIn(context: Context, username: String, password: String): AuthSession {
        pointAppAt(context)
        return runBlocking { auth.login(username, password) }
    }

    fun newUser(context: Context, name: String): AuthSession {
        pointAppAt(context)
        return runBlocking { auth.register(name, name, "$name@example.com", "phimhay2026") }
    }
}
