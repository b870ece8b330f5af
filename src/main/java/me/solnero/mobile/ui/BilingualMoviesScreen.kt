/*
 * Shows bilingual movies as a three-column grid, driven by the state of BilingualMoviesViewModel,
 * and provides a header with back, count and refresh controls. The screen collects the view
 * model's state flow with lifecycle awareness, so the grid recomposes when state changes and
 * collection pauses while the lifecycle is below started. The grid's items come from movieContent,
 * which gets the back callback, the view model, the current state and the open-movie callback.
 * BilingualPageHeader holds no state of its own and only forwards its two callbacks.
 */
package me.solnero.mobile.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import me.solnero.mobile.BilingualMoviesViewModel
import me.solnero.mobile.data.Movie
import me.solnero.mobile.ui.theme.Background
import me.solnero.mobile.ui.theme.primary

/**
 * The view model is a default parameter, so callers may inject one; otherwise viewModel() returns
 * the instance scoped to the current ViewModelStoreOwner.
 */
@Composable
fun SolneRoBilingualMoviesScreen(
    onBack: () -> Unit,
    onOpenMovie: (Movie) -> Unit,
    viewModel: BilingualMoviesViewModel = viewModel(),
) {
    // While this composable is in composition, the system back press goes to onBack instead of the
    // default back handling.
    BackHandler(onBack = onBack)
    val state by viewModel.state.collectAsStateWithLifecycle()
    // Insets become grid content padding rather than modifier padding, so items scroll beneath the
    // status and navigation bars while the first and last rows can still rest clear of them.
    val topPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val bottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // The bottom padding adds bottomNavigationContentPadding to the navigation bar inset, so the
    // last row can scroll above the bottom navigation.
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = Modifier.fillMaxSize().background(Background),
        contentPadding = PaddingValues(start = 12.dp, end = 12.dp, top = topPadding, bottom = bottomPadding + bottomNavigationContentPadding),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        // This call sits inside the grid's content lambda, so movieContent has to be a
        // LazyGridScope extension that emits the grid items.
        movieContent(
            onBack = onBack,
            model = viewModel,
            state = state,
            onOpenMovie = onOpenMovie,
        )
    }
}

/**
 * The header is stateless, and totalItems only decides whether the count label is shown.
 */
@Composable
internal fun BilingualPageHeader(
    totalItems: Int,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
) {
    Column {
        Row(Modifier.fillMaxWidth().height(60.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
            IconButton(onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = "Quay lại", tint = Color.White) }
            // The weighted spacer pushes the count label and the refresh button to the end of the
            // row, leaving back at the start.
            Spacer(Modifier.weight(1f))
            // The label appears only for a positive total: 12 shows "12 phim", while 0 hides it.
            if (totalItems > 0) Text("$totalItems phim", modifier = Modifier.padding(horizontal = 13.dp, vertical = 7.dp), color = Color.White.copy(alpha = 0.72f), fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
            IconButton(onRefresh) { Icon(Icons.Rounded.Refresh, contentDescription = "Tải lại", tint = Color.White) }
        }
        // Modifier order matters here. The bottom padding adds space outside the painted card, the
        // rounded gradient is drawn next, and the inner 18.dp padding insets the content inside
        // that card.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 18.dp)
                .background(
                    brush = Brush.horizontalGradient(listOf(primary.copy(alpha = 0.22f), Color(0xFF5D47A8).copy(alpha = 0.2f), Color(0xFF161724))),
                    shape = RoundedCornerShape(18.dp),
                )
                .padding(18.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Column {
                Surface(modifier = Modifier.size(40.dp), shape = CircleShape, color = primary) {
                    Box(contentAlignment = Alignment.Center) {
                        // The content description is null because this icon is decorative and the
                        // title text below it carries the meaning.
                        Icon(Icons.Rounded.Chat, contentDescription = null, tint = Color(0xFF071315), modifier = Modifier.size(22.dp))
                    }
                }
                Text("Phim Song Ngữ", modifier = Modifier.padding(top = 13.dp), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Black)
                Text("Luyện nghe mượt hơn với phim hỗ trợ nhiều ngôn ngữ, phụ đề và thuyết minh.", modifier = Modifier.padding(top = 5.dp), color = Color.White.copy(alpha = 0.62f), fontSize = 12.sp, lineHeight = 18.sp)
            }
        }
    }
}
