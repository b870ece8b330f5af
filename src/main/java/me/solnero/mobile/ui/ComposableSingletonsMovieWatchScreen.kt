package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer

/**
 * Holds one shared instance per composable lambda, so each screen reuses the same object on every
 * composition instead of creating a new one.
 */
internal object ComposableSingletonsMovieWatchScreenKt {
    /**
     * Each body is its own shared object; the runtime's lambda wrapper is not a Function3, so the
     * objects stand here as they are.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt1

    internal val lambda_2: Function2<Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt2

    internal val lambda_3: Function2<Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt3

    /**
     * Like lambda_1, this takes a RowScope receiver, hence Function3. The Function2 entries take
     * none.
     */
    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt4

    internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt5

    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt6

    internal val lambda_7: Function2<Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt7

    internal val lambda_8: Function2<Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt8

    internal val lambda_9: Function2<Composer, Int, Unit> =
        ComposableSingletonsMovieWatchScreenKt9
}
