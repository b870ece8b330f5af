package me.solnero.mobile.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

/**
 * Holds one shared instance per composable lambda, so each screen reuses the same object on every
 * composition instead of creating a new one.
 */
internal object ComposableSingletonsMovieWatchScreenKt {
    /**
     * Each key equals the one passed to traceEventStart in the matching body, so change both
     * together. false creates the instance untracked, since the bodies capture nothing.
     */
    internal val lambda_1: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(160052970, false, ComposableSingletonsMovieWatchScreenKt1) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_2: Function2<Composer, Int, Unit> =
        composableLambdaInstance(269569969, false, ComposableSingletonsMovieWatchScreenKt2) as Function2<Composer, Int, Unit>

    internal val lambda_3: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1730704767, false, ComposableSingletonsMovieWatchScreenKt3) as Function2<Composer, Int, Unit>

    /**
     * Like lambda_1, this takes a RowScope receiver, hence the Function3 cast. The Function2
     * entries take none.
     */
    internal val lambda_4: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(1783139629, false, ComposableSingletonsMovieWatchScreenKt4) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_5: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(696983958, false, ComposableSingletonsMovieWatchScreenKt5) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_6: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(587493736, false, ComposableSingletonsMovieWatchScreenKt6) as Function3<RowScope, Composer, Int, Unit>

    internal val lambda_7: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-238836766, false, ComposableSingletonsMovieWatchScreenKt7) as Function2<Composer, Int, Unit>

    internal val lambda_8: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1990671088, false, ComposableSingletonsMovieWatchScreenKt8) as Function2<Composer, Int, Unit>

    internal val lambda_9: Function2<Composer, Int, Unit> =
        composableLambdaInstance(961806860, false, ComposableSingletonsMovieWatchScreenKt9) as Function2<Composer, Int, Unit>
}
