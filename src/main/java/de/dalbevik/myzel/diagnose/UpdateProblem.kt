/*
 * Lists the single verdicts diagnose returns for a missing or failed update; each one carries the
 * data needed to display it.
 */
package de.dalbevik.myzel.diagnose

/** Why an available update isn't offered or didn't install. */
sealed interface UpdateProblem {
    /**
     * code is the PackageInstaller code taken from the message, or null when the message has none.
     */
    data class LastError(val error: InstallError, val code: String?) : UpdateProblem
    data class Ignored(val all: Boolean, val versionName: String) : UpdateProblem
    data class Incompatible(val versionName: String, val reasons: List<Incompatibility>) : UpdateProblem
    data class BetaOnly(val versionName: String) : UpdateProblem
    data class OtherRepo(
        val repo: RepoInfo,
        val versionName: String,
        val inPreferred: RepoStatus?,   // null: the preferred repo doesn't index this app
    ) : UpdateProblem
    data class SignerMismatch(val repoWithSigner: RepoInfo?) : UpdateProblem
}
