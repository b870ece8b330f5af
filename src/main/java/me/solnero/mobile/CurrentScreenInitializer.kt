/*
 * Creates a new Compose String state that starts at "home" on each invocation.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object CurrentScreenInitializer : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("home")
}
