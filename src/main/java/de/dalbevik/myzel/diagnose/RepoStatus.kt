/*
 * Sealed set of outcomes for one repository and this app; most cases carry the version name behind
 * that outcome.
 */
package de.dalbevik.myzel.diagnose

/**
 * How a repository stands with regard to this app.
 */
sealed interface RepoStatus {
    data object Signer : RepoStatus

    data object NotNewer : RepoStatus

    /**
     * Only Update also carries a version code.
     */
    data class Update(val versionName: String, val versionCode: Long) : RepoStatus

    data class Incompatible(val versionName: String, val reasons: List<Incompatibility>) : RepoStatus

    data class BetaOnly(val versionName: String) : RepoStatus

    data class Ignored(val versionName: String) : RepoStatus
}
