package me.solnero.mobile

import android.content.Context
import siteapi.SiteApiServer

/** One replacement site for the test run, trusted by this JVM, and the app pointed at it. */
object TestSiteApi {
    val server: SiteApiServer by lazy { SiteApiServer().start().also { it.trustThisServer() } }

    fun pointAppAt(context: Context): SiteApiServer = server.also { storeDomainConfigAndRestart(context, it.domainConfigJson()) }
}
