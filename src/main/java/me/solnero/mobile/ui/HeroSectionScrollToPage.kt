/*
 * Animates a pager to the target page, suspending until the scroll finishes.
 */
package me.solnero.mobile.ui

import androidx.compose.foundation.pager.PagerState

private suspend fun heroSectionScrollToPage(pagerState: PagerState, target: Int) {
  pagerState.animateScrollToPage(target)
}
