/*
 * Checks the application's start and which stored domain config survives a restart. A higher
 * version with an https origin replaces the bundled API origin, while a lower version, an http
 * origin or another schema version leaves the bundled one.
 */
package me.solnero.mobile

import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import me.solnero.mobile.data.DomainConfigRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SolneRoMobileApplicationTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * The API origin that the app's bundled config gives.
     */
    private val bundledApi = "https://api.site-one.example"

    @Test
    fun startsWithBuiltResourcesAndFirebase() {
        assertTrue(app is SolneRoMobileApplication)
        assertEquals("SolneRo", app.getString(R.string.app_name))
        assertEquals(0xFF191B24.toInt(), app.getColor(R.color.background))
        assertTrue(app.getDrawable(R.drawable.solnero_logo) != null)
        // Exactly one Firebase app exists, the default one.
        assertEquals(FirebaseApp.getInstance(), FirebaseApp.getApps(app).single())
    }

    @Test
    fun storedConfigWithHigherVersionIsTaken() {
        // Long.MAX_VALUE / 2 serves as a version above the bundled one.
        storeDomainConfigAndRestart(app, domainConfigJson(version = Long.MAX_VALUE / 2, origin = "https://localhost:8443"))
        assertEquals("https://localhost:8443", DomainConfigRepository.getApiBaseUrl())
    }

    @Test
    fun storedConfigWithLowerVersionOrInvalidLeavesTheBundledOne() {
        // Each stored config here is rejected: the first has version 1, which is lower, the second
        // uses http and the third has schema version 2.
        storeDomainConfigAndRestart(app, domainConfigJson(version = 1, origin = "https://localhost:8443"))
        assertEquals(bundledApi, DomainConfigRepository.getApiBaseUrl())
        storeDomainConfigAndRestart(app, domainConfigJson(version = Long.MAX_VALUE / 2, origin = "http://localhost:8443"))
        assertEquals(bundledApi, DomainConfigRepository.getApiBaseUrl())
        storeDomainConfigAndRestart(app, domainConfigJson(version = Long.MAX_VALUE / 2, origin = "https://localhost:8443", schemaVersion = 2))
        assertEquals(bundledApi, DomainConfigRepository.getApiBaseUrl())
    }
}
