/*
 * Binds one device to the disconnect callback, giving a no-argument handler that passes its id.
 */
package me.solnero.mobile.ui

import me.solnero.mobile.data.TvDevice

internal class PairingDevicesCardDisconnect(
    private val onDisconnect: (String) -> Unit,
    private val device: TvDevice,
) {
    operator fun invoke() {
        onDisconnect(device.id)
    }
}
