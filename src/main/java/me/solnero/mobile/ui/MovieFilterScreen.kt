/*
 * A Compose screen where the user picks movie filters and browses matching movies in a
 * three-column grid that loads more pages as it scrolls. It collects MovieFilterViewModel's state
 * and passes the filters and option lists into a header. Edits in the header go to updateFilters,
 * while the apply button and the keyboard search key call applyFilters and the clear icon calls
 * clearFilters. Below the header come a title, skeleton cards while loading, an error row with
 * retry, an empty message, the movie cards, and a footer row that asks for the next page.
 * Extension members adapt the UI state's field names for this screen, and the helper composables
 * read the state through a State holder.
 */
package me.solnero.mobile.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.FilterList
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.outlined.Explore
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import me.solnero.mobile.MovieFilterUiState
import me.solnero.mobile.MovieFilterViewModel
import me.solnero.mobile.data.Movie
import me.solnero.mobile.data.MovieFilters
import me.solnero.mobile.ui.theme.background
import me.solnero.mobile.ui.theme.border
import me.solnero.mobile.ui.theme.primary
import me.solnero.mobile.ui.theme.surfaceSoft
import me.solnero.mobile.ui.theme.textMuted

/**
 * The default viewModel() gets the instance owned by the nearest ViewModelStoreOwner, so
 * recomposition keeps the same filters and pages.
 */
@Composable
fun SolneRoMovieFilterScreen(
    onBack: () -> Unit,
    onOpenMovie: (Movie) -> Unit,
    viewModel: MovieFilterViewModel = viewModel(),
) {
    // The system back gesture calls the same onBack as the arrow button in the header.
    BackHandler(onBack = onBack)
    // Collection runs only while the lifecycle is at least STARTED, and each new state recomposes
    // the whole grid.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // The status and navigation bar insets become content padding, so the grid draws behind the
    // bars while its first and last rows stay uncovered; the bottom also adds
    // bottomNavigationContentPadding.
    val top = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize().background(background),
        contentPadding = PaddingValues(
            start = 12.dp,
            top = top,
            end = 12.dp,
            bottom = bottom + bottomNavigationContentPadding,
        ),
        verticalArrangement = Arrangement.spacedBy(22.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Full-line spans make the header, title and message rows take the whole width instead of
        // one of the three cells.
        item(span = { GridItemSpan(maxLineSpan) }) {
            FilterHeader(
                filters = state.filters,
                categoryOptions = state.categoryOptions,
                countryOptions = state.countryOptions,
                loadingOptions = state.loadingOptions,
                onBack = onBack,
                onChange = viewModel::updateFilters,
                onApply = viewModel::applyFilters,
                onClear = viewModel::clearFilters,
            )
        }
        // The count is the number of movies loaded so far, not the server total; messageContent
        // shows pagination.totalItems instead.
        item(span = { GridItemSpan(maxLineSpan) }) {
            Text(
                if (state.loading) "Đang lọc phim..." else "Kết quả (${state.filteredMovies.size})",
                Modifier.fillMaxWidth(),
                color = Color.White,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold,
            )
        }
        // Fifteen skeleton cards fill five rows of three while a filter request runs.
        if (state.loading) items(15) { CatalogMovieCardSkeleton(rememberSkeletonBrush()) }
        // The error row appears only while errorMessage is non-null, and its retry goes through
        // retryFilteredMovies, which chooses between reapplying and loading the next page.
        state.error?.let { message ->
            item(span = { GridItemSpan(maxLineSpan) }) {
                SectionError(message, viewModel::retryFilteredMovies)
            }
        }
        // The empty message is shown whenever loading is done with no items, so after a failed
        // first page it appears together with the error row.
        if (!state.loading && state.filteredMovies.isEmpty()) {
            item(span = { GridItemSpan(maxLineSpan) }) {
                Text(
                    "Không tìm thấy phim phù hợp",
                    Modifier.fillMaxWidth().padding(vertical = 34.dp),
                    color = textMuted,
                    textAlign = TextAlign.Center,
                )
            }
        }
        // Slugs key the cards so scroll position and item state follow the movie across updates;
        // the lazy grid needs these keys to be unique within the list.
        items(state.filteredMovies, key = { it.slug }) { movie ->
            CatalogMovieCard(movie, { onOpenMovie(movie) })
        }
        // The next page loads when this row shows; after a failed page it retries on a tap.
        if (state.loadingMore || state.canLoadMore) item(span = { GridItemSpan(maxLineSpan) }) { filterMoreContent(viewModel, rememberUpdatedState(state)) }
    }
}

/**
 * Builds one table of dropdowns from the current filters. Each entry is a label, the current value
 * and the options, and an empty value means no restriction. A selection only copies the filters
 * and passes them to onChange, so the list does not reload until apply or the keyboard search key
 * calls onApply.
 */
@Composable
private fun FilterHeader(
    filters: MovieFilters,
    categoryOptions: List<FilterOption>,
    countryOptions: List<FilterOption>,
    loadingOptions: Boolean,
    onBack: () -> Unit,
    onChange: (MovieFilters) -> Unit,
    onApply: () -> Unit,
    onClear: () -> Unit,
) {
    val currentYear = 2026
    // Built once for the life of this composable, with "all" first and then every year from
    // currentYear down to 1980 inclusive, newest first.
    val yearOptions = remember {
        listOf(FilterOption("", "Tất cả")) +
            (currentYear downTo 1980).map { year -> FilterOption(year.toString(), year.toString()) }
    }
    // A brush is created only while options load, and it animates the placeholders of the category
    // and country selectors.
    val skeletonBrush = if (loadingOptions) rememberSkeletonBrush() else null
    // The labels double as keys in the selection when below and in the enabled check, so changing
    // a label's text means changing all three places.
    val dropdowns = listOf(
        Triple("Loại phim", filters.movieKind, listOf(
            FilterOption("", "Tất cả"),
            FilterOption("series", "Phim bộ"),
            FilterOption("single", "Phim lẻ"),
            FilterOption("hoathinh", "Hoạt hình"),
        )),
        Triple("Trạng thái", filters.status, listOf(
            FilterOption("", "Tất cả"),
            FilterOption("ongoing", "Đang chiếu"),
            FilterOption("complete", "Hoàn thành"),
        )),
        Triple("Thể loại", filters.category, listOf(FilterOption("", "Tất cả")) + categoryOptions),
        Triple("Quốc gia", filters.country, listOf(FilterOption("", "Tất cả")) + countryOptions),
        Triple("Năm", filters.year, yearOptions),
        Triple("Ngôn ngữ", filters.sortLang, listOf(
            FilterOption("", "Tất cả"),
            FilterOption("vietsub", "Vietsub"),
            FilterOption("thuyet-minh", "Thuyết minh"),
            FilterOption("long-tieng", "Lồng tiếng"),
        )),
        Triple("Chất lượng", filters.format, listOf(
            FilterOption("", "Tất cả"),
            FilterOption("FHD", "FHD"),
            FilterOption("HD", "HD"),
        )),
        Triple("Sắp xếp", "${filters.sortField}:${filters.sortType}", listOf(
            FilterOption("modified.time:desc", "Mới cập nhật"),
            FilterOption("year:desc", "Năm mới nhất"),
            FilterOption("tmdb.vote_average:desc", "Điểm cao"),
            FilterOption("year:asc", "Năm cũ nhất"),
        )),
    )
    Column {
        // The top bar holds back, title and clear; clear resets through the view model rather than
        // editing the local filters.
        Row(Modifier.fillMaxWidth().height(62.dp), verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.Default.ArrowBack, null, tint = Color.White) }
            Icon(Icons.Outlined.Explore, null, tint = primary, modifier = Modifier.size(25.dp))
            Text("Lọc phim", Modifier.padding(start = 10.dp).weight(1f), color = Color.White, fontSize = 21.sp, fontWeight = FontWeight.Bold)
            IconButton(onClear) { Icon(Icons.Default.Clear, null, tint = Color.White) }
        }
        Surface(
            modifier = Modifier.fillMaxWidth(),
            shape = RoundedCornerShape(18.dp),
            color = Color(0xFF1D1E2B),
            border = BorderStroke(1.dp, border),
        ) {
            Column(Modifier.padding(14.dp)) {
                Row(
                    Modifier.fillMaxWidth().height(49.dp).background(surfaceSoft, RoundedCornerShape(12.dp)).padding(horizontal = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Icon(Icons.Outlined.Search, null, tint = textMuted, modifier = Modifier.size(20.dp))
                    // Each keystroke copies the filters with the new keyword without searching,
                    // and the keyboard's search action applies them.
                    BasicTextField(
                        value = filters.keyword,
                        onValueChange = { onChange(filters.copy(keyword = it)) },
                        modifier = Modifier.weight(1f).padding(start = 10.dp),
                        textStyle = TextStyle(color = Color.White, fontSize = 14.sp),
                        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                        keyboardActions = KeyboardActions(onSearch = { onApply() }),
                        singleLine = true,
                        decorationBox = { inner ->
                            if (filters.keyword.isBlank()) Text("Tìm kiếm phim, diễn viên...", color = textMuted, fontSize = 14.sp)
                            inner()
                        },
                    )
                }
                Spacer(Modifier.height(13.dp))
                // Pairs the eight dropdowns into four rows; with an odd count the last selector
                // would fill its row alone because of its weight.
                dropdowns.chunked(2).forEach { rowItems ->
                    Row(Modifier.fillMaxWidth().padding(bottom = 10.dp), horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                        rowItems.forEach { (label, value, options) ->
                            FilterSelector(
                                label = label,
                                value = value,
                                options = options,
                                // Category and country stay disabled while their options are loading
                                enabled = !loadingOptions || (label != "Thể loại" && label != "Quốc gia"),
                                skeletonBrush = skeletonBrush,
                                modifier = Modifier.weight(1f),
                            ) { selected ->
                                when (label) {
                                    "Loại phim" -> onChange(filters.copy(movieKind = selected))
                                    "Trạng thái" -> onChange(filters.copy(status = selected))
                                    "Thể loại" -> onChange(filters.copy(category = selected))
                                    "Quốc gia" -> onChange(filters.copy(country = selected))
                                    "Năm" -> onChange(filters.copy(year = selected))
                                    "Ngôn ngữ" -> onChange(filters.copy(sortLang = selected))
                                    "Chất lượng" -> onChange(filters.copy(format = selected))
                                    "Sắp xếp" -> {
                                        // Splitting at the first colon only keeps dotted fields
                                        // whole, e.g. "tmdb.vote_average:desc" gives field
                                        // "tmdb.vote_average" and type "desc"; a value without a
                                        // colon gets type "desc".
                                        val parts = selected.split(":", limit = 2)
                                        onChange(filters.copy(sortField = parts[0], sortType = parts.getOrElse(1) { "desc" }))
                                    }
                                }
                            }
                        }
                    }
                }
                // Applying sends the filters already stored through onChange; the button itself
                // carries no values.
                Button(
                    onClick = onApply,
                    modifier = Modifier.fillMaxWidth().height(48.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = primary, contentColor = Color.Black),
                ) {
                    Icon(Icons.Default.FilterList, null, tint = Color.Black, modifier = Modifier.size(18.dp))
                    Text("Áp dụng", Modifier.padding(start = 7.dp), fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

/**
 * Shows one filter as a label over its chosen option and opens a menu of all options when tapped.
 * The expanded flag is local to each selector, so only the tapped one opens.
 */
@Composable
private fun FilterSelector(
    label: String,
    value: String,
    options: List<FilterOption>,
    enabled: Boolean,
    skeletonBrush: Brush?,
    modifier: Modifier = Modifier,
    onSelected: (String) -> Unit,
) {
    var expanded by remember { mutableStateOf(false) }
    // A value missing from the options shows "Tất cả", for example a saved category slug before
    // the category list has arrived.
    val selected = options.firstOrNull { it.value == value }?.label ?: "Tất cả"
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        // A disabled selector ignores taps, so its menu cannot open while its options are missing.
        Column(
            Modifier.fillMaxWidth()
                .clickable(enabled = enabled) { expanded = true }
                .background(Color(0xFF282937), RoundedCornerShape(10.dp))
                .padding(horizontal = 11.dp, vertical = 8.dp),
        ) {
            Text(label, color = textMuted, fontSize = 9.sp, maxLines = 1)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Enabled shows the chosen label, disabled with a brush shows a shimmer bar, and
                // disabled without one keeps the row height with an empty spacer.
                if (enabled) {
                    Text(
                        selected,
                        modifier = Modifier.weight(1f).padding(top = 3.dp),
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.SemiBold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                } else if (skeletonBrush != null) {
                    SkeletonBlock(
                        skeletonBrush,
                        Modifier.weight(1f).padding(end = 16.dp, top = 5.dp).height(10.dp),
                        RoundedCornerShape(4.dp),
                    )
                } else {
                    Spacer(Modifier.weight(1f).height(10.dp))
                }
                Icon(Icons.Default.KeyboardArrowDown, null, tint = textMuted, modifier = Modifier.size(17.dp))
            }
        }
        // Dismissing by tapping outside only closes the menu and leaves the value unchanged.
        DropdownMenu(expanded, { expanded = false }, modifier = Modifier.background(Color(0xFF292A38))) {
            // The current option is tinted with the primary color; a click closes the menu first,
            // then reports the option's value.
            options.forEach { option ->
                DropdownMenuItem(
                    text = { Text(option.label, color = if (option.value == value) primary else Color.White) },
                    onClick = { expanded = false; onSelected(option.value) },
                )
            }
        }
    }
}

/** One choice of a filter: the value sent to the server and the label shown. */
data class FilterOption(val value: String, val label: String)

/**
 * Category slugs become option values, and those slugs are what a selection writes into
 * filters.category.
 */
internal val MovieFilterUiState.categoryOptions: List<FilterOption>
    get() = options.categories.map { FilterOption(it.slug, it.name) }

/**
 * Country slugs are mapped the same way and written into filters.country.
 */
internal val MovieFilterUiState.countryOptions: List<FilterOption>
    get() = options.countries.map { FilterOption(it.slug, it.name) }

/**
 * The name the grid uses for the loaded movies, which are the state's items.
 */
internal val MovieFilterUiState.filteredMovies get() = items

/**
 * The name the grid uses for the state's errorMessage; null means there is no error row.
 */
internal val MovieFilterUiState.error get() = errorMessage

/** After a failed first page the filters apply again; after a failed later page that page loads again. */
internal fun MovieFilterViewModel.retryFilteredMovies() {
    // An empty item list means the first page never loaded, so the whole filter runs again;
    // otherwise only the next page is requested.
    if (state.value.items.isEmpty()) applyFilters() else loadMore()
}

/**
 * Draws the same header as the grid's first row from a State holder, reading the latest filters
 * and options on each recomposition.
 */
@Composable
internal fun headerContent(onBack: () -> Unit, viewModel: MovieFilterViewModel, state: State<MovieFilterUiState>) {
    FilterHeader(
        filters = state.value.filters,
        categoryOptions = state.value.categoryOptions,
        countryOptions = state.value.countryOptions,
        loadingOptions = state.value.loadingOptions,
        onBack = onBack,
        onChange = viewModel::updateFilters,
        onApply = { viewModel.applyFilters() },
        onClear = viewModel::clearFilters,
    )
}

/**
 * Unlike the grid's own title, this one shows the server's total from pagination rather than the
 * count loaded so far.
 */
@Composable
internal fun messageContent(state: State<MovieFilterUiState>) {
    Text(
        if (state.value.loading) "Đang lọc phim..." else "Kết quả (${state.value.pagination.totalItems})",
        Modifier.fillMaxWidth(),
        color = Color.White,
        fontSize = 16.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * Drives the footer from the latest state. autoLoad follows canLoadMore, and the error message is
 * passed through so a failed page can be retried.
 */
@Composable
internal fun filterMoreContent(viewModel: MovieFilterViewModel, state: State<MovieFilterUiState>) {
    InfiniteMovieGridFooter(
        loading = state.value.loadingMore,
        errorMessage = state.value.errorMessage,
        autoLoad = state.value.canLoadMore,
        triggerKey = "${state.value.pagination.currentPage}-${state.value.items.size}",
        onLoadMore = viewModel::loadMore,
    )
}
