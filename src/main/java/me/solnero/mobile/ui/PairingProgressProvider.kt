/*
 * Wraps a fixed progress value in a lambda that returns it on each call.
 */
package me.solnero.mobile.ui

private fun pairingProgressProvider(progress: Float): () -> Float = { progress }
