/*
 * Parses comma-separated "kid:base64" EC public keys into a map, then checks a signed config
 * against that map. The decoded payload text is returned only when the format, algorithm, length
 * and ECDSA signature all pass; otherwise the result is null.
 */
package me.solnero.mobile.data

import java.security.KeyFactory
import java.security.PublicKey
import java.security.Signature
import java.security.spec.X509EncodedKeySpec
import okio.ByteString.Companion.decodeBase64

private const val MaxSignedPayloadLength = 65_536
const val SignedClientConfigFormat = "solnero-client-config-v1"

fun parseClientConfigPublicKeys(value: String): Map<String, PublicKey> =
    value.split(',')
        .mapNotNull { entry ->
            val kid = entry.substringBefore(':', "").trim()
            // An entry without a colon gets an empty kid and is dropped.
            val material = entry.substringAfter(':', "").trim().decodeBase64()
            if (kid.isEmpty() || material == null) return@mapNotNull null
            // Material that is not a valid X.509 EC key drops only that entry; a repeated kid
            // keeps the last one.
            runCatching {
                kid to KeyFactory.getInstance("EC")
                    .generatePublic(X509EncodedKeySpec(material.toByteArray()))
            }.getOrNull()
        }
        .toMap()

fun verifySignedClientConfig(
    signed: SignedClientConfig,
    publicKeys: Map<String, PublicKey>
): String? {
    // Only the v1 format signed with ES256 is accepted; empty or oversized
    // payloads are rejected before verification.
    if (signed.format != SignedClientConfigFormat || signed.alg != "ES256") return null
    if (signed.payload.isEmpty() || signed.payload.length > MaxSignedPayloadLength) return null
    // An unknown kid fails verification.
    val publicKey = publicKeys[signed.kid] ?: return null
    val signature = signed.signature.decodeBase64() ?: return null
    // Any exception while verifying counts as a failure. After a good signature, a payload that is
    // not valid base64 still yields null.
    return runCatching {
        val verifier = Signature.getInstance("SHA256withECDSA")
        verifier.initVerify(publicKey)
        // The signing input is the format name joined to the encoded payload.
        verifier.update("$SignedClientConfigFormat.${signed.payload}".toByteArray(Charsets.UTF_8))
        verifier.verify(signature.toByteArray())
    }.getOrDefault(false)
        .takeIf { it }
        ?.let { signed.payload.decodeBase64()?.utf8() }
}
