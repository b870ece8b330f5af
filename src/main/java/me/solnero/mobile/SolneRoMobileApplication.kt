/*
 * Runs process-wide setup at startup. FirebaseApp is initialized before the App Check install,
 * because that install reads the default Firebase instance. Domain config is then initialized, and
 * analytics collection is switched on.
 */
package me.solnero.mobile

import android.app.Application
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import me.solnero.mobile.data.DomainConfigRepository

class SolneRoMobileApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        installFirebaseAppCheckProvider()
        DomainConfigRepository.initialize(this)
        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true)
    }
}
