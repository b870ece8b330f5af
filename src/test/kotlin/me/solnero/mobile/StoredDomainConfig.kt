package me.solnero.mobile

import android.content.Context
import me.solnero.mobile.data.DomainConfigRepository

/**
 * The app restores its origins once a process, from the entry that a previous run stored. A test
 * stores that entry and then starts that restore again, as a new process would.
 */
fun storeDomainConfigAndRestart(context: Context, json: String?) {
    val preferences = context.getSharedPreferences("runtime_domain_config", Context.MODE_PRIVATE).edit()
    if (json == null) preferences.remove("last_known_good_verified") else preferences.putString("last_known_good_verified", json)
    preferences.commit()
    DomainConfigRepository::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        .setBoolean(DomainConfigRepository, false)
    DomainConfigRepository.initialize(context)
}

fun domainConfigJson(version: Long, origin: String, schemaVersion: Int = 1): String =
    """{"schemaVersion":$schemaVersion,"configVersion":$version,"supportEmail":"","webBaseUrl":"$origin",""" +
        """"apiBaseUrl":"$origin","uploadBaseUrl":"$origin","mediaBaseUrl":"$origin","bootstrapUrls":[]}"""
