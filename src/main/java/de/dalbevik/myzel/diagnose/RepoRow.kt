package de.dalbevik.myzel.diagnose

/** One row in the repository comparison: a [RepoInfo] with its newest version, signer and [RepoStatus]. */
data class RepoRow(
    val repo: RepoInfo,
    val isPreferred: Boolean,
    val newestVersionName: String,
    val newestVersionCode: Long,
    val signer: String?,
    val signerMatches: Boolean,
    val status: RepoStatus,
)
