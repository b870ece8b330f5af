/*
 * Creates a new Compose Boolean state that starts at false each time it is invoked.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object LoginOpenInitializer : () -> MutableState<Boolean> {
    override operator fun invoke(): MutableState<Boolean> = mutableStateOf(false)
}
