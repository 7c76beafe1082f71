/*
 * Derives HMAC-SHA256 proofs for one pairing. proof signs a text holding protocol, role, id and
 * both nonces as lowercase hex. verify recomputes the proof and compares bytes.
 */
package de.dalbevik.myzel.link

import java.security.Key
import java.security.MessageDigest
import java.security.SecureRandom

import javax.crypto.Mac

/** A pairing's identity and HMAC handle. */
class LinkKey(val id: String, private val key: Key) {

    /**
     * Each call builds a new Mac, so calls share no state.
     */
    fun mac(data: ByteArray): ByteArray = Mac.getInstance("HmacSHA256").let {
        it.init(key)
        it.doFinal(data)
    }

    /** Proof both sides must produce, bound to the role and both nonces. */
    fun proof(role: String, phoneNonce: String, watchNonce: String, protocol: Int): String =
        mac("myzel-link/$protocol $role $id $phoneNonce $watchNonce".toByteArray()).toHex()

    /** Compares in constant time. */
    internal fun verify(role: String, phoneNonce: String, watchNonce: String, protocol: Int, proof: String): Boolean =
        MessageDigest.isEqual(
            proof(role, phoneNonce, watchNonce, protocol).toByteArray(),
            proof.toByteArray(),
        )

    companion object {
        // The id is 16 hex characters; the secret is 32 random bytes.
        fun generate(): Pair<String, ByteArray> = randomHex(8) to ByteArray(32).also(random::nextBytes)
    }
}

/**
 * Matches exactly what randomHex(16) returns.
 */
val NONCE_PATTERN = Regex("[0-9a-f]{32}")

private val random = SecureRandom()

internal fun randomHex(bytes: Int): String = ByteArray(bytes).also(random::nextBytes).toHex()

/**
 * Each byte gives two characters, so -1 becomes "ff".
 */
internal fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it) }
