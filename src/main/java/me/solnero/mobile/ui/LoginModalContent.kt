/*
 * Builds the body of a login and registration modal in Compose, switching between two forms on one
 * shared registerMode flag. Every field value lives in a MutableState owned by the caller, so this
 * code only reads and writes those holders, and a change recomposes the form. The submit button
 * and the Google button hand their clicks to small function objects that read the same states when
 * clicked and then call AuthViewModel. authState supplies the submitting flag and the error
 * message: both buttons are disabled while a request runs, and their labels change to match.
 */
package me.solnero.mobile.ui

import android.content.Context
import android.content.Intent
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.activity.result.ActivityResult
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import me.solnero.mobile.AuthUiState
import me.solnero.mobile.AuthViewModel

/**
 * Holds only references to caller-owned state. Content reads each .value while composing, so a
 * change to any holder, from this form or from the view model, recomposes the matching part of the
 * form.
 */
private class LoginModalContent(
    private val closeModal: () -> Unit,
    private val registerMode: MutableState<Boolean>,
    private val authViewModel: AuthViewModel,
    private val displayName: MutableState<String>,
    private val username: MutableState<String>,
    private val email: MutableState<String>,
    private val loginIdentifier: MutableState<String>,
    private val password: MutableState<String>,
    private val passwordVisible: MutableState<Boolean>,
    private val confirmPassword: MutableState<String>,
    private val authState: State<AuthUiState>,
    private val context: Context,
    private val googleClient: GoogleSignInClient,
    private val googleLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>
) {
    @Composable
    fun Content() {
        // verticalScroll lets the column scroll when its fields are taller than the space the
        // modal gives it, so no field is clipped.
        Column(
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 14.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                // Aligned to CenterEnd inside a full-width Box, so the close button sits at the
                // right edge. Clicking it only calls closeModal; no field state is reset here.
                Surface(
                    onClick = closeModal,
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(36.dp),
                    shape = CircleShape,
                    color = Color(0xFF343640),
                    content = {
                        Box(contentAlignment = Alignment.Center) {
                            Text(text = "✕", color = Color.White, fontSize = 16.sp)
                        }
                    }
                )
            }
            Spacer(modifier = Modifier.height(18.dp))
            // The tabs and the inline link below write the same registerMode state, so they always
            // show the same mode.
            LoginModeTabs(registerMode.value) { value -> registerMode.value = value }
            Spacer(modifier = Modifier.height(16.dp))
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                Text(
                    text = if (registerMode.value) "Bạn đã có tài khoản, " else "Nếu bạn chưa có tài khoản, ",
                    color = LoginMuted,
                    fontSize = 14.sp
                )
                // Flips the mode. From register it reads as a login link, and from login as a
                // register link.
                Text(
                    text = if (registerMode.value) "đăng nhập ngay" else "đăng ký ngay",
                    modifier = Modifier.clickable { registerMode.value = !registerMode.value },
                    color = LoginGreen,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // Register and login use separate states for their name fields. Text typed in one mode
            // is kept when the user switches to the other and back.
            if (registerMode.value) {
                LoginTextField(displayName.value, { value -> displayName.value = value }, "Tên hiển thị", KeyboardType.Text)
                Spacer(modifier = Modifier.height(9.dp))
                LoginTextField(username.value, { value -> username.value = value }, "Tên đăng nhập", KeyboardType.Ascii)
                Spacer(modifier = Modifier.height(9.dp))
                LoginTextField(email.value, { value -> email.value = value }, "Email", KeyboardType.Email)
                Spacer(modifier = Modifier.height(9.dp))
            } else {
                LoginTextField(loginIdentifier.value, { value -> loginIdentifier.value = value }, "Email hoặc tên đăng nhập", KeyboardType.Email)
                Spacer(modifier = Modifier.height(10.dp))
            }
            // The password state is shared by both modes, so a password typed before switching
            // stays filled in.
            LoginTextField(
                password.value,
                { value -> password.value = value },
                "Mật khẩu",
                KeyboardType.Password,
                if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation(),
                {
                    // Toggles whether both password fields show their text
                    Text(
                        text = if (passwordVisible.value) "Ẩn" else "Hiện",
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .clickable { passwordVisible.value = !passwordVisible.value },
                        color = LoginMuted,
                        fontSize = 12.sp
                    )
                }
            )
            // The confirm field has no trailing toggle of its own. Its transformation comes from
            // the same passwordVisible flag.
            if (registerMode.value) {
                Spacer(modifier = Modifier.height(9.dp))
                LoginTextField(
                    confirmPassword.value,
                    { value -> confirmPassword.value = value },
                    "Nhập lại mật khẩu",
                    KeyboardType.Password,
                    if (passwordVisible.value) VisualTransformation.None else PasswordVisualTransformation()
                )
            }
            // Shown in login mode only. As written, this text has no click handler.
            if (!registerMode.value) {
                Text(
                    text = "Quên mật khẩu?",
                    modifier = Modifier
                        .align(Alignment.End)
                        .padding(top = 8.dp),
                    color = LoginMuted,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Any message the view model holds shows here, including the validation messages set
            // by LoginSubmitAction. A null message hides the line.
            val error = authState.value.errorMessage
            if (error != null) {
                Text(
                    text = error,
                    modifier = Modifier.padding(top = 9.dp),
                    color = Color(0xFFFF6B72),
                    fontSize = 12.sp,
                    lineHeight = 17.sp
                )
            }
            Spacer(modifier = Modifier.height(10.dp))
            // A new LoginSubmitAction is built on each recomposition, but it keeps the state
            // holders rather than their current values. A click therefore submits whatever is
            // typed at click time. Disabling the button while submitting blocks a second request
            // until the first one ends.
            Button(
                onClick = LoginSubmitAction(authViewModel, context, registerMode, displayName, username, email, password, confirmPassword, loginIdentifier),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(44.dp),
                enabled = !authState.value.submitting,
                shape = RoundedCornerShape(10.dp),
                colors = ButtonDefaults.buttonColors(containerColor = LoginGreen, contentColor = Color.Black),
                content = LoginButtonContent(registerMode, authState)
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // Both dividers take weight(1f), so the width left after the label is split
                // equally and the label stays centred.
                HorizontalDivider(modifier = Modifier.weight(1f), color = Color.White.copy(alpha = 0.07f))
                Text(
                    text = "Phương thức khác",
                    modifier = Modifier.padding(horizontal = 14.dp),
                    color = LoginMuted,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold
                )
                HorizontalDivider(modifier = Modifier.weight(1f), color = Color.White.copy(alpha = 0.07f))
            }
            // The Google button gets the same submitting-based disabling as the submit button, so
            // the two sign-in paths cannot start together.
            Surface(
                onClick = GoogleLoginAction(authViewModel, googleClient, googleLauncher),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                enabled = !authState.value.submitting,
                shape = RoundedCornerShape(10.dp),
                color = LoginInputBackground,
                border = BorderStroke(1.dp, LoginInputBorder),
                content = GoogleButtonContent(authState, registerMode)
            )
        }
    }
}

/** Submits the form of the current mode: register with its fields, or log in with the identifier. */
private class LoginSubmitAction(
    private val authViewModel: AuthViewModel,
    private val context: Context,
    private val registerMode: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val username: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val confirmPassword: MutableState<String>,
    private val loginIdentifier: MutableState<String>,
) : () -> Unit {
    /**
     * The order of the branches matters. In register mode the mismatch check comes first, so
     * register runs only when both passwords match. For example, "abc" against "abd" sets an error
     * and sends nothing. Login mode rejects blank input, so an identifier of "  " counts as empty.
     * Register mode has no blank check of its own here.
     */
    override fun invoke() {
        when {
            registerMode.value && confirmPassword.value != password.value -> authViewModel.setError("Mật khẩu nhập lại chưa khớp.")
            registerMode.value -> authViewModel.register(context, displayName.value, username.value, email.value, password.value)
            loginIdentifier.value.isBlank() || password.value.isBlank() ->
                authViewModel.setError("Vui lòng nhập email hoặc tên đăng nhập và mật khẩu.")
            else -> authViewModel.login(context, loginIdentifier.value, password.value)
        }
    }
}

/**
 * Returns a lambda that reads the state only when it composes, so the label follows the current
 * mode and submitting flag. Submitting takes priority: while a request runs, the label shows the
 * in-progress text in either mode.
 */
private fun LoginButtonContent(registerMode: MutableState<Boolean>, authState: State<AuthUiState>): @Composable RowScope.() -> Unit = {
    Text(
        when {
            authState.value.submitting -> "Đang xử lí"
            registerMode.value -> "Tạo tài khoản"
            else -> "Đăng nhập"
        },
        fontWeight = FontWeight.Bold,
    )
}

/** Opens Google's account chooser: it signs out first, so the chooser shows every time. */
private class GoogleLoginAction(
    private val authViewModel: AuthViewModel,
    private val googleClient: GoogleSignInClient,
    private val googleLauncher: ManagedActivityResultLauncher<Intent, ActivityResult>,
) : () -> Unit {
    /**
     * Builds no intent until sign-out has finished. Any earlier Google session is dropped before
     * the chooser opens.
     */
    override fun invoke() {
        // Called synchronously, before the asynchronous sign-out starts.
        authViewModel.clearResult()
        // addOnCompleteListener fires whether sign-out succeeds or fails, so the chooser still
        // launches after a failed sign-out. The chooser's result goes to whatever callback the
        // caller registered with googleLauncher.
        googleClient.signOut().addOnCompleteListener { googleLauncher.launch(googleClient.signInIntent) }
    }
}

/**
 * Dims the label to 0.45 alpha while submitting, to match the disabled Surface. In register mode
 * the label wording changes, but the click still runs the same GoogleLoginAction.
 */
private fun GoogleButtonContent(authState: State<AuthUiState>, registerMode: MutableState<Boolean>): @Composable () -> Unit = {
    Box(contentAlignment = Alignment.Center) {
        Text(
            if (registerMode.value) "Đăng ký với Google" else "Tiếp tục với Google",
            color = Color.White.copy(alpha = if (authState.value.submitting) 0.45f else 1f),
            fontSize = 14.sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
