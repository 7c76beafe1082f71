/*
 * Stand-in for the Android Keystore, the "AndroidKeyStore" security provider that only a device has
 * (Robolectric has none). It keeps secret keys in memory for the life of the process and writes
 * nothing. The watch app's start installs it only where the platform lacks the provider; tests install
 * it too.
 */
package keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.cert.Certificate
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap

class AndroidKeyStoreProvider : Provider("AndroidKeyStore", "1.0", "in-memory stand-in for the Android Keystore") {
    init {
        put("KeyStore.AndroidKeyStore", Spi::class.java.name)
    }

    class Spi : KeyStoreSpi() {
        override fun engineLoad(stream: InputStream?, password: CharArray?) {}
        override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]

        /** Takes secret keys; the protection (KeyProtection) is a device matter and is not kept. */
        override fun engineSetEntry(alias: String, entry: KeyStore.Entry, protection: KeyStore.ProtectionParameter?) {
            keys[alias] = (entry as? KeyStore.SecretKeyEntry ?: throw KeyStoreException("Only secret keys")).secretKey
        }

        override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
            keys[alias] = key
        }

        override fun engineDeleteEntry(alias: String) {
            keys.remove(alias)
        }

        override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())
        override fun engineContainsAlias(alias: String) = keys.containsKey(alias)
        override fun engineSize() = keys.size
        override fun engineIsKeyEntry(alias: String) = keys.containsKey(alias)
        override fun engineIsCertificateEntry(alias: String) = false
        override fun engineGetCertificate(alias: String): Certificate? = null
        override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
        override fun engineGetCertificateAlias(cert: Certificate): String? = null
        override fun engineGetCreationDate(alias: String): Date? = null
        override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
            throw KeyStoreException("Only secret keys")
        override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw KeyStoreException("Only secret keys")
        override fun engineStore(stream: OutputStream?, password: CharArray?) = throw KeyStoreException("Not stored")
    }

    private companion object {
        val keys = ConcurrentHashMap<String, Key>()
    }
}
