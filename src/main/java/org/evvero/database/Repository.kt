package org.evvero.database

import androidx.core.os.LocaleListCompat
import org.evvero.index.v2.FileV2
import org.evvero.utils.sha256

/** A repository: an index of apps on a web server, signed with [certificate]. */
data class Repository(
    val repoId: Long,
    val address: String,
    private val name: Map<String, String>,
    private val description: Map<String, String>,
    val certificate: String,
    /** The index's own time stamp, -1 before the first update. */
    val timestamp: Long,
    val lastUpdated: Long?,
    val lastError: String?,
    val enabled: Boolean,
    /** The heavier repository comes first and wins when two offer an app. */
    val weight: Long,
    val username: String?,
    /** The official mirrors that the index names. */
    val mirrors: List<String>,
    val userMirrors: List<String>,
    val disabledMirrors: List<String>,
    /** The basic-auth password that goes with [username]. */
    val password: String? = null,
    private val icon: FileV2? = null,
    /** How many updates in a row failed; a successful one sets it back to 0. */
    val errorCount: Int = 0,
) {
    /** The SHA-256 of the certificate, lower-case hex. */
    val fingerprint: String
        get() = sha256(certificate.chunked(2).map { it.toInt(16).toByte() }.toByteArray())

    /** The web page of the repository's apps, for sharing; the index names none. */
    val webBaseUrl: String? get() = null

    val isArchiveRepo: Boolean get() = address.trimEnd('/').endsWith("/archive")

    fun getName(locales: LocaleListCompat): String? = name.best(locales)

    fun getDescription(locales: LocaleListCompat): String? = description.best(locales)

    fun getIcon(locales: LocaleListCompat): FileV2? = icon
}

/** A repository to add, before its index was ever fetched. */
data class InitialRepository(
    val name: String,
    val address: String,
    val mirrors: List<String> = emptyList(),
    val description: String,
    val certificate: String,
    val version: Long,
    val enabled: Boolean,
)
