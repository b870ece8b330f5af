package me.solnero.mobile.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import me.solnero.mobile.data.Movie
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()

    @Test
    fun accentFreeKeywordFindsTheMovieThroughTheSlugRetryAndOpensIt() {
        val opened = mutableListOf<String>()
        hostScreen { SolneRoSearchScreen(localMovies = emptyList<Movie>(), onBack = {}, onOpenMovie = { opened += it.slug }) }
        compose.onNode(hasSetTextAction()).performTextInput("ha noi")
        compose.waitForText("Mùa Thu Hà Nội")
        assertEquals(0, compose.onAllNodesWithText("Zero Gravity").fetchSemanticsNodes().size)
        compose.onNodeWithText("Mùa Thu Hà Nội").performClick()
        assertEquals(listOf("mua-thu-ha-noi"), opened)
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.waitForText("Bạn muốn xem phim gì?")
    }
}
