/*
 * Paging counts whose defaults give zero items on page one of one.
 */
package me.solnero.mobile.data

data class MoviePagination(
    val totalItems: Int = 0,
    val totalItemsPerPage: Int = 0,
    val currentPage: Int = 1,
    val totalPages: Int = 1,
)
