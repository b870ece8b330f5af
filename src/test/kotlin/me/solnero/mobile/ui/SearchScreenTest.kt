package me.solnero.mobile.ui

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.hasSetTextAction
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h2400dp")
class SearchScreenTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @get:Rule
    val closesScreens = ClosesHostedScreens()

    @Test
    fun accentFreeKeywordFindsTheMovieThroughTheSlugRetryAndOpensIt() {
        compose.startToHome()
        compose.onNodeWithText("Khám phá").performClick()
        compose.onNode(hasSetTextAction()).performTextInput("ha noi")
        compose.waitForText("Mùa Thu Hà Nội")
        // The unrelated movie must not match the query.
        assertEquals(0, compose.onAllNodesWithText("Zero Gravity").fetchSemanticsNodes().size)
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.waitForText("Bạn muốn xem phim gì?")
        // The same query after clearing must give the same result again.
        compose.onNode(hasSetTextAction()).performTextInput("ha noi")
        compose.waitForText("Mùa Thu Hà Nội")
        compose.onNodeWithText("Mùa Thu Hà Nội").performClick()
        // The movie's detail screen opens.
        compose.waitForText("Diễn viên", substring = true)
    }
}
