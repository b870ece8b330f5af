/*
 * Hosts a single playback view and turns one-finger vertical drags on it into screen brightness or
 * music volume changes. On ACTION_DOWN, onInterceptTouchEvent checks that the touch lies clear of
 * the side edges and the bottom controls. It then seeds PlayerVerticalGestureTracker with the
 * current brightness and volume fractions and asks ancestors not to intercept. Once the tracker
 * reports a vertical update, the host takes over the stream in onTouchEvent, writes the window
 * brightness or stream volume, and passes the applied fraction to onFeedback. Lifting, cancelling,
 * a second pointer or a sideways move resets the tracker and releases the ancestors.
 */
package me.solnero.mobile.ui

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import kotlin.math.roundToInt

class PlaybackGestureHost(
    context: Context,
    private val onFeedback: (PlayerGestureTarget, Float) -> Unit,
    private val onTouchActivity: () -> Unit = {},
) : FrameLayout(context) {

    // Null when no Activity sits in the context chain; brightness is then never written and only
    // read from system settings.
    private val activity = context.findGestureActivity()
    private val audioManager = context.getSystemService(AudioManager::class.java)
    private val tracker = PlayerVerticalGestureTracker()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    // Both margins scale with density; at density 3 this is 60 px per side, and the bottom margin
    // below is 216 px.
    private val edgeExclusionPx = resources.displayMetrics.density * 20f
    private val bottomControlsExclusionPx = resources.displayMetrics.density * 72f
    var contentView: View? = null
        private set
    // Set on each down and cleared by either reset; later moves are ignored while it is false.
    private var gestureEligible = false
    // True from the first vertical update until finishGesture; while it is true, every event is
    // intercepted at the top of onInterceptTouchEvent.
    private var interceptingGesture = false

    fun setPlaybackContent(view: View) {
        // Passing the same instance again leaves it attached instead of running a remove and add
        // cycle.
        if (contentView === view) return
        (view.parent as? ViewGroup)?.removeView(view)
        removeAllViews()
        contentView = view
        addView(view, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (interceptingGesture) return true
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                onTouchActivity()
                // Touches near the side edges or over the bottom controls never start a gesture.
                gestureEligible = event.pointerCount == 1 &&
                    event.x >= edgeExclusionPx &&
                    event.x <= width - edgeExclusionPx &&
                    event.y < height - bottomControlsExclusionPx
                if (gestureEligible) {
                    tracker.onDown(event.x, event.y, width.toFloat(), currentBrightnessFraction(), currentVolumeFraction())
                    // Keeps scrolling ancestors from taking the stream while the tracker is still
                    // pending.
                    parent?.requestDisallowInterceptTouchEvent(true)
                } else {
                    tracker.onEnd()
                }
                // Returning false lets the child still receive the down and handle taps.
                false
            }
            MotionEvent.ACTION_MOVE -> {
                if (!gestureEligible || event.pointerCount != 1) {
                    cancelPendingGesture()
                    false
                } else {
                    val update = tracker.onMove(event.x, event.y, touchSlop, height.toFloat())
                    if (update != null) {
                        applyUpdate(update)
                        // Returning true sends ACTION_CANCEL to the child and routes the rest of
                        // the stream to onTouchEvent.
                        interceptingGesture = true
                        true
                    } else {
                        // A sideways move gives the rest of the stream back to the ancestors.
                        if (tracker.isCancelled) cancelPendingGesture()
                        false
                    }
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                finishGesture()
                false
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                cancelPendingGesture()
                false
            }
            else -> false
        }
    }

    @Suppress("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without an active gesture the default FrameLayout handling applies.
        if (!interceptingGesture) return super.onTouchEvent(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                tracker.onMove(event.x, event.y, touchSlop, height.toFloat())?.let(::applyUpdate)
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_POINTER_DOWN -> finishGesture()
        }
        // Claims every event so the stream keeps arriving here until it ends.
        return true
    }

    private fun applyUpdate(update: PlayerGestureUpdate) {
        val appliedFraction = when (update.target) {
            PlayerGestureTarget.BRIGHTNESS -> applyBrightness(update.fraction)
            PlayerGestureTarget.VOLUME -> applyVolume(update.fraction)
        }
        onFeedback(update.target, appliedFraction)
    }

    private fun currentBrightnessFraction(): Float {
        // A negative value means the window follows the system setting. NaN (no activity) also
        // fails the comparison below, so both cases fall through to Settings.
        val windowBrightness = activity?.window?.attributes?.screenBrightness ?: Float.NaN
        if (windowBrightness >= 0f) {
            return windowBrightness.coerceIn(0.01f, 1f)
        }
        val systemBrightness = runCatching {
            // Scales the 0–255 setting; 128 gives about 0.502. If the read fails, 0.5 is used. The
            // 0.01 floor matches the tracker's brightness minimum.
            Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_BRIGHTNESS) / 255f
        }.getOrDefault(0.5f)
        return systemBrightness.coerceIn(0.01f, 1f)
    }

    private fun applyBrightness(fraction: Float): Float {
        val nextFraction = fraction.coerceIn(0.01f, 1f)
        val window = activity?.window ?: return currentBrightnessFraction()
        val attributes = window.attributes
        attributes.screenBrightness = nextFraction
        // The attributes are assigned back so the window applies the new value.
        window.attributes = attributes
        return nextFraction
    }

    private fun currentVolumeFraction(): Float {
        val manager = audioManager ?: return 0f
        // The stream minimum is only queried on API 28 and up; before that 0 is assumed. With min
        // 0, max 15 and volume 6 the result is 0.4.
        val minimum = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) manager.getStreamMinVolume(AudioManager.STREAM_MUSIC) else 0
        val maximum = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        // Guards the division when the range is empty.
        if (maximum <= minimum) return 0f
        return ((manager.getStreamVolume(AudioManager.STREAM_MUSIC) - minimum).toFloat() / (maximum - minimum)).coerceIn(0f, 1f)
    }

    private fun applyVolume(fraction: Float): Float {
        val manager = audioManager ?: return 0f
        if (manager.isVolumeFixed) return currentVolumeFraction()
        val minimum = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) manager.getStreamMinVolume(AudioManager.STREAM_MUSIC) else 0
        val maximum = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (maximum <= minimum) return currentVolumeFraction()
        // Maps the fraction onto whole steps: 0.5 with min 0 and max 15 gives 7.5, which rounds to
        // 8.
        val nextVolume = (minimum + fraction.coerceIn(0f, 1f) * (maximum - minimum))
            .roundToInt()
            .coerceIn(minimum, maximum)
        // Any exception from setStreamVolume is swallowed; the read-back below then reports the
        // level actually in effect.
        runCatching {
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, nextVolume, 0)
        }
        // Feedback reflects the rounded step, so 8 of 15 reports about 0.533 rather than 0.5.
        return currentVolumeFraction()
    }

    // Reached only while interceptingGesture is still false, so that flag is left alone.
    private fun cancelPendingGesture() {
        tracker.onEnd()
        gestureEligible = false
        parent?.requestDisallowInterceptTouchEvent(false)
    }

    private fun finishGesture() {
        tracker.onEnd()
        gestureEligible = false
        interceptingGesture = false
        parent?.requestDisallowInterceptTouchEvent(false)
    }
}

/**
 * Unwraps ContextWrapper layers until an Activity is found; tailrec lets the recursion run as a
 * loop.
 */
internal tailrec fun Context.findGestureActivity(): Activity? {
    return when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findGestureActivity()
        else -> null
    }
}
