/*
 * Signs users in, registers them, asks for password resets and fetches the current user through
 * the API, sending an App Check token with each call except getCurrentUser. It also keeps one
 * session in a private SharedPreferences file. persistSession writes the token and user fields,
 * restoreSession reads them back into an AuthSession, and clearSession wipes the file. The save
 * and restore methods rely on the same file name and keys.
 */
package me.solnero.mobile.data

import android.content.Context
import android.content.SharedPreferences

class AuthRepository(
    private val api: SolneRoApi = SolneRoServices.api,
    private val appCheckTokenProvider: AppCheckTokenProvider = FirebaseAppCheckTokenProvider,
) {
    /**
     * A null App Check token is sent as an empty string instead of stopping the call; register,
     * loginWithGoogle and requestPasswordReset do the same.
     */
    suspend fun login(username: String, password: String): AuthSession =
        api.login(appCheckToken = appCheckTokenProvider.getToken().orEmpty(), request = LoginRequest(username = username, password = password))

    suspend fun register(displayName: String, username: String, email: String, password: String): AuthSession =
        api.register(appCheckToken = appCheckTokenProvider.getToken().orEmpty(), request = RegisterRequest(displayName = displayName, username = username, email = email, password = password))

    suspend fun loginWithGoogle(idToken: String): AuthSession =
        api.loginWithGoogle(appCheckToken = appCheckTokenProvider.getToken().orEmpty(), request = GoogleLoginRequest(idToken = idToken))

    /** Asks the site to send password-reset instructions for an email or username; gives the site's message. */
    suspend fun requestPasswordReset(identifier: String): String =
        api.requestPasswordReset(appCheckToken = appCheckTokenProvider.getToken().orEmpty(), request = PasswordResetRequest(identifier = identifier))
            .message?.takeIf { it.isNotBlank() } ?: "Đã gửi hướng dẫn khôi phục mật khẩu. Vui lòng kiểm tra email."

    /**
     * Only the user part of the response is returned; the token goes through asBearerToken to form
     * the authorization value.
     */
    suspend fun getCurrentUser(accessToken: String): AuthUser = api.getCurrentUser(authorization = accessToken.asBearerToken()).user

    fun persistSession(context: Context, session: AuthSession) {
        // The stored user is the result of withResolvedVipEntitlement. isVipActive and
        // hasActiveVipMembership are not written, so on restore they come only from that same
        // call.
        val user = session.user.withResolvedVipEntitlement()
        // apply() writes in the background, so the data may not be on disk yet when this returns.
        context.getSharedPreferences(AUTH_PREFERENCES_NAME, Context.MODE_PRIVATE)
            .edit()
            .putString(KEY_ACCESS_TOKEN, session.accessToken)
            .putString(KEY_USER_ID, user.id)
            .putString(KEY_USERNAME, user.username)
            .putString(KEY_DISPLAY_NAME, user.displayName)
            .putString(KEY_EMAIL, user.email)
            .putString(KEY_AVATAR, user.avatar)
            .putString(KEY_ROLE, user.role)
            .putString(KEY_GENDER, user.gender)
            .putString(KEY_BIO, user.bio)
            .putInt(KEY_COINS, user.coins)
            .putInt(KEY_ACHIEVEMENT_POWER, user.achievementPower)
            .putBoolean(KEY_IS_VIP, user.isVip)
            .putBoolean(KEY_AD_FREE, user.adFree)
            .putString(KEY_VIP_EXPIRES_AT, user.vipExpiresAt)
            .apply()
    }

    fun restoreSession(context: Context): AuthSession? {
        val prefs: SharedPreferences = context.getSharedPreferences(AUTH_PREFERENCES_NAME, Context.MODE_PRIVATE)
        // A missing or blank token means no session, and the user fields are then not read at all.
        val token = prefs.getString(KEY_ACCESS_TOKEN, null)?.takeIf { it.isNotBlank() } ?: return null
        // Missing values fall back to what AuthUser uses as defaults: empty id, email and
        // username, role "user", gender "other", zero counters and false flags.
        val user = AuthUser(
            id = prefs.getString(KEY_USER_ID, null).orEmpty(),
            email = prefs.getString(KEY_EMAIL, null).orEmpty(),
            username = prefs.getString(KEY_USERNAME, null).orEmpty(),
            displayName = prefs.getString(KEY_DISPLAY_NAME, null),
            avatar = prefs.getString(KEY_AVATAR, null),
            role = prefs.getString(KEY_ROLE, null).orEmpty().ifBlank { "user" },
            gender = prefs.getString(KEY_GENDER, null).orEmpty().ifBlank { "other" },
            bio = prefs.getString(KEY_BIO, null),
            coins = prefs.getInt(KEY_COINS, 0),
            achievementPower = prefs.getInt(KEY_ACHIEVEMENT_POWER, 0),
            isVip = prefs.getBoolean(KEY_IS_VIP, false),
            adFree = prefs.getBoolean(KEY_AD_FREE, false),
            vipExpiresAt = prefs.getString(KEY_VIP_EXPIRES_AT, null),
        ).withResolvedVipEntitlement()
        return AuthSession(accessToken = token, user = user)
    }

    /**
     * clear() removes every key in the file, not only the keys listed below.
     */
    fun clearSession(context: Context) {
        context.getSharedPreferences(AUTH_PREFERENCES_NAME, Context.MODE_PRIVATE).edit().clear().apply()
    }

    /**
     * persistSession and restoreSession share these keys; renaming one makes existing installs
     * lose that field on their next restore.
     */
    private companion object {
        const val AUTH_PREFERENCES_NAME = "dao_phim_auth"
        const val KEY_ACCESS_TOKEN = "access_token"
        const val KEY_USER_ID = "user_id"
        const val KEY_USERNAME = "username"
        const val KEY_DISPLAY_NAME = "display_name"
        const val KEY_EMAIL = "email"
        const val KEY_AVATAR = "avatar"
        const val KEY_ROLE = "role"
        const val KEY_GENDER = "gender"
        const val KEY_BIO = "bio"
        const val KEY_COINS = "coins"
        const val KEY_ACHIEVEMENT_POWER = "achievement_power"
        const val KEY_IS_VIP = "is_vip"
        const val KEY_AD_FREE = "ad_free"
        const val KEY_VIP_EXPIRES_AT = "vip_expires_at"
    }
}
