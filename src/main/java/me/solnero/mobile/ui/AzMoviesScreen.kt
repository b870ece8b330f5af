/*
 * Renders an A-Z movie list screen: a header with a refresh button, a row of key chips (ALL, #, A
 * to Z) and a three-column grid of movie cards. All displayed data comes from AzMoviesViewModel's
 * state. Chip taps call selectKey, and the header subtitle, chip highlight and grid read
 * selectedKey and items back from that state. AzKeyChip draws each chip and highlights the
 * selected one.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import me.solnero.mobile.AzMoviesViewModel
import me.solnero.mobile.data.Movie
import me.solnero.mobile.ui.theme.Background
import me.solnero.mobile.ui.theme.Primary

@Composable
fun SolneRoAzMoviesScreen(
    initialKey: String,
    onBack: () -> Unit,
    onOpenMovie: (Movie) -> Unit,
    viewModel: AzMoviesViewModel = viewModel()
) {
    // The screen recomposes whenever the state flow emits, and collection pauses while the
    // lifecycle is below STARTED.
    val state by viewModel.state.collectAsStateWithLifecycle()
    // This system navigation bar inset is added to BottomNavigationContentPadding in the grid's
    // bottom padding, so the last row of cards can scroll clear of both bars.
    val navigationBottomPadding = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    // This builds 28 keys: "ALL", "#", then the 26 letters as single-character strings.
    val keys = listOf("ALL", "#") + ('A'..'Z').map(Char::toString)
    // Because the effect is keyed on initialKey, it runs on first composition and again only when
    // initialKey changes. Later recompositions therefore do not undo a key the user picked from
    // the chips.
    LaunchedEffect(initialKey) { viewModel.selectKey(initialKey) }
    Column(Modifier.fillMaxSize().background(Background)) {
        AccountPageHeader(
            "Danh sách A-Z",
            if (state.selectedKey == "ALL") "Tất cả phim theo thứ tự cập nhật" else "Phim bắt đầu bằng “${state.selectedKey}”",
            onBack
        ) {
            // The button is disabled while refreshing is true, so taps during a refresh do
            // nothing, and the spinner below replaces the icon until the flag clears.
            IconButton(onClick = { viewModel.refresh() }, enabled = !state.refreshing) {
                if (state.refreshing) {
                    CircularProgressIndicator(Modifier.size(18.dp), color = Primary, strokeWidth = 2.dp)
                } else {
                    Icon(Icons.Filled.Refresh, contentDescription = null, tint = Color.White)
                }
            }
        }
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp, 7.dp, 12.dp, navigationBottomPadding + BottomNavigationContentPadding),
            verticalArrangement = Arrangement.spacedBy(21.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Key selector row spanning the full grid width
            item(span = { GridItemSpan(maxLineSpan) }) {
                LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // The "ALL" key is shown as "All", but selectKey and the selection check both
                    // use the raw key.
                    items(keys) { key ->
                        AzKeyChip(if (key == "ALL") "All" else key, state.selectedKey == key) { viewModel.selectKey(key) }
                    }
                }
            }
            // Movie cards follow the full-width chip row, three per line. For example, 7 items
            // fill two full lines plus one card.
            items(state.items) { movie ->
                CatalogMovieCard(movie, { onOpenMovie(movie) })
            }
        }
    }
}

@Composable
internal fun AzKeyChip(label: String, selected: Boolean, onClick: () -> Unit) {
    // A selected chip uses Primary for both fill and border with black text. An unselected chip
    // uses AccountInput with a white border at 4% alpha and white text.
    Surface(
        modifier = Modifier.height(39.dp).clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) Primary else AccountInput,
        border = BorderStroke(1.dp, if (selected) Primary else Color.White.copy(alpha = .04f))
    ) {
        // This compares the display label, not the key, so only the "All" chip gets 12dp side
        // padding, and every other chip gets 11dp.
        Box(Modifier.padding(horizontal = if (label == "All") 12.dp else 11.dp), contentAlignment = Alignment.Center) {
            Text(label, color = if (selected) Color.Black else Color.White, fontSize = 11.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}
