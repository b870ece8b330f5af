/*
 * Holds one movie's comment thread as a single state flow and runs three repository actions:
 * loading the list, posting a comment or reply, and reacting to a comment. Load replaces the whole
 * state, while submit and react copy it, and the tree helpers below rebuild the nested reply lists
 * instead of changing them in place. The state's movieSlug links results to the movie on screen.
 * Load sets that slug, and submit and react read it, so neither does anything until a load has
 * run.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.solnero.mobile.data.CommentReactions
import me.solnero.mobile.data.MovieComment
import me.solnero.mobile.data.MovieCommentsRepository
import me.solnero.mobile.data.authMessage

class MovieCommentsViewModel(
    private val repository: MovieCommentsRepository = MovieCommentsRepository(),
) : ViewModel() {
    /**
     * Only this class writes _state; observers get the read-only state below.
     */
    private val _state = MutableStateFlow(MovieCommentsUiState())
    val state: StateFlow<MovieCommentsUiState> = _state.asStateFlow()
    /**
     * Only the load job is kept, so a newer load can cancel one still running; submit and react
     * jobs are not tracked.
     */
    private var loadJob: Job? = null

    fun load(movieSlug: String, force: Boolean = false) {
        // Skips a repeat call for a slug that is still loading or already has items. After a
        // failure, items are empty and loading is false, so calling again retries; force skips the
        // check.
        if (!force && _state.value.movieSlug == movieSlug && (_state.value.loading || _state.value.items.isNotEmpty())) return
        loadJob?.cancel()
        // Replacing the state whole drops the previous movie's items, error and reacting ids in
        // one step.
        _state.value = MovieCommentsUiState(movieSlug = movieSlug, loading = true)
        loadJob = viewModelScope.launch {
            // runCatching also catches coroutine cancellation, which is why onFailure checks for
            // it.
            runCatching { repository.getComments(movieSlug) }
                .onSuccess { items -> _state.value = MovieCommentsUiState(movieSlug = movieSlug, items = items.sortComments()) }
                .onFailure { error ->
                    // Rethrown so that a load cancelled by a newer slug never writes its state.
                    if (error is CancellationException) throw error
                    _state.value = MovieCommentsUiState(
                        movieSlug = movieSlug,
                        errorMessage = error.authMessage("Không thể tải bình luận."),
                    )
                }
        }
    }

    fun submit(
        accessToken: String,
        body: String,
        isSpoiler: Boolean,
        episodeName: String?,
        episodePath: String?,
        parentId: String?,
        onSuccess: () -> Unit,
    ) {
        // The slug is read once here; the result is merged into the current state only while it is
        // still this slug's.
        val slug = _state.value.movieSlug
        val trimmed = body.trim()
        // A blank slug means nothing has been loaded, and the submitting flag blocks a second post
        // until the first one ends.
        if (slug.isBlank() || trimmed.isBlank() || _state.value.submitting) return
        _state.update { it.copy(submitting = true, errorMessage = null) }
        viewModelScope.launch {
            runCatching {
                repository.createComment(slug, accessToken, trimmed, isSpoiler, episodeName, episodePath, parentId)
            }.onSuccess { comment ->
                _state.update { state ->
                    if (state.movieSlug != slug) return@update state
                    // A top-level comment is re-sorted into place, so a new unpinned comment lands
                    // after the pinned ones and before older unpinned ones. A reply is appended
                    // under its parent without re-sorting.
                    state.copy(
                        submitting = false,
                        items = if (parentId == null) {
                            (listOf(comment) + state.items).sortComments()
                        } else {
                            state.items.addReply(parentId, comment)
                        },
                    )
                }
                // Runs only after the update above, so a comment for the slug still shown is in
                // state.
                onSuccess()
            }.onFailure { error ->
                _state.update { if (it.movieSlug != slug) it else it.copy(submitting = false, errorMessage = error.authMessage("Không thể gửi bình luận.")) }
            }
        }
    }

    fun react(accessToken: String, commentId: String, reaction: String) {
        val context = _state.value
        // Only "like" and "dislike" pass. A comment already in reactingIds is skipped, so each
        // comment has at most one request in flight.
        if (context.movieSlug.isBlank() || commentId in context.reactingIds || reaction !in setOf("like", "dislike")) return
        _state.update { it.copy(reactingIds = it.reactingIds + commentId, errorMessage = null) }
        viewModelScope.launch {
            // The slug comes from the state captured when react was called.
            runCatching { repository.react(context.movieSlug, accessToken, commentId, reaction) }
                .onSuccess { reactions ->
                    _state.update {
                        // The reactions returned by the server replace the comment's reactions
                        // whole; nothing is counted locally.
                        it.copy(
                            reactingIds = it.reactingIds - commentId,
                            items = it.items.updateReaction(commentId, reactions),
                        )
                    }
                }
                .onFailure { error ->
                    _state.update {
                        it.copy(
                            reactingIds = it.reactingIds - commentId,
                            errorMessage = error.authMessage("Không thể cập nhật tương tác."),
                        )
                    }
                }
        }
    }
}

// Pinned comments first, then newest first.
internal fun List<MovieComment>.sortComments(): List<MovieComment> =
    sortedWith(compareByDescending<MovieComment> { it.isPinned }.thenByDescending { it.createdAt })

// Appends the reply to the matching comment at any depth of the reply tree.
internal fun List<MovieComment>.addReply(parentId: String, reply: MovieComment): List<MovieComment> =
    map { comment ->
        if (comment.id == parentId) {
            // The reply is added at the end of the parent's replies, and the parent's own replies
            // are not searched further.
            comment.copy(replies = comment.replies + reply)
        } else {
            // Comments that don't match are copied and their subtrees walked. If no comment has
            // parentId, the content stays the same.
            comment.copy(replies = comment.replies.addReply(parentId, reply))
        }
    }

/**
 * Works like addReply: it replaces the reactions of the comment with commentId at any depth and
 * searches the replies of each comment that doesn't match.
 */
internal fun List<MovieComment>.updateReaction(commentId: String, reactions: CommentReactions): List<MovieComment> =
    map { comment ->
        if (comment.id == commentId) {
            comment.copy(reactions = reactions)
        } else {
            comment.copy(replies = comment.replies.updateReaction(commentId, reactions))
        }
    }
