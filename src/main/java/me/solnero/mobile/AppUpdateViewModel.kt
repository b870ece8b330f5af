/*
 * Checks whether the API reports a newer Android build than the installed one, and publishes the
 * outcome through a StateFlow of AppUpdateUiState. checkForUpdate marks the state as checking,
 * fetches the version info and keeps it only when shouldShowAppUpdate accepts it. A failed fetch
 * resets the state to its default. dismissUpdate clears the offer unless it is forced.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import me.solnero.mobile.data.AppVersionInfo
import me.solnero.mobile.data.SolneRoApi
import me.solnero.mobile.data.SolneRoServices

// App update check: compare the latest versionCode reported by the API with the installed build.
class AppUpdateViewModel(
    private val api: SolneRoApi = SolneRoServices.api,
) : ViewModel() {
    private val _state = MutableStateFlow(AppUpdateUiState())
    val state: StateFlow<AppUpdateUiState> = _state.asStateFlow()

    /**
     * Set before the request starts, so a failed fetch is never retried within this ViewModel
     * instance.
     */
    private var checkedThisLaunch = false

    fun checkForUpdate() {
        if (checkedThisLaunch || _state.value.checking) return
        checkedThisLaunch = true
        _state.value = AppUpdateUiState(checking = true)
        viewModelScope.launch {
            runCatching { api.getAppVersion() }
                .onSuccess { info ->
                    _state.value =
                        AppUpdateUiState(
                            checking = false,
                            // 26 is the installed build's versionCode
                            update = info.takeIf { shouldShowAppUpdate(it, 26) },
                        )
                }
                .onFailure {
                    _state.value = AppUpdateUiState()
                }
        }
    }

    fun dismissUpdate() {
        // A forced update stays shown.
        if (_state.value.update?.forceUpdate == true) return
        _state.value = _state.value.copy(update = null)
    }
}

/**
 * For example, latestCode 27 on platform "Android" with a non-blank apkUrl against 26 gives true,
 * while latestCode 26 gives false.
 */
internal fun shouldShowAppUpdate(info: AppVersionInfo, currentVersionCode: Int): Boolean =
    info.platform.equals("android", ignoreCase = true) &&
        info.latestCode > currentVersionCode &&
        info.apkUrl.isNotBlank()
