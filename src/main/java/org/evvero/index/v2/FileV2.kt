package org.evvero.index.v2

/** A file of a repository: its path below the repository's address, its SHA-256 and its size. */
data class FileV2(
    val name: String,
    val sha256: String? = null,
    val size: Long? = null,
)
