/*
 * Callback that stores the given Boolean into the server-menu open state.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableState

internal class ServerMenuToggle(
  private val serverMenuOpen: MutableState<Boolean>,
) : (Boolean) -> Unit {
  override fun invoke(value: Boolean) {
    serverMenuOpen.value = value
  }
}
