/*
 * Each call returns a new mutable string state whose initial value is empty.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedTopicSlugInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("")
}
