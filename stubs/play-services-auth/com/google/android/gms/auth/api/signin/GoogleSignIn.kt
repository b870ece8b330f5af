/*
 * STAND-IN for the members of com.google.android.gms:play-services-auth that the app calls. The
 * served library answers sign-in through Google Play services, the sign-in host, which does not
 * run here, and it gives no public way to build the account that such a host hands back. Here the
 * sign-in intent is answered by whoever plays the host (a test): a result whose data has the extra
 * "idToken" (and "email", "displayName") signs in; no data, or no token, is a cancelled sign-in.
 * GoogleSignInOptions and ApiException are the served ones (play-services-base).
 */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

/** The account that the sign-in host hands back. */
class SignedInGoogleAccount(val idToken: String?, val email: String?, val displayName: String?)

class GoogleSignInClient internal constructor(private val options: GoogleSignInOptions) {
    /** The intent that asks the sign-in host to choose an account. */
    val signInIntent: Intent
        get() = Intent(ACTION_SIGN_IN).putExtra(EXTRA_OPTIONS, options)

    /** Nothing is remembered between sign-ins here, so signing out always succeeds. */
    fun signOut(): Task<Void?> = Tasks.forResult(null)

    companion object {
        const val ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
        const val EXTRA_OPTIONS = "config"
    }
}

object GoogleSignIn {
    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient = GoogleSignInClient(options)

    /** Reads the host's answer: an account with an ID token, or a cancelled sign-in. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<SignedInGoogleAccount> {
        val token = data?.getStringExtra("idToken")
        if (data == null || token == null) {
            return Tasks.forException(ApiException(Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED)))
        }
        return Tasks.forResult(SignedInGoogleAccount(token, data.getStringExtra("email"), data.getStringExtra("displayName")))
    }
}

object GoogleSignInStatusCodes {
    const val SIGN_IN_FAILED = 12500
    const val SIGN_IN_CANCELLED = 12501
    const val SIGN_IN_CURRENTLY_IN_PROGRESS = 12502

    @JvmStatic
    fun getStatusCodeString(code: Int): String = when (code) {
        SIGN_IN_FAILED -> "A non-recoverable sign in failure occurred"
        SIGN_IN_CANCELLED -> "Sign in action cancelled"
        SIGN_IN_CURRENTLY_IN_PROGRESS -> "Sign-in in progress"
        else -> com.google.android.gms.common.api.CommonStatusCodes.getStatusCodeString(code)
    }
}
