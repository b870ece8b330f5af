/*
 * One page of slider sections, with the total, the next offset and a more-pages flag.
 */
package me.solnero.mobile.data

data class SliderData(
    val items: List<MovieSection>? = null,
    val total: Int = 0,
    val nextOffset: Int = 0,
    val hasMore: Boolean = false,
)
