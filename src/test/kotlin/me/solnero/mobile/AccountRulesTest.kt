/*
 * Checks two account rules. One is how authMessage turns a 400 response body into a message. The
 * other is that a preference the test site refuses is shown at once, then put back with an error.
 */
package me.solnero.mobile

import androidx.test.core.app.ApplicationProvider
import me.solnero.mobile.data.authMessage
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import retrofit2.Response

/** The rules that the account jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class AccountRulesTest {
    /**
     * Every error here is a 400 with a JSON media type; only the body varies.
     */
    private fun httpError(body: String) = HttpException(Response.error<Any>(400, body.toResponseBody("application/json".toMediaType())))

    @Test
    fun errorMessagesComeFromTheSitesMessageField() {
        assertEquals("Email đã được sử dụng.", httpError("""{"message":"Email đã được sử dụng."}""").authMessage("x"))
        // A list of messages is joined with line breaks, while a non-JSON or empty body gives back
        // the fallback passed in.
        assertEquals("Thiếu tên\nThiếu email", httpError("""{"message":["Thiếu tên","Thiếu email"]}""").authMessage("x"))
        assertEquals("dự phòng", httpError("<html>Bad gateway</html>").authMessage("dự phòng"))
        assertEquals("dự phòng", httpError("").authMessage("dự phòng"))
    }

    @Test
    fun aPreferenceThatFailsToSaveIsPutBack() {
        TestSiteApi.pointAppAt(ApplicationProvider.getApplicationContext())
        val model = AccountPagesViewModel()
        // The stale token is one the test site rejects, so the save fails.
        model.updatePreference("stale-token", PreferenceKey.AUTO_PLAY, false)
        // Shown at once, before the site answers.
        assertFalse(model.state.value.preferences.autoPlay)
        // Polls for up to 10 seconds, running the main looper's queued work every 20 ms, until no
        // save is pending. After the deadline the assertions run on whatever state is there.
        val deadline = System.currentTimeMillis() + 10_000
        while (model.state.value.preferenceSaving != null && System.currentTimeMillis() < deadline) {
            shadowOf(android.os.Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // autoPlay is true again, the value it had before the failed save.
        assertTrue(model.state.value.preferences.autoPlay)
        assertEquals("Phiên đăng nhập không hợp lệ hoặc đã hết hạn.", model.state.value.preferencesError)
    }
}
