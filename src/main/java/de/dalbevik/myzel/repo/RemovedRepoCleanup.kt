/*
 * Walks the current repositories on the given scope, deletes each repo that removableRepos returns
 * by its repoId, and writes the flag afterwards.
 */
package de.dalbevik.myzel.repo

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import de.dalbevik.myzel.backup.sameAddress
import org.evvero.database.Repository
import org.evvero.index.RepoManager

/**
 * Deletes the repos [removableRepos] reports. Runs once; a flag in the "myzel_repos"
 * preferences marks it as done.
 */
internal class RemovedRepoCleanup(
  private val context: Context,
  private val repoManager: RepoManager,
  private val scope: CoroutineScope
) {
  companion object

  fun run() {
    val prefs = context.getSharedPreferences("myzel_repos", Context.MODE_PRIVATE)
    if (prefs.getBoolean("removed_repos_1", false)) return
    scope.launch {
      // An empty result deletes nothing but still marks the cleanup done, so later calls return
      // early.
      removableRepos(repoManager.repositories).forEach { repoManager.deleteRepository(it.repoId) }
      prefs.edit { putBoolean("removed_repos_1", true) }
    }
  }
}

/** Addresses of repositories that were shut down. */
internal val REMOVED_REPO_ADDRESSES = listOf("https://old.extra-repo.example/repo")

/** The repositories among [repos] that stand at a shut-down address. */
internal fun removableRepos(repos: List<Repository>): List<Repository> =
    repos.filter { repo -> REMOVED_REPO_ADDRESSES.any { sameAddress(it, repo.address) } }
