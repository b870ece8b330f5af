package me.solnero.mobile.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import me.solnero.mobile.R

/**
 * The logo on loader_background, covering the app while it starts. Once dismissRequested turns
 * true it fades out and then calls onDismissed.
 */
@Composable
fun SolneRoLaunchLoader(dismissRequested: Boolean, onDismissed: () -> Unit, modifier: Modifier = Modifier) {
    val alpha = remember { Animatable(1f) }
    LaunchedEffect(dismissRequested) {
        if (dismissRequested) {
            alpha.animateTo(0f, tween(300))
            onDismissed()
        }
    }
    Box(modifier.alpha(alpha.value).background(colorResource(R.color.loader_background)), contentAlignment = Alignment.Center) {
        Image(painterResource(R.drawable.solnero_logo), contentDescription = "SolneRo", modifier = Modifier.size(120.dp))
    }
}
