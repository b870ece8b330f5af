/*
 * Shows a movie search screen in Compose. Each change to the typed query, or to the local movie
 * list, is sent to SearchViewModel.search. The screen reads its SearchUiState from the view
 * model's state flow. From that state the body picks one view: a prompt, a loading skeleton, a
 * retry card, a no-results message, or a lazy result list. The list ends with a pagination footer,
 * and when that footer is composed while more pages can be loaded, it calls loadMore by itself.
 * Tapping a result row passes that Movie to onOpenMovie.
 */
package me.solnero.mobile.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import me.solnero.mobile.SearchUiState
import me.solnero.mobile.SearchViewModel
import me.solnero.mobile.data.Movie
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.primary

private val SearchBackground = background
/**
 * SearchMuted is internal so other screens in the module can share it. SearchChip is the fill for
 * meta chips, the retry card and the footer's error state.
 */
internal val SearchMuted = Color(0xFF777687); private val SearchChip = Color(0xFF172344)

/**
 * Holds the query text in this composition and lets the view model do the searching. All result,
 * loading and error state comes from uiState. The layout is offset by the status bar inset at the
 * top, and by the navigation bar inset plus the shared bottom padding at the end of the content.
 */
@Composable
fun SolneRoSearchScreen(
    localMovies: List<Movie>,
    onBack: () -> Unit,
    onOpenMovie: (Movie) -> Unit,
    searchViewModel: SearchViewModel = viewModel(),
) {
    // The system back gesture goes to the same onBack as the arrow button, so both leave the
    // screen the same way.
    BackHandler(onBack = onBack)
    val uiState by searchViewModel.state.collectAsStateWithLifecycle()
    // The query uses plain remember, so it is lost when the screen leaves composition. Reopening
    // the screen starts from an empty field.
    var query by remember { mutableStateOf("") }; val requester = remember { FocusRequester() }; val manager = LocalFocusManager.current; val listState = rememberLazyListState()
    val top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding(); val bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(); val horizontal = 14.dp
    
    // This effect restarts on every keystroke and on every new localMovies list, and each restart
    // cancels the previous run. Every edit is passed through as is, including a blank query.
    LaunchedEffect(query, localMovies) { searchViewModel.search(query, localMovies) }
    // The Unit key runs this once per entry into composition, so the field is focused straight
    // away.
    LaunchedEffect(Unit) { requester.requestFocus() }
    // Jumps to the top only when the query changes or the first result's stableId changes, meaning
    // a new result set. Appending page 2 keeps the same first item, so the scroll position is
    // kept. The isNotEmpty check skips the scroll while there are no rows.
    LaunchedEffect(query, uiState.items.firstOrNull()?.stableId) { if (uiState.items.isNotEmpty()) listState.scrollToItem(0) }
    
    Column(Modifier.fillMaxSize().background(SearchBackground).padding(top = top)) {
        Row(Modifier.fillMaxWidth().height(62.dp).padding(horizontal = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = Color.White) }
            // The keyboard's Search action only clears focus, because searching already follows
            // each query change. The placeholder is drawn under the inner text field only while
            // the query is blank.
            BasicTextField(query, { query = it }, Modifier.weight(1f).padding(horizontal = horizontal).focusRequester(requester), textStyle = TextStyle(color = Color.White, fontSize = 17.sp), keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search), keyboardActions = KeyboardActions(onSearch = { manager.clearFocus() }), singleLine = true, cursorBrush = SolidColor(primary), decorationBox = { inner -> Box(contentAlignment = Alignment.CenterStart) { if (query.isBlank()) Text("Tìm kiếm phim...", color = SearchMuted, fontSize = 17.sp); inner() } })
            // The 48dp spacer matches the default IconButton size. This keeps the field's width
            // the same whether or not the clear button is shown.
            if (query.isNotBlank()) IconButton(onClick = { query = "" }) { Icon(Icons.Filled.Clear, "Xóa tìm kiếm", tint = Color.White) } else Spacer(Modifier.width(48.dp))
        }
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The order of these branches matters. A blank query always shows the prompt, even if
            // old items are still in the state. The skeleton and the retry card appear only when
            // there are no items. Errors that happen while items exist reach the footer inside the
            // list instead.
            when {
                query.isBlank() -> SearchEmptyPrompt()
                uiState.items.isEmpty() && uiState.loading -> SearchResultsSkeleton(Modifier.padding(start = horizontal, top = 7.dp, end = horizontal, bottom = bottom + bottomNavigationContentPadding), 4)
                uiState.items.isEmpty() && uiState.errorMessage != null -> SearchRetryPrompt(
                    message = uiState.errorMessage.orEmpty(),
                    onRetry = searchViewModel::retry,
                    modifier = Modifier.align(Alignment.Center),
                )
                // Uses the view model's message when it gives one, and otherwise a default
                // no-results text.
                uiState.items.isEmpty() -> Text(uiState.message ?: "Không tìm thấy phim phù hợp", Modifier.align(Alignment.Center), color = SearchMuted, fontSize = 14.sp)
                else -> LazyColumn(Modifier.fillMaxSize(), state = listState, contentPadding = PaddingValues(start = horizontal, top = 7.dp, end = horizontal, bottom = bottom + bottomNavigationContentPadding), verticalArrangement = Arrangement.spacedBy(16.dp)) {
                    items(uiState.items, key = { it.stableId }) { movie -> SearchMovieRow(movie) { onOpenMovie(movie) } }
                    // The footer is added once a search has run, or while more results are
                    // loading, or when there is an error. Its key includes the current page and
                    // the item count. Each new page therefore gives the footer a new identity, and
                    // its effect starts over.
                    if (uiState.hasSearched || uiState.loadingMore || uiState.errorMessage != null) item(key = "search-more-${uiState.pagination.currentPage}-${uiState.items.size}") { SearchPaginationFooter(uiState, searchViewModel::loadMore, searchViewModel::retry) }
                }
            }
            // During a refresh that keeps the old results on screen, a small spinner at the top
            // right marks the reload instead of the skeleton.
            if (uiState.loading && uiState.items.isNotEmpty()) CircularProgressIndicator(Modifier.align(Alignment.TopEnd).padding(top = 5.dp, end = 18.dp).size(18.dp), color = primary, strokeWidth = 2.dp)
        }
    }
}

/**
 * Drives infinite scroll. LazyColumn composes this item only when it nears the viewport, so
 * reaching it with canLoadMore true calls onLoadMore. The effect's keys change with every appended
 * page, so it fires again if the footer is still in view. The box is tappable only while there is
 * an error, and a tap calls onRetry.
 */
@Composable
internal fun SearchPaginationFooter(state: SearchUiState, onLoadMore: () -> Unit, onRetry: () -> Unit) {
    LaunchedEffect(state.pagination.currentPage, state.items.size, state.canLoadMore) { if (state.canLoadMore) onLoadMore() }
    Box(Modifier.fillMaxWidth().height(64.dp).then(if (state.errorMessage != null) Modifier.clip(RoundedCornerShape(12.dp)).background(SearchChip).clickable(onClick = onRetry) else Modifier), contentAlignment = Alignment.Center) {
        when {
            // The spinner comes first, so an error message shows only when no load is running and
            // canLoadMore is false. If no branch matches, the footer is an empty 64dp box.
            state.loadingMore || state.canLoadMore -> CircularProgressIndicator(Modifier.size(22.dp), color = primary, strokeWidth = 2.dp)
            state.errorMessage != null -> Text(state.errorMessage.orEmpty(), Modifier.padding(horizontal = 16.dp), color = primary, fontSize = 12.sp)
            state.reachedEnd -> Text("Đã hiển thị hết kết quả", color = SearchMuted, fontSize = 12.sp)
        }
    }
}

@Composable
private fun SearchRetryPrompt(message: String, onRetry: () -> Unit, modifier: Modifier = Modifier) {
    // The whole rounded card is the retry target, not just the retry label.
    Column(modifier.clip(RoundedCornerShape(14.dp)).background(SearchChip).clickable(onClick = onRetry).padding(horizontal = 22.dp, vertical = 18.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text(message, color = SearchMuted, fontSize = 13.sp)
        Spacer(Modifier.height(7.dp))
        Text("Thử lại", color = primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
internal fun SearchMovieRow(movie: Movie, onClick: () -> Unit) {
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(92.dp, 128.dp).clip(RoundedCornerShape(9.dp))) {
            AsyncImage(model = runtimeMediaUrl(movie.displayPosterUrl), contentDescription = movie.name, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            // The comparison with true covers a nullable songNgu: both null and false hide the
            // badge.
            if (movie.songNgu == true) BilingualBadge(Modifier.align(Alignment.TopStart).padding(4.dp))
        }
        Column(Modifier.weight(1f).padding(start = 12.dp), verticalArrangement = Arrangement.Center) {
            Text(movie.name, color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.Bold, maxLines = 2, overflow = TextOverflow.Ellipsis, lineHeight = 21.sp)
            Spacer(Modifier.height(5.dp))
            Text(movie.displayOriginName.orEmpty(), color = SearchMuted, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Spacer(Modifier.height(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(7.dp)) {
                movie.year?.let { SearchMetaChip(it.toString()) }
                (movie.time ?: movie.displayEpisode)?.takeIf { it.isNotBlank() }?.let { SearchMetaChip(it) }
            }
            // Shows the score only when it is above zero, formatted to one decimal with the
            // default locale, so 8.46 becomes "8.5". The decimal separator follows that locale.
            movie.displayScore?.takeIf { it > 0 }?.let { Spacer(Modifier.height(6.dp)); Row(verticalAlignment = Alignment.CenterVertically) { Icon(Icons.Filled.Star, null, Modifier.size(16.dp), tint = Color(0xFFFFB800)); Spacer(Modifier.width(3.dp)); Text(String.format("%.1f", it), color = Color(0xFFFFB800), fontSize = 12.sp) } }
        }
    }
}

@Composable
private fun SearchMetaChip(text: String) { Text(text, Modifier.clip(RoundedCornerShape(13.dp)).background(SearchChip).padding(horizontal = 9.dp, vertical = 5.dp), color = Color(0xFFB6BAC7), fontSize = 12.sp, maxLines = 1) }

/**
 * This is the placeholder body shown whenever the query is blank.
 */
@Composable
private fun SearchEmptyPrompt() {
    Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Outlined.Search, null, Modifier.size(48.dp), tint = SearchMuted); Spacer(Modifier.height(12.dp))
        Text("Bạn muốn xem phim gì?", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Bold); Spacer(Modifier.height(5.dp))
        Text("Nhập tên Việt hoặc tên gốc để tìm kiếm", color = SearchMuted, fontSize = 13.sp)
    }
}
