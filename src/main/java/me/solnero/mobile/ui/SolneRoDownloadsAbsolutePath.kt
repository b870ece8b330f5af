/*
 * Maps a file to its absolute path string, usable as a key.
 */
package me.solnero.mobile.ui

import java.io.File

private object SolneRoDownloadsAbsolutePath : (File) -> String {
    override fun invoke(file: File): String = file.absolutePath
}
