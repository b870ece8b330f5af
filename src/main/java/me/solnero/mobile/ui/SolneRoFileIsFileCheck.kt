/*
 * Keeps only entries that are regular files, excluding directories.
 */
package me.solnero.mobile.ui

import java.io.File

private object SolneRoFileIsFileCheck : (File) -> Boolean {
    override fun invoke(file: File): Boolean = file.isFile
}
