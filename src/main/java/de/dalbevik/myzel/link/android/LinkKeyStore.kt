/*
 * Keeps each pairing secret in the Android Keystore under "myzel-link-" plus its id, for signing
 * only. get wraps the entry in a LinkKey. keyIds strips the prefix from matching aliases, and
 * delete removes one entry. Each call loads a fresh KeyStore handle.
 */
package de.dalbevik.myzel.link.android

import android.security.keystore.KeyProperties
import android.security.keystore.KeyProtection

import de.dalbevik.myzel.link.LinkKey

import java.security.KeyStore

import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** Pairing secrets, kept in the Android Keystore. */
object LinkKeyStore {

    fun keyStore(): KeyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }

    fun import(id: String, secret: ByteArray) {
        // Setting an alias that already exists replaces its entry.
        keyStore().setEntry(
            "myzel-link-$id",
            KeyStore.SecretKeyEntry(SecretKeySpec(secret, "HmacSHA256")),
            KeyProtection.Builder(KeyProperties.PURPOSE_SIGN).build(),
        )
    }

    /**
     * Null when no entry exists or it is not a secret key.
     */
    fun get(id: String): LinkKey? =
        (keyStore().getKey("myzel-link-$id", null) as? SecretKey)?.let { LinkKey(id, it) }

    /** The ids of all stored link keys. */
    @JvmStatic
    fun keyIds(): List<String> =
        keyStore().aliases().toList().filter { it.startsWith("myzel-link-") }.map { it.removePrefix("myzel-link-") }

    fun delete(id: String) = keyStore().deleteEntry("myzel-link-$id")
}
