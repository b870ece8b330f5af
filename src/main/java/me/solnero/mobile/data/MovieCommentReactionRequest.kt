/*
 * Wraps the reaction string that the repository passes to the reaction API call.
 */
package me.solnero.mobile.data

data class MovieCommentReactionRequest(val reaction: String)
