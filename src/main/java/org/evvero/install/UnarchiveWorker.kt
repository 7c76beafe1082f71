/*
 * Reinstalls an archived app in the background: it reads the package name from the work input,
 * picks that package's suggested version, loads the app row from that version's repository and
 * hands both to the install manager. The result follows the install state that the manager then
 * holds for the package.
 */
package org.evvero.install

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.evvero.database.DbUpdateChecker
import org.evvero.database.FDroidDatabase
import org.evvero.index.RepoManager

/** Installs an archived app again: its suggested version from its repository. */
class UnarchiveWorker(
    context: Context,
    params: WorkerParameters,
    private val db: FDroidDatabase,
    private val repoManager: RepoManager,
    private val dbUpdateChecker: DbUpdateChecker,
    private val appInstallManager: AppInstallManager,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        // Without a package name in the input there is nothing to look up, so the work fails at
        // once.
        val packageName = inputData.getString(KEY_PACKAGE_NAME) ?: return Result.failure()
        val version = dbUpdateChecker.getSuggestedVersion(packageName) ?: return Result.failure()
        val app = db.getAppDao().getApp(version.repoId, packageName)
        appInstallManager.install(packageName, app?.metadata, version, null,
            repoManager.getRepository(version.repoId), null, false)
        // Success only when the state map shows the package as installed after install returns;
        // any other state, or none, is failure.
        return if (appInstallManager.appInstallStates.value[packageName] is InstallState.Installed) Result.success()
        else Result.failure()
    }

    companion object {
        const val KEY_PACKAGE_NAME = "packageName"
    }
}
