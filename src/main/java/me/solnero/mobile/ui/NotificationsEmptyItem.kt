package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Inbox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import kotlin.jvm.internal.Lambda

/**
 * Fixed empty-state item with two constant strings and the outlined Inbox icon, shared as emptyItem
 * under key 1538705473.
 */
internal object NotificationsEmptyItem : Lambda<Unit>(3),
    Function3<LazyItemScope, Composer, Int, Unit> {
    override fun invoke(
        scope: LazyItemScope,
        composer: Composer,
        changed: Int
    ) {
        // Skip when the inputs are unchanged and the composer allows it.
        if ((changed and 0x51) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(
                    1538705473,
                    changed,
                    -1,
                    "me.solnero.mobile.ui.ComposableSingletons\$NotificationsScreenKt.lambda-2.<anonymous> (NotificationsScreen.kt:164)"
                )
            }
            // Nothing here reads scope, so the item looks the same wherever the list places it.
            // A composable call needs a composable context: it runs in a composable lambda given this composer.
            (@Composable {
            AccountEmptyState(
                "Bạn không có thông báo nào",
                "Thông báo mới sẽ xuất hiện tại đây.",
                Icons.Outlined.Inbox
            )
            } as (Composer, Int) -> Unit)(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
