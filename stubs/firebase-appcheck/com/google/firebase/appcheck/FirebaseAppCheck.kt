/*
 * STAND-IN for Firebase App Check (com.google.firebase:firebase-appcheck), which no registry here
 * serves. Only the members that the app calls. App Check tokens come from a device attestation
 * provider (Play Integrity) that does not run here, so every token request fails, as it does on a
 * device that can't attest; the app then sends its requests without the App Check header.
 */
package com.google.firebase.appcheck

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

interface AppCheckProviderFactory

class AppCheckTokenResult(val token: String)

class FirebaseAppCheck private constructor() {
    private var providerFactory: AppCheckProviderFactory? = null

    fun installAppCheckProviderFactory(factory: AppCheckProviderFactory) {
        providerFactory = factory
    }

    fun getAppCheckToken(forceRefresh: Boolean): Task<AppCheckTokenResult> =
        Tasks.forException(
            IllegalStateException(
                if (providerFactory == null) "No App Check provider is installed."
                else "The App Check provider could not attest this device."
            )
        )

    companion object {
        private val instance = FirebaseAppCheck()

        @JvmStatic
        fun getInstance(): FirebaseAppCheck = instance
    }
}
