package me.solnero.mobile.data

/**
 * Client config response; [signed] optionally carries a signed config payload.
 */
data class ClientConfigEnvelope(
    val status: String = "",
    val data: RuntimeDomainConfig? = null,
    val signed: SignedClientConfig? = null
)
