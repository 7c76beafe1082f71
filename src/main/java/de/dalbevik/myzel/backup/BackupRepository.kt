package de.dalbevik.myzel.backup

import kotlinx.serialization.Serializable

/**
 * A repository as it goes into a backup.
 *
 * @param address the repository address.
 * @param certificate the fingerprint of the signing certificate. A repository without one is
 *   skipped on restore.
 * @param enabled whether the repository is on.
 * @param userMirrors the mirrors added by the user; only web addresses are restored.
 * @param disabledMirrors the mirrors that were disabled.
 */
@Serializable
data class BackupRepository(
    val address: String,
    val certificate: String = "",
    val name: String = "",
    val description: String = "",
    val enabled: Boolean = true,
    val userMirrors: List<String> = emptyList(),
    val disabledMirrors: List<String> = emptyList(),
)
