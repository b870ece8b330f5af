/*
 * Holds the parsed signing keys and whether a config must carry a valid signature.
 */
package me.solnero.mobile.data

import java.security.PublicKey

class ClientConfigTrust(
    val publicKeys: Map<String, PublicKey>,
    val requireSignature: Boolean
) {
    companion object {
        /**
         * Parses keys with parseClientConfigPublicKeys.
         */
        fun fromBuildConfig(
            encodedKeys: String,
            requireSignature: Boolean
        ): ClientConfigTrust =
            ClientConfigTrust(parseClientConfigPublicKeys(encodedKeys), requireSignature)
    }
}
