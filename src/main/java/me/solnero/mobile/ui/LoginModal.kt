/*
 * Renders a full-screen account dialog that switches between sign-in and registration, checks
 * input locally and hands each submission to AuthViewModel, whose state drives the error text, the
 * busy button and closing. All field values live in remembered Compose state inside
 * SolneRoLoginModal. LoginModeTabs flips the mode and clears any earlier result, and
 * LoginTextField draws each styled input. Google sign-in signs the client out, launches the
 * account picker, and passes the returned ID token with the current mode to the view model. When
 * the view model publishes a success message, a toast shows it and the dialog closes through the
 * same path used by back press and tapping outside.
 */
package me.solnero.mobile.ui

import android.util.Patterns
import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Close
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.RemoveRedEye
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import me.solnero.mobile.AuthViewModel

/**
 * Fill of the dialog card. It is private, while the colors below are internal and so visible
 * elsewhere in the module.
 */
private val LoginModalBackground = Color(0xFF181A23)

/**
 * Fill behind the text fields, the mode-tab track and the round social buttons.
 */
internal val LoginInputBackground = Color(0xFF272A35)

/**
 * Outline of the text fields and of the mode-tab track.
 */
internal val LoginInputBorder = Color(0xFF3A3E4B)

/**
 * Used for placeholder text and for the password-recovery link.
 */
internal val LoginMuted = Color(0xFFA0A3AE)

/**
 * Accent for the header icon, the selected tab, the submit button, the cursor and the eye icon.
 */
internal val LoginGreen = Color(0xFF16CF4B)

/**
 * Shows the account dialog and owns all of its form state. onDismiss runs only after the view
 * model's result is cleared, whether the user closes the dialog or a success message arrives.
 * authViewModel defaults to the view model scoped to the nearest ViewModelStoreOwner, so callers
 * under the same owner share one auth state.
 */
@Composable
fun SolneRoLoginModal(
    onDismiss: () -> Unit,
    authViewModel: AuthViewModel = viewModel(),
) {
    val context = LocalContext.current
    // Collected with lifecycle awareness, so updates pause while the host is below STARTED.
    // Recomposition reads submitting, errorMessage and successMessage from this value.
    val authState by authViewModel.state.collectAsStateWithLifecycle()
    // Single close path. The view model's error or success result is reset before the caller hides
    // the dialog.
    val closeModal = {
        authViewModel.clearResult()
        onDismiss()
    }
    // Routes system back to the same close path as the dialog's own dismiss request.
    BackHandler(onBack = closeModal)
    // This state survives recomposition but not removal of the composable. Switching modes keeps
    // typed values, and password is shared by both modes.
    var registerMode by remember { mutableStateOf(false) }
    var loginIdentifier by remember { mutableStateOf("") }
    var displayName by remember { mutableStateOf("") }
    var username by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var confirmPassword by remember { mutableStateOf("") }
    // One toggle drives both password fields, so revealing one reveals the other.
    var passwordVisible by remember { mutableStateOf(false) }
    // Built once per composition. Requesting an ID token is what makes the signed-in account carry
    // the idToken that the result handler requires.
    val googleOptions = remember {
        GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com")
            .requestEmail()
            .requestProfile()
            .build()
    }
    // Rebuilt only when the context changes.
    val googleClient = remember(context) { GoogleSignIn.getClient(context, googleOptions) }
    // Handles the picker's result. Any failure, including a cancelled picker that surfaces as an
    // ApiException, becomes an error message rather than an uncaught exception.
    val googleLauncher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val token = runCatching {
            // getResult throws ApiException for a failed sign-in, and a missing or blank token is
            // turned into an exception as well. runCatching folds all of these cases into one
            // failure branch.
            GoogleSignIn.getSignedInAccountFromIntent(result.data)
                .getResult(ApiException::class.java)
                .idToken
                .orEmpty()
                .ifBlank { error("Google không trả về ID token.") }
        }
        // Passes the token together with the mode that is selected when the result arrives, not
        // the mode that was selected when the picker opened.
        token.onSuccess { authViewModel.loginWithGoogle(context, it, registerMode) }.onFailure {
            // ApiException failures show the library's status-code name. Other throwables show
            // their own message, or a generic text when that message is null, because the elvis
            // applies only to the else branch.
            authViewModel.setError(
                if (it is ApiException) "Google: ${GoogleSignInStatusCodes.getStatusCodeString(it.statusCode)}" else it.message
                    ?: "Không thể xác thực Google.",
            )
        }
    }

    // In register mode the fields are checked in a fixed order, and checking stops at the first
    // failure, so only one message shows at a time. For example, displayName "Ann" with username
    // "ab" reports the length rule and never reaches the email check. In login mode both fields
    // only need to be non-blank. Nothing here clears an earlier error; a new error replaces it.
    fun submitCredentials() {
        if (registerMode) {
            if (displayName.isBlank()) {
                authViewModel.setError("Vui lòng nhập tên hiển thị.")
                return
            }
            // Length counts the raw, untrimmed chars. The field already truncates input to 32, so
            // in practice only the lower bound trips.
            if (username.length !in 3..32) {
                authViewModel.setError("Tên đăng nhập cần từ 3 đến 32 ký tự.")
                return
            }
            // Allows only ASCII letters, digits, dot, underscore and hyphen. A space or an
            // accented letter such as "é" fails here.
            if (!username.matches(
                    Regex("^[a-zA-Z0-9._-]+$"),
                )
            ) {
                authViewModel.setError(
                    "Tên đăng nhập chỉ dùng chữ, số, dấu chấm, gạch dưới hoặc gạch ngang.",
                )
                return
            }
            // The email is trimmed only for this check; register still receives the value as
            // typed.
            if (!Patterns.EMAIL_ADDRESS.matcher(
                    email.trim(),
                ).matches()
            ) {
                authViewModel.setError("Địa chỉ email chưa hợp lệ.")
                return
            }
            // Requires at least 10 chars. "abcdefghi1" passes this check and the next one, while
            // "abcdefghij" passes this one and fails the next for lacking a digit.
            if (password.length < 10) {
                authViewModel.setError("Mật khẩu cần ít nhất 10 ký tự.")
                return
            }
            // isLetter and isDigit are Unicode-aware, so letters and digits from non-Latin scripts
            // also satisfy this rule.
            if (password.none(
                    Char::isLetter,
                ) || password.none(Char::isDigit)
            ) {
                authViewModel.setError(
                    "Mật khẩu cần có ít nhất một chữ cái và một chữ số.",
                )
                return
            }
            // Compared exactly, with no trimming.
            if (confirmPassword != password) {
                authViewModel.setError("Mật khẩu nhập lại chưa khớp.")
                return
            }
            authViewModel.register(context, displayName, username, email, password)
        } else if (loginIdentifier.isBlank() || password.isBlank()) {
            authViewModel.setError("Vui lòng nhập email hoặc tên đăng nhập và mật khẩu.")
        } else {
            authViewModel.login(context, loginIdentifier, password)
        }
    }

    // Clears the previous result, then signs the Google client out before opening the picker. This
    // makes the account chooser appear instead of silently reusing the last account. The launch
    // waits on addOnCompleteListener, which fires whether signOut succeeds or fails.
    fun submitGoogle() {
        if ("YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com".isBlank()) {
            authViewModel.setError("Ứng dụng chưa được cấu hình Google Client ID.")
        } else {
            authViewModel.clearResult()
            googleClient.signOut().addOnCompleteListener {
                googleLauncher.launch(googleClient.signInIntent)
            }
        }
    }

    // Keyed on the message, so each new success value shows one toast and closes the dialog. A
    // null value does nothing.
    LaunchedEffect(authState.successMessage) {
        val successMessage = authState.successMessage
        if (successMessage != null) {
            Toast.makeText(
                context,
                successMessage,
                Toast.LENGTH_SHORT,
            ).show()
            closeModal()
        }
    }

    // usePlatformDefaultWidth = false lets the content span the window, so the dimmed backdrop Box
    // can cover the whole screen.
    Dialog(
        onDismissRequest = closeModal,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // Backdrop: tapping anywhere outside the card closes the dialog.
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.70f))
                .clickable(onClick = closeModal),
            contentAlignment = Alignment.Center,
        ) {
            Surface(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 14.dp)
                    .wrapContentHeight()
                    // Consumes clicks so they don't reach the backdrop.
                    .clickable { },
                shape = RoundedCornerShape(2.dp),
                color = LoginModalBackground,
            ) {
                // Inset padding keeps the form above the navigation bar and above the on-screen
                // keyboard when it is open.
                Column(
                    Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .imePadding(),
                ) {
                    // Fixed-height header. The weighted spacer pushes the close icon to the right
                    // edge.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .height(76.dp)
                            .padding(22.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            Icons.Rounded.Person,
                            null,
                            tint = LoginGreen,
                            modifier = Modifier.size(26.dp),
                        )
                        Spacer(Modifier.width(10.dp))
                        Text("TÀI KHOẢN", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.weight(1f))
                        Icon(
                            Icons.Rounded.Close,
                            "Đóng",
                            tint = Color.White,
                            modifier = Modifier
                                .size(24.dp)
                                .clickable(onClick = closeModal),
                        )
                    }
                    // The scrollable body is capped at the screen height minus 220 dp, so the
                    // whole card, header included, stays on screen. On a 640 dp tall screen, for
                    // example, the body grows to at most 420 dp and then scrolls.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .heightIn(max = LocalConfiguration.current.screenHeightDp.dp - 220.dp)
                            .verticalScroll(rememberScrollState())
                            .padding(start = 24.dp, end = 24.dp, bottom = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(22.dp),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Switching tabs drops any error or success result but keeps the typed
                        // values.
                        LoginModeTabs(registerMode) {
                            registerMode = it
                            authViewModel.clearResult()
                        }
                        if (registerMode) {
                            LoginTextField(
                                displayName,
                                { displayName = it },
                                "Tên hiển thị",
                                KeyboardType.Text,
                            )
                            // Input is cut to 32 chars as it is typed, which matches the upper
                            // bound in submitCredentials.
                            LoginTextField(
                                username,
                                { username = it.take(32) },
                                "Tên đăng nhập",
                                KeyboardType.Ascii,
                            )
                            LoginTextField(
                                email,
                                { email = it },
                                "Địa chỉ email",
                                KeyboardType.Email,
                            )
                        } else {
                            LoginTextField(
                                loginIdentifier,
                                { loginIdentifier = it },
                                "Tên đăng nhập hoặc Email",
                                KeyboardType.Text,
                            )
                        }
                        // Shared by both modes. The trailing eye icon toggles visibility for this
                        // field and for the confirmation field.
                        LoginTextField(
                            password,
                            { password = it },
                            if (registerMode) "Mật khẩu mới" else "Mật khẩu",
                            KeyboardType.Password,
                            if (passwordVisible) {
                                VisualTransformation.None
                            } else {
                                PasswordVisualTransformation()
                            },
                            {
                                Icon(
                                    Icons.Rounded.RemoveRedEye,
                                    null,
                                    tint = LoginGreen,
                                    modifier = Modifier
                                        .size(24.dp)
                                        .clickable { passwordVisible = !passwordVisible },
                                )
                            },
                        )
                        if (registerMode) {
                            LoginTextField(
                                confirmPassword,
                                { confirmPassword = it },
                                "Nhập lại mật khẩu",
                                KeyboardType.Password,
                                if (passwordVisible) VisualTransformation.None else PasswordVisualTransformation(),
                            )
                            LoginTextField("", {}, "Điện thoại", KeyboardType.Phone)
                        }
                        // Shown whenever the view model holds an error, whether it came from local
                        // validation or from a view model operation.
                        authState.errorMessage?.let {
                            Text(
                                it,
                                color = Color(0xFFFF8A8A),
                                fontSize = 13.sp,
                                textAlign = TextAlign.Center,
                            )
                        }
                        // Shown only in login mode. Recovery uses whatever is in the identifier
                        // field and asks the user to fill it first when it is blank.
                        if (!registerMode) {
                            Text(
                                "Quên mật khẩu",
                                color = LoginMuted,
                                fontSize = 14.sp,
                                modifier = Modifier
                                    .align(Alignment.End)
                                    .clickable {
                                        if (loginIdentifier.isBlank()) {
                                            authViewModel.setError("Nhập email hoặc tên đăng nhập trước khi yêu cầu khôi phục mật khẩu.")
                                        } else {
                                            authViewModel.requestPasswordReset(
                                                context,
                                                loginIdentifier,
                                            )
                                        }
                                    },
                            )
                        }
                        // Disabled while the view model reports submitting, which blocks repeat
                        // submissions. At the same time the label switches to a busy text.
                        Button(
                            onClick = { submitCredentials() },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(58.dp),
                            enabled = !authState.submitting,
                            shape = RoundedCornerShape(10.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = LoginGreen,
                                contentColor = Color.Black,
                            ),
                        ) {
                            Text(
                                when {
                                    authState.submitting -> "Đang xử lí"
                                    registerMode -> "Tạo tài khoản"
                                    else -> "Đăng nhập"
                                },
                                fontSize = 16.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        Text(
                            "Hoặc tiếp tục với ...",
                            color = Color.White,
                            fontSize = 14.sp,
                        )
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(14.dp),
                            modifier = Modifier.padding(bottom = 8.dp),
                        ) {
                            // Clip comes before background and clickable, so both the fill and the
                            // touch ripple stay circular.
                            Box(
                                Modifier
                                    .size(58.dp)
                                    .clip(CircleShape)
                                    .background(LoginInputBackground)
                                    .clickable { submitGoogle() },
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("Google", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                            Box(
                                Modifier
                                    .size(58.dp)
                                    .clip(CircleShape)
                                    .background(LoginInputBackground),
                                contentAlignment = Alignment.Center,
                            ) {
                                Text("Facebook", color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Two equal-width pill tabs. The function keeps no state and only reports the chosen mode, so the
 * caller decides what a switch does. Tapping the tab that is already selected still calls
 * onModeChanged with the same value.
 */
@Composable
internal fun LoginModeTabs(
    registerMode: Boolean,
    onModeChanged: (Boolean) -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .height(44.dp)
            .background(LoginInputBackground, RoundedCornerShape(25.dp))
            .border(1.dp, LoginInputBorder, RoundedCornerShape(30.dp))
            .padding(4.dp),
    ) {
        LoginModeTab(
            "Đăng nhập",
            !registerMode,
            { onModeChanged(false) },
            Modifier.weight(1f),
        )
        LoginModeTab("Đăng ký", registerMode, { onModeChanged(true) }, Modifier.weight(1f))
    }
}

/**
 * One pill of the tab bar. The caller's modifier goes first, so the Row weight applies before the
 * height, fill and click handling.
 */
@Composable
private fun LoginModeTab(
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier
            .fillMaxHeight()
            .background(
                if (selected) LoginGreen else Color(0xFF4A4E59),
                RoundedCornerShape(23.dp),
            )
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            label,
            color = if (selected) Color.Black else Color.White.copy(alpha = 0.58f),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
        )
    }
}

/**
 * Single-line field inside a custom rounded frame. The caller owns the value, so the field shows
 * only what onValueChange keeps. visualTransformation changes only what is drawn, never the value
 * passed back.
 */
@Composable
internal fun LoginTextField(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    keyboardType: KeyboardType,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    trailingIcon: (@Composable () -> Unit)? = null,
) {
    BasicTextField(
        value = value,
        onValueChange = onValueChange,
        modifier = Modifier
            .fillMaxWidth()
            .height(58.dp),
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = keyboardType),
        visualTransformation = visualTransformation,
        textStyle = TextStyle(
            color = Color.White,
            fontSize = 16.sp,
            fontWeight = FontWeight.Normal,
            fontFamily = FontFamily.SansSerif,
            lineHeight = 24.sp,
            platformStyle = PlatformTextStyle(includeFontPadding = true),
        ),
        cursorBrush = SolidColor(LoginGreen),
        decorationBox = { inner ->
            Surface(
                Modifier.fillMaxSize(),
                shape = RoundedCornerShape(10.dp),
                color = LoginInputBackground,
                border = BorderStroke(1.dp, LoginInputBorder),
            ) {
                Row(
                    Modifier
                        .fillMaxSize()
                        .padding(horizontal = 16.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(Modifier.weight(1f)) {
                        // Placeholder and inner text share one Box, so the placeholder sits where
                        // the text would start and disappears with the first char. inner() must be
                        // called exactly once for the field to draw and to receive input.
                        if (value.isEmpty()) Text(
                            placeholder,
                            color = LoginMuted,
                            fontSize = 16.sp,
                        )
                        inner()
                    }
                    // The icon sits outside the weighted Box, so text never runs underneath it.
                    trailingIcon?.invoke()
                }
            }
        },
    )
}
