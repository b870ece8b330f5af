/*
 * Hands out HLS data sources, wrapping only the sources for media segments and initialization
 * segments in PngSegmentDataSource. Every other data type, such as playlists, gets the upstream
 * source unchanged.
 */
package me.solnero.mobile.ui

import androidx.media3.common.C
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.DataSource
import androidx.media3.exoplayer.hls.HlsDataSourceFactory

@UnstableApi
class PngSegmentHlsDataSourceFactory(
    private val upstream: DataSource.Factory
) : HlsDataSourceFactory {
    override fun createDataSource(dataType: Int): DataSource {
        val source = upstream.createDataSource()
        return if (
            dataType == C.DATA_TYPE_MEDIA ||
            dataType == C.DATA_TYPE_MEDIA_INITIALIZATION
        ) {
            PngSegmentDataSource(source)
        } else {
            source
        }
    }
}
