/*
 * Each call returns a new mutable string state starting at "gioi-thieu", a footer route.
 */
package me.solnero.mobile

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object SelectedFooterPageSlugInitializer : () -> MutableState<String> {
    override fun invoke(): MutableState<String> = mutableStateOf("gioi-thieu")
}
