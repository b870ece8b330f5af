/*
 * Creates a new Compose String state that starts at "home", the same start value as
 * CurrentScreenInitializer.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

object DetailReturnScreenInitializer : () -> MutableState<String> {
    override operator fun invoke(): MutableState<String> = mutableStateOf("home")
}
