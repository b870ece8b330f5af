/*
 * Normalizes a media URL against the current domain configuration, so callers recompose whenever
 * that configuration changes.
 */
package me.solnero.mobile.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import me.solnero.mobile.data.DomainConfigRepository
import me.solnero.mobile.data.normalizeMediaUrl

@Composable
fun runtimeMediaUrl(url: String?): String? {
    // Collected only while the lifecycle is at least started.
    val domains by DomainConfigRepository.state.collectAsStateWithLifecycle()
    return normalizeMediaUrl(url, domains)
}
