/*
 * Accepts mp4, mkv, webm and m3u8 files, ignoring case, so "Clip.MP4" passes.
 */
package me.solnero.mobile.ui

import java.io.File

private object SolneRoVideoExtensionCheck : (File) -> Boolean {
    override fun invoke(file: File): Boolean =
        file.extension.lowercase() in setOf("mp4", "mkv", "webm", "m3u8")
}
