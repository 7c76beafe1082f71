package org.evvero.index

import com.sun.net.httpserver.HttpServer
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.security.KeyStore
import java.security.PrivateKey
import localrepo.LocalRepo

/**
 * A repository in a temporary folder, served by the local repository server on a free port of
 * 127.0.0.1, and signed with the test key.
 */
class LocalRepoServer(login: String? = null) : AutoCloseable {
    val root: Path = Files.createTempDirectory("localrepo")
    val folder: Path = Files.createDirectory(root.resolve("repo"))
    private val server: HttpServer = LocalRepo.serve(root, 0, login)
    val address = "http://127.0.0.1:${server.address.port}/repo"
    private val keyStore = KeyStore.getInstance("PKCS12", "SUN").apply {
        ClassLoader.getSystemResourceAsStream("localrepo/repo-key.p12")!!.use { load(it, PASSWORD) }
    }
    private val alias = keyStore.aliases().nextElement()
    val fingerprint = certificateFingerprint(keyStore.getCertificate(alias).encoded.joinToString("") { "%02x".format(it) })

    /** Adds tiny APKs named <packageName>_<versionCode> and signs the index anew. */
    fun publish(timestamp: Long, vararg apks: String, mirrors: List<String> = emptyList()) {
        apks.forEach { Files.write(folder.resolve("$it.apk"), it.toByteArray()) }
        LocalRepo.writeIndex(folder, keyStore.getKey(alias, PASSWORD) as PrivateKey,
            keyStore.getCertificate(alias), "Local", address, mirrors, timestamp)
    }

    override fun close() = server.stop(0)

    companion object {
        private val PASSWORD = "secret".toCharArray()

        /** An address where nothing answers. */
        fun deadAddress() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/repo"
    }
}
