/*
 * Drives TV pairing for one signed-in session: it creates a pairing code, polls that code's status
 * until a TV connects, loads the paired device list and disconnects devices. Every result lands in
 * one TvPairingUiState exposed through a StateFlow, and each step changes it through copy. Each
 * public action except clearMessages needs initialize to have run with the same trimmed token;
 * otherwise it returns without doing anything. Each launched request records the session
 * generation, and device requests also record devicesRevision, so a reply that comes back after
 * either has moved on is discarded.
 */
package me.solnero.mobile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import me.solnero.mobile.data.TvPairing
import me.solnero.mobile.data.TvPairingRepository
import me.solnero.mobile.data.authMessage
import me.solnero.mobile.data.isCurrentTvPairingRequest
import me.solnero.mobile.data.mergeTvPairing
import retrofit2.HttpException

class TvPairingViewModel(
    private val repository: TvPairingRepository = TvPairingRepository(),
) : ViewModel() {
    private val _state = MutableStateFlow(TvPairingUiState())
    val state: StateFlow<TvPairingUiState> = _state.asStateFlow()

    /**
     * Trimmed token of the current session. It is null until initialize gets a non-blank token,
     * and while null, requestGeneration rejects every action.
     */
    private var initializedToken: String? = null

    // Bumped whenever the session or device list changes so that stale results are dropped.
    private var sessionGeneration = 0L
    /**
     * Invalidates device-list results separately from the session, so a load that was already
     * running cannot put back a device that a disconnect removed.
     */
    private var devicesRevision = 0L

    /**
     * A blank token ends the session and empties the state. The same token, compared after
     * trimming, only refreshes devices and keeps the current state. Any other token starts a new
     * session with a fresh state.
     */
    fun initialize(accessToken: String?) {
        val token = accessToken?.trim().orEmpty()
        if (token.isBlank()) {
            sessionGeneration += 1
            devicesRevision += 1
            initializedToken = null
            _state.value = TvPairingUiState()
            return
        }
        if (initializedToken == token) {
            refreshDevices(token)
            return
        }
        sessionGeneration += 1
        devicesRevision += 1
        initializedToken = token
        _state.value = TvPairingUiState()
        refreshDevices(token)
    }

    fun createCode(accessToken: String) {
        val token = accessToken.trim()
        // A null generation means the token is not the initialized one, so the call does nothing.
        val generation = requestGeneration(token) ?: return
        // Only one create request runs at a time, and it starts only after the token check passes.
        if (_state.value.creating) return
        _state.update { it.copy(creating = true, errorMessage = null, successMessage = null) }
        viewModelScope.launch {
            runCatching { repository.createCode(token) }
                .onSuccess { pairing ->
                    if (!isCurrentSession(token, generation)) return@launch
                    _state.update {
                        it.copy(
                            creating = false,
                            pairing = pairing,
                            errorMessage = null,
                            polling = false,
                        )
                    }
                }
                .onFailure { error ->
                    if (!isCurrentSession(token, generation)) return@launch
                    _state.update {
                        it.copy(
                            creating = false,
                            errorMessage = error.authMessage("Không thể tạo mã kết nối TV. Vui lòng thử lại."),
                        )
                    }
                }
        }
    }

    fun pollStatus(accessToken: String) {
        val token = accessToken.trim()
        val generation = requestGeneration(token) ?: return
        val requestedPairing = _state.value.pairing ?: return
        // Polling applies only to a pending pairing with a non-blank id, and only one poll runs at
        // a time.
        if (requestedPairing.id.isBlank() || requestedPairing.status != "pending" || _state.value.polling) return
        _state.update { it.copy(polling = true) }
        viewModelScope.launch {
            runCatching { repository.getStatus(token, requestedPairing.id) }
                .onSuccess { polled ->
                    if (!isCurrentSession(token, generation)) return@launch
                    // The reply is kept only if it belongs to the pairing that was polled and
                    // isCurrentTvPairingRequest still accepts the pairing in state for that id.
                    // For example, a code created while the poll was running makes the reply
                    // stale.
                    if (polled.id != requestedPairing.id ||
                        !isCurrentTvPairingRequest(_state.value.pairing, requestedPairing.id)
                    ) return@launch
                    // The status is read before the merge, so the success message and the device
                    // refresh happen only on the poll that first sees "connected".
                    val previousStatus = _state.value.pairing?.status
                    _state.update {
                        it.copy(
                            pairing = mergeTvPairing(it.pairing, polled),
                            polling = false,
                        )
                    }
                    if (previousStatus != "connected" && polled.status == "connected") {
                        _state.update {
                            it.copy(
                                successMessage = polled.deviceName
                                    ?.takeIf(String::isNotBlank)
                                    ?.let { name -> "$name đã đăng nhập tài khoản của bạn." }
                                    ?: "Ứng dụng TV đã đăng nhập tài khoản của bạn.",
                            )
                        }
                        // Reloads the device list so it shows the TV that just connected.
                        refreshDevices(token)
                    }
                }
                .onFailure { error ->
                    if (!isCurrentSession(token, generation)) return@launch
                    if (!isCurrentTvPairingRequest(_state.value.pairing, requestedPairing.id)) return@launch
                    // A 404 marks the pairing "expired", and the pending check above then stops
                    // further polls. Any other failure only clears the polling flag, so the next
                    // poll tries again.
                    val notFound = (error as? HttpException)?.code() == 404
                    if (notFound) {
                        _state.update {
                            it.copy(
                                pairing = it.pairing?.copy(status = "expired"),
                                polling = false,
                                errorMessage = "Mã này đã hết hiệu lực hoặc đã được thay thế. Hãy tạo mã mới.",
                            )
                        }
                    } else {
                        _state.update { it.copy(polling = false) }
                    }
                }
        }
    }

    fun refreshDevices(accessToken: String) {
        val token = accessToken.trim()
        val generation = requestGeneration(token) ?: return
        // The revision is captured before the request starts. A disconnect that begins before the
        // reply arrives bumps it, and this result is then dropped.
        val revision = devicesRevision
        // Only one device load runs at a time.
        if (_state.value.devicesLoading) return
        _state.update { it.copy(devicesLoading = true) }
        viewModelScope.launch {
            runCatching { repository.getDevices(token) }
                .onSuccess { devices ->
                    if (!isCurrentSession(token, generation) || devicesRevision != revision) return@launch
                    _state.update {
                        it.copy(
                            devices = devices,
                            devicesLoading = false,
                        )
                    }
                }
                .onFailure { error ->
                    if (!isCurrentSession(token, generation) || devicesRevision != revision) return@launch
                    _state.update {
                        it.copy(
                            devicesLoading = false,
                            errorMessage = error.authMessage("Không thể tải danh sách thiết bị TV."),
                        )
                    }
                }
        }
    }

    fun disconnectDevice(accessToken: String, pairingId: String) {
        val token = accessToken.trim()
        val generation = requestGeneration(token) ?: return
        // Only one disconnect runs at a time.
        if (_state.value.disconnectingId != null) return
        // The bump invalidates any device load already in flight, and devicesLoading is reset so a
        // later refresh is not blocked by that dropped load.
        devicesRevision += 1
        val revision = devicesRevision
        _state.update {
            it.copy(
                disconnectingId = pairingId,
                devicesLoading = false,
                errorMessage = null,
                successMessage = null,
            )
        }
        viewModelScope.launch {
            runCatching { repository.disconnect(token, pairingId) }
                .onSuccess {
                    if (!isCurrentSession(token, generation) || devicesRevision != revision) return@launch
                    // A second bump discards any load that started during the disconnect, because
                    // that load could return a list that still holds the removed device.
                    devicesRevision += 1
                    _state.update {
                        it.copy(
                            disconnectingId = null,
                            devices = it.devices.filterNot { device -> device.id == pairingId },
                            devicesLoading = false,
                            successMessage = "Đã đăng xuất thiết bị TV.",
                        )
                    }
                }
                .onFailure { error ->
                    if (!isCurrentSession(token, generation) || devicesRevision != revision) return@launch
                    _state.update {
                        it.copy(
                            disconnectingId = null,
                            errorMessage = error.authMessage("Chưa thể đăng xuất thiết bị TV. Vui lòng thử lại."),
                        )
                    }
                }
        }
    }

    /**
     * Clears messages without a token check, so it works even when no session is active.
     */
    fun clearMessages() {
        _state.update { it.copy(errorMessage = null, successMessage = null) }
    }

    /**
     * Returns the current generation only for a non-blank token that matches the initialized one.
     * Callers store the value and compare it later through isCurrentSession.
     */
    private fun requestGeneration(accessToken: String): Long? {
        if (accessToken.isBlank() || initializedToken != accessToken) return null
        return sessionGeneration
    }

    /**
     * True only if neither the token nor the generation has changed since the request started.
     * Re-initializing with the same token leaves both unchanged.
     */
    private fun isCurrentSession(accessToken: String, generation: Long): Boolean =
        initializedToken == accessToken && sessionGeneration == generation
}
