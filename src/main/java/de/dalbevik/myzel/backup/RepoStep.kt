package de.dalbevik.myzel.backup

/** One repository operation derived from a backup entry. */
sealed interface RepoStep {
    /**
     * The backup entry this step was derived from, shared by Add and Update.
     */
    val entry: BackupRepository

    /** Adds the repository as a new one. */
    data class Add(override val entry: BackupRepository) : RepoStep

    /** Updates the existing repository with [repoId]. */
    data class Update(override val entry: BackupRepository, val repoId: Long) : RepoStep
}
