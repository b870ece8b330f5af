/*
 * Builds a DisposableEffect body that keeps a lifecycle observer registered for as long as the
 * effect lives. On start it refreshes the domain config, validates the session and refreshes watch
 * history. On stop it refreshes watch history again.
 */
package me.solnero.mobile

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import me.solnero.mobile.data.DomainConfigRepository
import me.solnero.mobile.data.WatchHistoryRepository

internal fun lifecycleObserverEffect(
    lifecycleOwner: LifecycleOwner,
    model: AuthViewModel,
    activity: MainActivity,
    repository: WatchHistoryRepository
): DisposableEffectScope.() -> DisposableEffectResult = {
    val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_START) {
            DomainConfigRepository.refreshAsync()
            model.validateSession(activity)
            repository.refresh()
        }
        if (event == Lifecycle.Event.ON_STOP) repository.refresh()
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
}
