/*
 * Registers Play Integrity as the App Check provider. This needs the default Firebase app to be
 * initialized first.
 */
package me.solnero.mobile

import com.google.firebase.appcheck.FirebaseAppCheck
import com.google.firebase.appcheck.playintegrity.PlayIntegrityAppCheckProviderFactory

fun installFirebaseAppCheckProvider() {
    FirebaseAppCheck
        .getInstance()
        .installAppCheckProviderFactory(PlayIntegrityAppCheckProviderFactory.getInstance())
}
