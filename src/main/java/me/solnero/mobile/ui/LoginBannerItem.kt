package me.solnero.mobile.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class LoginBannerItem(
    private val onOpenPage: (String) -> Unit
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // The banner action always opens the fixed route /dang-nhap.
        LoginContinueBanner { onOpenPage("/dang-nhap") }
    }
}
