@file:JvmName("PlaybackGestureHostKt")

package me.solnero.mobile.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

/**
 * Unwraps ContextWrapper layers until an Activity is found, or returns null if there is none.
 */
internal tailrec fun Context.findGestureActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findGestureActivity()
        else -> null
    }
}
