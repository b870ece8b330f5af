/*
 * STAND-IN for com.google.firebase:firebase-appcheck-playintegrity, which no registry here serves:
 * the factory that the app installs. Play Integrity attests through Play services on a device,
 * which does not run here; see FirebaseAppCheck.kt beside the parent folder.
 */
package com.google.firebase.appcheck.playintegrity

import com.google.firebase.appcheck.AppCheckProviderFactory

class PlayIntegrityAppCheckProviderFactory private constructor() : AppCheckProviderFactory {
    companion object {
        private val instance = PlayIntegrityAppCheckProviderFactory()

        @JvmStatic
        fun getInstance(): PlayIntegrityAppCheckProviderFactory = instance
    }
}
