/*
 * Renders a movie's comment section in Jetpack Compose: a header with a total count, the name the
 * user will post under, an optional reply banner, a composer, an error line, and either loading
 * skeletons, an empty message or a threaded list. MovieCommentsSection owns the draft (text,
 * spoiler flag, reply target) in saveable state keyed by the movie slug. It reads loading,
 * submitting, error, items and reactingIds from the view model's state flow and asks the view
 * model to load whenever the slug changes. The child composables hold no draft state and report
 * taps back through callbacks. The section calls viewModel.submit or viewModel.react only when
 * there is a user and a non-blank access token, and otherwise calls onLogin. Replies render by
 * CommentArticle calling itself with a growing depth, and relativeCommentTime turns ISO instants
 * into short relative labels.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Reply
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material.icons.filled.QuestionMark
import androidx.compose.material.icons.filled.ThumbDown
import androidx.compose.material.icons.filled.ThumbUp
import androidx.compose.material.icons.outlined.ChatBubbleOutline
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import me.solnero.mobile.MovieCommentsViewModel
import me.solnero.mobile.data.AuthUser
import me.solnero.mobile.data.MovieComment
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.textMuted
import me.solnero.mobile.ui.theme.textSoft

private val CommentPanel = Color(0xFF191B22)
/**
 * Background of the composer's text field, drawn inside its rounded clip.
 */
private val CommentInput = Color(0xFF20222B)

/**
 * The default view model key embeds the slug, so each movie gets its own MovieCommentsViewModel in
 * the surrounding ViewModelStoreOwner instead of one shared list.
 */
@Composable
fun MovieCommentsSection(
    movieSlug: String,
    authUser: AuthUser?,
    accessToken: String?,
    episodeName: String? = null,
    episodePath: String? = null,
    onLogin: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: MovieCommentsViewModel = viewModel(key = "comments-$movieSlug"),
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so a
    // backgrounded screen does not recompose on updates.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Keyed by movieSlug, so switching movies starts a fresh draft, while the same movie keeps its
    // draft across configuration changes and saved-state restoration.
    var text by rememberSaveable(movieSlug) { mutableStateOf("") }
    var spoiler by rememberSaveable(movieSlug) { mutableStateOf(false) }
    // replyTarget holds the parent comment id sent to submit, and replyName only feeds the banner
    // text; every path that clears one also clears the other.
    var replyTarget by rememberSaveable(movieSlug) { mutableStateOf<String?>(null) }
    var replyName by rememberSaveable(movieSlug) { mutableStateOf<String?>(null) }
    // Blank or whitespace-only names fall through to the next source, e.g. displayName "  " with
    // username "an" yields "an"; with no user at all the literal guest label is used.
    val userName = authUser?.displayName?.trim()?.takeIf { it.isNotBlank() }
        ?: authUser?.username?.trim()?.takeIf { it.isNotBlank() }
        ?: "Khách"

    // Runs on first composition and again only when movieSlug changes, not on ordinary
    // recompositions.
    LaunchedEffect(movieSlug) {
        viewModel.load(movieSlug)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 22.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                imageVector = Icons.Outlined.ChatBubbleOutline,
                contentDescription = null,
                tint = primary,
                modifier = Modifier.size(21.dp),
            )
            Text(
                text = "Bình luận",
                color = Color.White,
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 8.dp),
            )
            // The count is top-level comments plus their direct replies, one level deep: two
            // comments with 3 and 0 replies show 5. The label is hidden rather than showing 0 when
            // the list is empty.
            if (state.items.isNotEmpty()) {
                Text(
                    text = state.items.sumOf { 1 + it.replies.size }.toString(),
                    color = textMuted,
                    fontSize = 12.sp,
                    modifier = Modifier.padding(start = 7.dp),
                )
            }
        }

        Row(
            modifier = Modifier.padding(start = 2.dp, top = 18.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Signed out, the avatar falls back to the guest label's first letter because
            // authUser?.avatar is null.
            CommentAvatar(url = authUser?.avatar, name = userName, size = 40)
            Column(modifier = Modifier.padding(start = 10.dp)) {
                Text("Bình luận với tên", color = textMuted, fontSize = 10.sp)
                Text(userName, color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            }
        }

        // The banner exists only while a reply target is set; the close icon clears both target
        // and name, which turns the next send back into a top-level comment.
        replyTarget?.let {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(Color.White.copy(alpha = 0.045f), RoundedCornerShape(7.dp))
                    .padding(horizontal = 11.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = "Đang trả lời ${replyName ?: ""}",
                    color = textSoft,
                    fontSize = 11.sp,
                    modifier = Modifier.weight(1f),
                )
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = "Hủy trả lời",
                    tint = textMuted,
                    modifier = Modifier
                        .size(18.dp)
                        .clickable {
                            replyTarget = null
                            replyName = null
                        },
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
        }

        // The field is disabled with no user and during a submit. onValueChange drops any edit
        // that would exceed 1000 characters, so pasting 1001 characters leaves the text unchanged
        // instead of cutting it.
        CommentComposer(
            value = text,
            spoiler = spoiler,
            enabled = authUser != null && !state.submitting,
            submitting = state.submitting,
            onLogin = onLogin,
            onValueChange = { if (it.length <= 1000) text = it },
            onSpoilerChange = { spoiler = it },
            onSend = {
                val currentUser = authUser
                if (currentUser != null && !accessToken.isNullOrBlank()) {
                    // replyTarget is passed as-is, null for a top-level comment. The trailing
                    // lambda, handed to submit to call, empties the draft, resets the spoiler flag
                    // and leaves reply mode.
                    viewModel.submit(
                        accessToken,
                        text,
                        spoiler,
                        episodeName,
                        episodePath,
                        replyTarget,
                    ) {
                        text = ""
                        spoiler = false
                        replyTarget = null
                        replyName = null
                    }
                } else {
                    // Reached also when a user exists but the access token is null or blank.
                    onLogin()
                }
            },
        )

        // The error line sits under the composer and shows regardless of whether the list is
        // loading.
        state.errorMessage?.let {
            Text(
                text = it,
                color = Color(0xFFFCA5A5),
                fontSize = 11.sp,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 9.dp),
            )
        }

        // Loading takes precedence: while it is set, skeletons replace the list even if items are
        // already present.
        if (state.loading) {
            CommentSkeletons()
        } else if (state.items.isEmpty()) {
            Text(
                text = "Chưa có bình luận nào. Hãy là người mở màn.",
                color = textMuted,
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 26.dp),
            )
        } else {
            Column(
                verticalArrangement = Arrangement.Top,
                modifier = Modifier.padding(top = 18.dp),
            ) {
                // reacting is computed from the top-level comment's id only, and the same flag is
                // passed down to all its replies.
                state.items.forEach { comment ->
                    CommentArticle(
                        comment = comment,
                        user = authUser,
                        accessToken = accessToken,
                        reacting = comment.id in state.reactingIds,
                        onLogin = onLogin,
                        onReply = { target ->
                            replyTarget = target.id
                            replyName = commentName(target)
                        },
                        onReact = { target, reaction ->
                            val currentUser = authUser
                            if (currentUser != null && !accessToken.isNullOrBlank()) {
                                // The reaction is the literal "like" or "dislike" chosen by the
                                // button that was tapped.
                                viewModel.react(accessToken, target.id, reaction)
                            } else {
                                onLogin()
                            }
                        },
                    )
                }
            }
        }
    }
}

/**
 * Stateless: the caller owns the text and flags and decides through the callbacks what each change
 * does.
 */
@Composable
private fun CommentComposer(
    value: String,
    spoiler: Boolean,
    enabled: Boolean,
    submitting: Boolean,
    onLogin: () -> Unit,
    onValueChange: (String) -> Unit,
    onSpoilerChange: (Boolean) -> Unit,
    onSend: () -> Unit,
) {
    Surface(
        shape = RoundedCornerShape(9.dp),
        color = Color.White.copy(alpha = 0.035f),
        modifier = Modifier.fillMaxWidth(),
    ) {
        Column(modifier = Modifier.padding(10.dp)) {
            // The click handler is active only while the field is disabled for want of a user.
            // Taps then go to onLogin instead of focusing the field.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                enabled = enabled,
                textStyle = TextStyle(
                    color = Color.White,
                    fontSize = 13.sp,
                    lineHeight = 19.sp,
                ),
                cursorBrush = SolidColor(primary),
                modifier = Modifier
                    .fillMaxWidth()
                    .height(104.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(CommentInput)
                    .clickable(enabled = !enabled && !submitting, onClick = onLogin)
                    .padding(horizontal = 14.dp, vertical = 12.dp),
                decorationBox = { inner ->
                    if (value.isBlank()) {
                        // The placeholder appears for blank or whitespace-only text and is drawn
                        // before inner() so the caret sits above it. Its wording follows enabled,
                        // which is false while submitting too, not just when signed out.
                        Text(
                            text = if (enabled) "Nhập bình luận của bạn..." else "Đăng nhập để bình luận...",
                            color = textMuted,
                            fontSize = 13.sp,
                            lineHeight = 19.sp,
                        )
                    }
                    inner()
                },
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 2.dp, top = 8.dp),
            ) {
                // Shares the field's enabled flag, so the spoiler choice is locked during a submit
                // and while signed out.
                Switch(
                    checked = spoiler,
                    onCheckedChange = onSpoilerChange,
                    enabled = enabled,
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = primary,
                        checkedTrackColor = primary.copy(alpha = 0.25f),
                        uncheckedThumbColor = textMuted,
                        uncheckedTrackColor = Color.White.copy(alpha = 0.08f),
                    ),
                    modifier = Modifier.height(26.dp),
                )
                Text(
                    text = "Tiết lộ",
                    color = textSoft,
                    fontSize = 11.sp,
                    modifier = Modifier.padding(start = 7.dp),
                )
                Spacer(modifier = Modifier.weight(1f))
                // Trimmed emptiness blocks sending, e.g. "   " cannot be sent. A send already in
                // flight also blocks it, which prevents double posts from repeated taps.
                val canSend = value.trim().isNotEmpty() && !submitting
                Surface(
                    onClick = onSend,
                    enabled = canSend,
                    shape = RoundedCornerShape(7.dp),
                    color = Color.Transparent,
                ) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier
                            .background(primary.copy(alpha = if (!submitting) 0.96f else 0.24f), RoundedCornerShape(7.dp))
                            .padding(horizontal = 14.dp, vertical = 7.dp),
                    ) {
                        // The spinner takes the icon's slot, so the button keeps the same width
                        // while a submit is pending.
                        if (submitting) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(13.dp),
                                color = Color.Black,
                                strokeWidth = 2.dp,
                            )
                        } else {
                            Icon(
                                imageVector = Icons.AutoMirrored.Filled.Send,
                                contentDescription = null,
                                tint = Color.Black,
                                modifier = Modifier.size(13.dp),
                            )
                        }
                        Text("Gửi", color = Color.Black, fontSize = 11.sp, fontWeight = FontWeight.Bold, modifier = Modifier.padding(start = 5.dp))
                    }
                }
            }
        }
    }
}

/**
 * Draws one comment and then, recursively, its replies. Each reply's Column sits inside its
 * parent's padded Column, so the 34dp indent accumulates: depth 2 starts 68dp in.
 */
@Composable
private fun CommentArticle(
    comment: MovieComment,
    user: AuthUser?,
    accessToken: String?,
    reacting: Boolean,
    onLogin: () -> Unit,
    onReply: (MovieComment) -> Unit,
    onReact: (MovieComment, String) -> Unit,
    depth: Int = 0,
) {
    // Keyed by comment id, so a revealed spoiler stays open across recomposition and saved-state
    // restoration; there is no control to hide it again.
    var revealed by rememberSaveable(comment.id) { mutableStateOf(false) }
    val name = commentName(comment)
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = if (depth > 0) 34.dp else 0.dp)
            .padding(vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.Top) {
            CommentAvatar(
                url = comment.user.avatar,
                name = name,
                size = if (depth > 0) 31 else 37,
            )
            Column(modifier = Modifier
                .weight(1f)
                .padding(start = 10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = name,
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    if (comment.isPinned) {
                        Icon(
                            imageVector = Icons.Filled.PushPin,
                            contentDescription = "Đã ghim",
                            tint = primary,
                            modifier = Modifier
                                .padding(start = 5.dp)
                                .size(13.dp),
                        )
                    }
                    // An unparsable timestamp yields an empty label, but its 7dp start padding is
                    // still applied.
                    Text(relativeCommentTime(comment.createdAt), color = textMuted, fontSize = 9.sp, modifier = Modifier.padding(start = 7.dp))
                }

                // The episode tag is shown only when the comment carries a non-blank episode name.
                comment.episodeName?.takeIf { it.isNotBlank() }?.let { episode ->
                    Text(
                        text = episode,
                        color = primary,
                        fontSize = 9.sp,
                        fontWeight = FontWeight.SemiBold,
                        modifier = Modifier
                            .padding(top = 5.dp)
                            .background(primary.copy(alpha = 0.14f), RoundedCornerShape(4.dp))
                            .padding(horizontal = 6.dp, vertical = 3.dp),
                    )
                }

                // While the spoiler is hidden, the gate replaces both body and GIF. The reaction
                // and reply row below stays usable.
                if (comment.isSpoiler && !revealed) {
                    Surface(
                        onClick = { revealed = true },
                        shape = RoundedCornerShape(7.dp),
                        color = Color(0xFFF59E0B).copy(alpha = 0.10f),
                        border = BorderStroke(1.dp, Color(0xFFF59E0B).copy(alpha = 0.22f)),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 9.dp),
                    ) {
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp),
                        ) {
                            Icon(
                                imageVector = Icons.Filled.QuestionMark,
                                contentDescription = null,
                                tint = Color(0xFFF59E0B),
                                modifier = Modifier.size(15.dp),
                            )
                            Text(
                                text = "Bình luận này có thể chứa spoiler. Nhấn để xem.",
                                color = Color(0xFFF59E0B),
                                fontSize = 11.sp,
                                modifier = Modifier.padding(start = 9.dp),
                            )
                        }
                    }
                } else {
                    // A blank body is skipped, which lets a comment consist of a GIF alone.
                    if (comment.body.isNotBlank()) {
                        Text(
                            text = comment.body,
                            color = textSoft,
                            fontSize = 12.sp,
                            lineHeight = 18.sp,
                            modifier = Modifier.padding(top = 8.dp),
                        )
                    }
                    // The GIF is shown at a fixed 170x120dp and cropped to fill it; gifAlt becomes
                    // its accessibility description.
                    comment.gifUrl?.takeIf { it.isNotBlank() }?.let { gifUrl ->
                        AsyncImage(
                            model = gifUrl,
                            contentDescription = comment.gifAlt,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier
                                .padding(top = 8.dp)
                                .width(170.dp)
                                .height(120.dp)
                                .clip(RoundedCornerShape(8.dp)),
                        )
                    }
                }

                Row(
                    horizontalArrangement = Arrangement.spacedBy(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(top = 9.dp),
                ) {
                    // active compares myReaction with the same literals that onClick sends, so the
                    // highlighted button matches what the user last chose.
                    CommentReactionButton(
                        count = comment.reactions.like,
                        active = comment.reactions.myReaction == "like",
                        enabled = !reacting,
                        onClick = { onReact(comment, "like") },
                        icon = { tint ->
                            Icon(
                                imageVector = Icons.Filled.ThumbUp,
                                contentDescription = null,
                                tint = tint,
                                modifier = Modifier.size(15.dp),
                            )
                        },
                    )
                    CommentReactionButton(
                        count = comment.reactions.dislike,
                        active = comment.reactions.myReaction == "dislike",
                        enabled = !reacting,
                        onClick = { onReact(comment, "dislike") },
                        icon = { tint ->
                            Icon(
                                imageVector = Icons.Filled.ThumbDown,
                                contentDescription = null,
                                tint = tint,
                                modifier = Modifier.size(15.dp),
                            )
                        },
                    )
                    // Any comment, nested replies included, can become the reply target. Replying
                    // needs both a user and a non-blank token, otherwise the tap goes to onLogin.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        modifier = Modifier.clickable {
                            if (user != null && !accessToken.isNullOrBlank()) onReply(comment) else onLogin()
                        },
                    ) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.Reply,
                            contentDescription = null,
                            tint = textMuted,
                            modifier = Modifier.size(15.dp),
                        )
                        Text("Trả lời", color = textMuted, fontSize = 10.sp, modifier = Modifier.padding(start = 4.dp))
                    }
                }
            }
        }

        // Each reply receives its parent's reacting flag and the same callbacks, so actions on a
        // reply reach the section exactly like top-level ones.
        comment.replies.forEach { reply ->
            CommentArticle(
                comment = reply,
                user = user,
                accessToken = accessToken,
                reacting = reacting,
                onLogin = onLogin,
                onReply = onReply,
                onReact = onReact,
                depth = depth + 1,
            )
        }
    }
}

/**
 * The icon slot receives the computed tint, so the icon and the count always share one colour.
 */
@Composable
private fun CommentReactionButton(
    count: Int,
    active: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    icon: @Composable (Color) -> Unit,
) {
    // The primary colour marks the reaction the current user has applied; every other state uses
    // the muted colour.
    val tint = if (active) primary else textMuted
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier.clickable(enabled = enabled, onClick = onClick),
    ) {
        icon(tint)
        Text(count.toString(), color = tint, fontSize = 10.sp, modifier = Modifier.padding(start = 4.dp))
    }
}

@Composable
private fun CommentAvatar(url: String?, name: String, size: Int) {
    Box(
        modifier = Modifier
            .size(size.dp)
            .clip(CircleShape)
            .background(Color(0xFF343743)),
        contentAlignment = Alignment.Center,
    ) {
        // Any non-blank URL is handed to Coil. Otherwise the first letter of the name is drawn
        // instead.
        if (!url.isNullOrBlank()) {
            AsyncImage(
                model = url,
                contentDescription = name,
                contentScale = ContentScale.Crop,
                modifier = Modifier.matchParentSize(),
            )
        } else {
            // The initial is upper-cased with Locale.ROOT so the result does not depend on device
            // language, and an empty name shows "?". The text scales with the circle: size 40
            // gives 15.2sp, size 37 gives about 14.1sp.
            Text(
                text = name.firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "?",
                color = Color.White,
                fontSize = (size * 0.38f).sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

@Composable
private fun CommentSkeletons() {
    // One brush is shared by every block, so all placeholders animate together.
    val brush = rememberSkeletonBrush()
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.padding(top = 18.dp),
    ) {
        // Three placeholder rows mimic a top-level comment: a 37dp circle, a name bar and a body
        // block.
        repeat(3) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top) {
                SkeletonBlock(brush = brush, modifier = Modifier.size(37.dp), shape = CircleShape)
                Column(modifier = Modifier
                    .weight(1f)
                    .padding(start = 10.dp)) {
                    SkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .width(116.dp)
                            .height(11.dp),
                        shape = RoundedCornerShape(4.dp),
                    )
                    SkeletonBlock(
                        brush = brush,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 9.dp)
                            .height(42.dp),
                        shape = RoundedCornerShape(6.dp),
                    )
                }
            }
        }
    }
}

/**
 * Same fallback order as the section's own user name. Here username is trimmed without a null
 * check, then the guest label is used if both names are blank.
 */
private fun commentName(comment: MovieComment): String =
    comment.user.displayName?.trim()?.takeIf { it.isNotBlank() }
        ?: comment.user.username.trim().takeIf { it.isNotBlank() }
        ?: "Khách"

// Minutes, hours and days for the last week, a plain date after that; empty when unparsable.
private fun relativeCommentTime(value: String): String {
    // Instant.parse accepts only ISO-8601 instants ending in Z or an offset. Anything else makes
    // runCatching return null and the label empty.
    val instant = runCatching { Instant.parse(value) }.getOrNull() ?: return ""
    // A timestamp in the future, for example from clock skew, is clamped to 0 minutes and so reads
    // as just posted.
    val minutes = ChronoUnit.MINUTES.between(instant, Instant.now()).coerceAtLeast(0L)
    return when {
        minutes < 1L -> "Vừa xong"
        minutes < 60L -> "$minutes phút trước"
        // Integer division floors the value: 150 minutes shows 2 hours, and 1439 minutes still
        // shows 23.
        minutes < 1440L -> "${minutes / 60} giờ trước"
        // 1440 minutes shows 1 day and 10079 shows 6 days. From 10080 minutes, seven days, the
        // label becomes a dd/MM/yyyy date in the device's time zone.
        minutes < 10080L -> "${minutes / 1440} ngày trước"
        else -> DateTimeFormatter.ofPattern("dd/MM/yyyy").withZone(ZoneId.systemDefault()).format(instant)
    }
}
