/*
 * Broadcasts access tokens found to be invalid: invalidate emits them, and collectors of
 * invalidatedTokens receive them.
 */
package me.solnero.mobile.data

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

object AuthSessionEvents {
    /**
     * With replay 1 and DROP_OLDEST, tryEmit never fails, and late collectors still get the latest
     * token.
     */
    private val invalidated = MutableSharedFlow<String>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    val invalidatedTokens: SharedFlow<String> = invalidated.asSharedFlow()

    fun invalidate(token: String) {
        invalidated.tryEmit(token)
    }
}
