/*
 * A shared Boolean callback that does nothing with its argument.
 */
package me.solnero.mobile.ui

internal object SolneRoWatchScreenNoopBooleanCallback : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
    }
}
