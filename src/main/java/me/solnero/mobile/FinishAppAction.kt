/*
 * Closes this activity and the activities below it that share its task affinity.
 */
package me.solnero.mobile

internal class FinishAppAction(private val activity: MainActivity) : () -> Unit {
    override fun invoke() = activity.finishAffinity()
}
