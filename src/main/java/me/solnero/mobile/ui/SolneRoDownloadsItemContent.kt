/*
 * Renders the list row at a given index as a downloaded-file row.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState

import java.io.File

private class SolneRoDownloadsItemContent(
    private val items: List<Any?>,
    private val refreshKey: MutableIntState,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // Every item must be a File; anything else throws ClassCastException here.
        val file = items[index] as File
        // Each row gets its own delete action bound to that file and the shared refresh counter.
        DownloadedFileRow(file, SolneRoDownloadedFileDeleteAction(file, refreshKey))
    }
}
