package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

/**
 * Holds one shared instance per composable lambda, so each screen reuses the same object on every
 * composition instead of creating a new one.
 */
internal object ComposableSingletonsMovieWatchScreen {
    /**
     * Each body is its own shared object; the runtime's lambda wrapper is not a Function3, so the
     * objects stand here as they are.
     */
    internal val detailLinkLabel: Function3<RowScope, Composer, Int, Unit> =
        WatchDetailLinkLabel

    internal val enterFullscreenIcon: Function2<Composer, Int, Unit> =
        WatchEnterFullscreenIcon

    internal val exitFullscreenIcon: Function2<Composer, Int, Unit> =
        WatchExitFullscreenIcon

    /**
     * Like detailLinkLabel, this takes a RowScope receiver, hence Function3. The Function2 entries take
     * none.
     */
    internal val pickOtherServerLabel: Function3<RowScope, Composer, Int, Unit> =
        WatchPickOtherServerLabel

    internal val closeServerPickerLabel: Function3<RowScope, Composer, Int, Unit> =
        WatchCloseServerPickerLabel

    internal val serverMenuLabel: Function3<RowScope, Composer, Int, Unit> =
        WatchServerMenuLabel

    internal val serverPickerTitle: Function2<Composer, Int, Unit> =
        WatchServerPickerTitle

    internal val backIcon: Function2<Composer, Int, Unit> =
        WatchBackIcon

    internal val retryLabel: Function2<Composer, Int, Unit> =
        WatchRetryLabel
}
