/*
 * Reads the current repositories on the given scope and applies the returned plan in a fixed
 * order: insert first, then disable, and write the flag last.
 */
package de.dalbevik.myzel.repo

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.evvero.database.FDroidDatabase
import org.evvero.database.InitialRepository
import org.evvero.index.RepoManager

/**
 * Adds the extra repo when [dalbevikRepoChanges] asks for it and disables the repo it reports.
 * Runs once; a flag in the "myzel_repos" preferences marks it as done.
 */
internal class DalbevikRepoMove(
  private val context: Context,
  private val db: FDroidDatabase,
  private val repoManager: RepoManager,
  private val scope: CoroutineScope
) {
  companion object

  fun run() {
    val prefs = context.getSharedPreferences("myzel_repos", Context.MODE_PRIVATE)
    // The flag is checked before launching but written only at the coroutine's end, so a run that
    // throws or is cancelled earlier is repeated on the next call.
    if (prefs.getBoolean("dalbevik_apps_1", false)) return
    scope.launch {
      val changes = dalbevikRepoChanges(repoManager.repositories)
      if (changes.add) {
        // When no extra repo has exactly this address, nothing is inserted, but the disable step
        // and the flag still follow.
        loadExtraRepos(context).firstOrNull { it.address == extraRepoAddress(EXTRA_REPO_ADDRESS) }?.let {
          db.getRepositoryDao().insert(
            InitialRepository(
              name = it.name,
              address = it.address,
              mirrors = it.mirrors,
              description = it.description,
              certificate = it.certificate,
              version = 1,
              enabled = true
            )
          )
        }
      }
      // Null means there is nothing to disable; the reported repo is turned off by its repoId
      // rather than deleted.
      changes.disable?.let { repoManager.setRepositoryEnabled(it.repoId, false) }
      prefs.edit { putBoolean("dalbevik_apps_1", true) }
    }
  }
}

/**
 * Starts the one-time repository changes on [scope]; each runs until its flag is written. The app's
 * start (App.onCreate) calls it.
 */
fun startRepoMoves(context: Context, db: FDroidDatabase, repoManager: RepoManager, scope: CoroutineScope) {
  DalbevikRepoMove(context, db, repoManager, scope).run()
  RemovedRepoCleanup(context, repoManager, scope).run()
}
