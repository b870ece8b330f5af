/*
 * Calls the TV pairing API, passing each token through asBearerToken so an existing Bearer prefix
 * is not doubled, then unwraps the envelope; a missing pairing throws IllegalArgumentException.
 */
package me.solnero.mobile.data

class TvPairingRepository(private val api: SolneRoApi = SolneRoServices.api) {
    suspend fun createCode(accessToken: String): TvPairing =
        requireNotNull(api.createTvPairingCode(accessToken.asBearerToken()).data?.pairing) {
            "Máy chủ không trả về mã kết nối TV."
        }

    suspend fun getStatus(accessToken: String, pairingId: String): TvPairing =
        requireNotNull(api.getTvPairingStatus(accessToken.asBearerToken(), pairingId).data?.pairing) {
            "Máy chủ không trả về trạng thái kết nối TV."
        }

    /**
     * A missing data or devices list gives an empty list instead of an error.
     */
    suspend fun getDevices(accessToken: String): List<TvDevice> =
        api.getConnectedTvDevices(accessToken.asBearerToken()).data?.devices.orEmpty()

    suspend fun disconnect(accessToken: String, pairingId: String) {
        val response = api.disconnectTvDevice(accessToken.asBearerToken(), pairingId)
        // Throws IllegalArgumentException when the server reports disconnected as false.
        require(response.disconnected) { "Máy chủ chưa đăng xuất thiết bị TV." }
    }
}
