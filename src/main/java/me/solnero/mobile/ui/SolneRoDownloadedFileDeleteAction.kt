/*
 * Deletes one downloaded file, then bumps a shared refresh counter.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.MutableIntState

import java.io.File

internal class SolneRoDownloadedFileDeleteAction(
    private val file: File,
    private val refreshKey: MutableIntState,
) : () -> Unit {
    override fun invoke() {
        // The boolean result is ignored, so the counter below increments even when deletion fails.
        file.delete()
        refreshKey.intValue = refreshKey.intValue + 1
    }
}
