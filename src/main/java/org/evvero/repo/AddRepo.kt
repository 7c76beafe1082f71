package org.evvero.repo

import org.evvero.database.MinimalApp
import org.evvero.database.Repository

/** Where adding a repository stands; [RepoManager.addRepoState] holds it. */
sealed interface AddRepoState

data object None : AddRepoState

/**
 * The preview of the repository at [fetchUrl]: the repository as its index describes it, its
 * apps, and what adding it would do. [done] is set once the whole index is read.
 */
data class Fetching(
    val fetchUrl: String,
    val receivedRepo: Repository?,
    val apps: List<MinimalApp>,
    val fetchResult: FetchResult?,
    val done: Boolean = false,
) : AddRepoState

data object Adding : AddRepoState

data class Added(val repo: Repository) : AddRepoState

/** Why a repository cannot be added. */
data class AddRepoError(val errorType: ErrorType, val exception: Exception? = null) : AddRepoState {
    enum class ErrorType { INVALID_FINGERPRINT, UNKNOWN_SOURCES_DISALLOWED, INVALID_INDEX, IO_ERROR, IS_ARCHIVE_REPO }
}

/** What adding the fetched repository would do, against the repositories already there. */
sealed interface FetchResult {
    data object IsNewRepository : FetchResult
    data object IsNewRepoAndNewMirror : FetchResult
    data class IsNewMirror(val existingRepoId: Long) : FetchResult
    data class IsExistingRepository(val existingRepoId: Long) : FetchResult
    data class IsExistingMirror(val existingRepoId: Long) : FetchResult
}

/** How far the index update of one repository is, 0..1. */
data class RepoUpdateProgress(val repoId: Long, val isUpdating: Boolean, val progress: Float)
