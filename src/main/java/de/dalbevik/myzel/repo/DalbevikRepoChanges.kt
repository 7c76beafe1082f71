/*
 * Holds DalbevikRepoMove's plan: whether to add a repo, and which repo to disable.
 */
package de.dalbevik.myzel.repo

import de.dalbevik.myzel.backup.sameAddress
import org.evvero.database.Repository

internal data class DalbevikRepoChanges(
  val add: Boolean,
  val disable: Repository?
)

/** Where the extra repository's apps were served before they moved to its address. */
internal const val MOVED_FROM_ADDRESS = "https://extra-repo.example/fdroid/repo"

/**
 * The extra repository is added when none of [repos] has its address yet; the enabled repository
 * its apps moved away from is disabled.
 */
internal fun dalbevikRepoChanges(repos: List<Repository>) = DalbevikRepoChanges(
    add = repos.none { sameAddress(it.address, extraRepoAddress(EXTRA_REPO_ADDRESS)) },
    disable = repos.firstOrNull { it.enabled && sameAddress(it.address, MOVED_FROM_ADDRESS) },
)
