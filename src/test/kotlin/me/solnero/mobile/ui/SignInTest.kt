/*
 * Exercises the login modal in a started app against the test site: registering, field checks,
 * password and Google login, and password reset. Each test opens the modal from the account tab,
 * types into fields matched by their label and presses buttons matched by role. Outcomes are read
 * from the modal closing and from the session AuthRepository restores from storage. One test
 * reaches the activity's AuthViewModel to log out.
 */
package me.solnero.mobile.ui

import android.content.Intent
import android.util.Base64
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import me.solnero.mobile.AuthViewModel
import me.solnero.mobile.MainActivity
import me.solnero.mobile.data.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The login modal from the account tab of a signed-out start, against the replacement site. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class SignInTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /** Start → the account tab, signed out: the login modal. */
    private fun openModal(): ActivityScenario<MainActivity> = compose.startToHome().also {
        compose.accountTab().performClick()
        compose.waitForText("TÀI KHOẢN")
    }

    private fun closed() = compose.onAllNodesWithText("TÀI KHOẢN").fetchSemanticsNodes().isEmpty()

    /**
     * The field must accept text input and carry this text, which keeps labels shared with buttons
     * from matching.
     */
    private fun type(field: String, text: String) = compose.onNode(hasSetTextAction() and hasText(field)).performTextInput(text)

    /**
     * The Button role keeps a tab or heading with the same text from matching.
     */
    private fun button(label: String) = compose.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Button))

    private fun authViewModel(scenario: ActivityScenario<MainActivity>): AuthViewModel {
        lateinit var model: AuthViewModel
        // Takes the activity's own view model instance, so logout acts on the app's state.
        scenario.onActivity { model = ViewModelProvider(it)[AuthViewModel::class.java] }
        return model
    }

    private fun fillRegister(username: String, password: String, confirm: String = password) {
        // Switches the modal to its register form first.
        compose.onNodeWithText("Đăng ký").performClick()
        type("Tên hiển thị", "Lan Anh")
        type("Tên đăng nhập", username)
        type("Địa chỉ email", "$username@example.com")
        type("Mật khẩu mới", password)
        type("Nhập lại mật khẩu", confirm)
        button("Tạo tài khoản").performClick()
    }

    @Test
    fun registerKeepsTheSessionForTheNextStartUntilLogout() {
        val scenario = openModal()
        fillRegister("lananh", "phimhay2026")
        compose.waitFor { closed() }
        // The registered session is stored and restorable, as a next start would read it.
        assertEquals("lananh", AuthRepository().restoreSession(app)?.user?.username)
        authViewModel(scenario).logout(app)
        // Logout clears the stored session.
        assertNull(AuthRepository().restoreSession(app))
    }

    @Test
    fun registerChecksEachFieldBeforeAsking() {
        listOf(
            Triple("an nguyen", "phimhay2026", "Tên đăng nhập chỉ dùng chữ, số, dấu chấm, gạch dưới hoặc gạch ngang."),
            Triple("an.nguyen", "phimhayhay", "Mật khẩu cần có ít nhất một chữ cái và một chữ số."),
            Triple("an.nguyen", "phim2026", "Mật khẩu cần ít nhất 10 ký tự."),
        ).forEach { (username, password, message) ->
            // The fields keep what was typed, so each check gets a fresh modal.
            val scenario = openModal()
            fillRegister(username, password)
            compose.waitForText(message)
            scenario.close()
        }
        val scenario = openModal()
        fillRegister("an.nguyen", "phimhay2026", confirm = "phimhay2027")
        // A mismatched confirmation shows its own message and keeps the modal open.
        compose.waitForText("Mật khẩu nhập lại chưa khớp.")
        assertTrue(!closed())
        scenario.close()
        // None of the rejected attempts stored a session.
        assertNull(AuthRepository().restoreSession(app))
    }

    @Test
    fun loginByEmailOrUsernameAndAWrongPasswordShowsTheSitesMessage() {
        openModal()
        type("Tên đăng nhập hoặc Email", "minhanh@example.com")
        type("Mật khẩu", "sai-mat-khau")
        button("Đăng nhập").performClick()
        // A wrong password shows the site's message and stores nothing.
        compose.waitForText("Tên đăng nhập hoặc mật khẩu không đúng.")
        assertNull(AuthRepository().restoreSession(app))
        // The same account logs in by username through the repository, so only the password was
        // wrong.
        val session = runBlocking { AuthRepository().login("minhanh", "matkhau123") }
        assertEquals("Minh Anh", session.user.displayName)
    }

    @Test
    fun googleSignInSendsTheIdTokenOfTheHostsAnswer() {
        val scenario = openModal()
        compose.onNodeWithText("Google").performClick()
        compose.waitForIdle()
        // exp is set 600 s ahead, in seconds as JWT claims use.
        val payload = """{"iss":"accounts.google.com","email":"thu.google@example.com","name":"Thu","exp":${System.currentTimeMillis() / 1000 + 600}}"""
        // A three-part, JWT-shaped token whose payload is URL-safe base64 without padding or line
        // breaks.
        val token = "e30." + Base64.encodeToString(payload.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING) + ".sig"
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", request.intent.action)
            shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().putExtra("idToken", token))
        }
        compose.waitFor { closed() }
        // The stored user's email comes from the token's payload.
        assertEquals("thu.google@example.com", AuthRepository().restoreSession(app)?.user?.email)
    }

    @Test
    fun passwordResetAsksForTheTypedIdentifier() {
        openModal()
        compose.onNodeWithText("Quên mật khẩu").performClick()
        // With the identifier empty, the reset click only shows this prompt.
        compose.waitForText("Nhập email hoặc tên đăng nhập trước khi yêu cầu khôi phục mật khẩu.")
        type("Tên đăng nhập hoặc Email", "minhanh")
        compose.onNodeWithText("Quên mật khẩu").performClick()
        // With an identifier typed, the request goes through and the modal closes.
        compose.waitFor { closed() }
    }
}
