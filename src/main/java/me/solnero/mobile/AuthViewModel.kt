/*
 * Holds sign-in state for the UI in a single StateFlow of AuthUiState, backed by AuthRepository
 * for network calls and for storing the session. Login, register and Google sign-in share one
 * submit path that blocks parallel requests, saves the returned session and replaces the whole
 * state. restoreSession loads the stored session, starts one collector of token invalidations and
 * then checks the token against the server. A token rejected with a 401, whether here or through
 * AuthSessionEvents, clears the stored session, but only while that token is still the current
 * one.
 */
package me.solnero.mobile

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import me.solnero.mobile.data.AuthRepository
import me.solnero.mobile.data.AuthSession
import me.solnero.mobile.data.AuthSessionEvents
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.authMessage

import retrofit2.HttpException

class AuthViewModel(private val repository: AuthRepository = AuthRepository()) : ViewModel() {
    private val _state = MutableStateFlow(AuthUiState())
    /**
     * Set once by the first restoreSession call, so later calls never add a second collector.
     */
    private var sessionObserver: Job? = null

    /**
     * Stays non-null after its job ends; validateSession only checks isActive, so a finished job
     * does not block a new check.
     */
    private var sessionValidation: Job? = null
    val state: StateFlow<AuthUiState> = _state.asStateFlow()

    fun restoreSession(context: Context) {
        // The long-lived collector captures only the application context, never the context that
        // was passed in.
        val applicationContext = context.applicationContext
        if (sessionObserver == null) {
            // Tokens rejected elsewhere in the app end the current session.
            sessionObserver = viewModelScope.launch {
                AuthSessionEvents.invalidatedTokens.collect { token ->
                    expireSession(
                        applicationContext,
                        token,
                    )
                }
            }
        }
        val session = repository.restoreSession(context)
        // A missing stored session sets both user and token to null, and validateSession then
        // returns at once.
        _state.update { it.copy(user = session?.user, accessToken = session?.accessToken) }
        validateSession(applicationContext)
    }

    fun validateSession(context: Context) {
        val token = _state.value.accessToken ?: return
        // A check already in flight is reused rather than repeated, so a second call during it
        // does nothing.
        if (sessionValidation?.isActive == true) return
        val applicationContext = context.applicationContext
        sessionValidation = viewModelScope.launch {
            try {
                val user = repository.getCurrentUser(token)
                // The token may have changed while the request ran, through logout, expiry or a
                // new login, so the fetched user is kept only if the same token is still current.
                if (_state.value.accessToken == token) replaceUser(applicationContext, user)
            } catch (error: CancellationException) {
                // Cancellation is rethrown so the coroutine still stops; the general Exception
                // branch below would otherwise swallow it.
                throw error
            } catch (error: Exception) {
                // Only a 401 ends the session; other HTTP errors and network failures are ignored,
                // and the restored user stays signed in.
                if (error is HttpException && error.code() == 401) {
                    expireSession(
                        applicationContext,
                        token,
                    )
                }
            }
        }
    }

    private fun expireSession(context: Context, rejectedToken: String) {
        // An invalidation for an older token, for example one that arrives after a re-login,
        // leaves the current session alone.
        if (_state.value.accessToken != rejectedToken) return
        repository.clearSession(context)
        _state.value = AuthUiState(
            sessionExpired = true,
            errorMessage = "Phiên đăng nhập đã hết hạn. Vui lòng đăng nhập lại để tiếp tục.",
        )
    }

    fun login(context: Context, username: String, password: String) {
        submit(context, "Đăng nhập thành công") {
            repository.login(
                username.trim(),
                password,
            )
        }
    }

    fun register(
        context: Context,
        displayName: String,
        username: String,
        email: String,
        password: String,
    ) {
        submit(context, "Đăng ký thành công") {
            repository.register(
                displayName.trim(),
                username.trim(),
                email.trim(),
                password,
            )
        }
    }

    fun loginWithGoogle(context: Context, idToken: String, registerMode: Boolean) {
        submit(context, if (registerMode) "Đăng ký Google thành công" else "Đăng nhập Google thành công") {
            repository.loginWithGoogle(
                idToken,
            )
        }
    }

    /** Asks for password-reset instructions for the typed identifier; the site's answer shows as the result. */
    fun requestPasswordReset(context: Context, identifier: String) {
        // Same guard as submit: while any request is pending, a new one is dropped rather than
        // queued.
        if (_state.value.submitting) return
        _state.update { it.copy(submitting = true, successMessage = null, errorMessage = null) }
        viewModelScope.launch {
            runCatching { repository.requestPasswordReset(identifier.trim()) }
                .onSuccess { message -> _state.update { it.copy(submitting = false, successMessage = message) } }
                .onFailure { error ->
                    _state.update { it.copy(submitting = false, errorMessage = error.authMessage("Không thể gửi yêu cầu khôi phục mật khẩu.")) }
                }
        }
    }

    fun setError(message: String) {
        _state.update { it.copy(submitting = false, successMessage = null, errorMessage = message) }
    }

    fun clearResult() {
        _state.update {
            it.copy(
                submitting = false,
                successMessage = null,
                errorMessage = null,
                sessionExpired = false,
            )
        }
    }

    fun logout(context: Context) {
        repository.clearSession(context)
        // A fresh AuthUiState also drops any pending messages and the sessionExpired flag.
        _state.value = AuthUiState()
    }

    fun replaceUser(context: Context, user: AuthUser) {
        val current = _state.value
        val token = current.accessToken ?: return
        // If the user is unchanged, nothing is written to storage and the state is not updated.
        if (current.user == user) return
        repository.persistSession(context, AuthSession(token, user))
        _state.update { it.copy(user = user) }
    }

    /**
     * Every request started here returns a full AuthSession, which becomes the new signed-in
     * state.
     */
    private fun submit(context: Context, successMessage: String, request: suspend () -> AuthSession) {
        if (_state.value.submitting) return
        _state.update { it.copy(submitting = true, successMessage = null, errorMessage = null) }
        viewModelScope.launch {
            runCatching { request() }
                .onSuccess { session ->
                    repository.persistSession(context, session)
                    // The whole state is replaced, not copied, so submitting and sessionExpired
                    // return to their defaults along with the new user and token.
                    _state.value = AuthUiState(
                        user = session.user,
                        accessToken = session.accessToken,
                        successMessage = successMessage,
                    )
                }
                .onFailure { error ->
                    _state.update {
                        // On failure the previous user and token are kept; only the error message
                        // is set and submitting is cleared.
                        it.copy(
                            submitting = false,
                            errorMessage = error.authMessage("Không thể kết nối máy chủ. Vui lòng thử lại."),
                        )
                    }
                }
        }
    }
}
