/*
 * Installs each given update in list order. It looks up the stored app by repository and package,
 * then hands it to AppInstallManager together with that repository.
 */
package org.evvero.updates

import android.content.Context
import kotlinx.coroutines.CoroutineScope
import org.evvero.database.FDroidDatabase
import org.evvero.index.RepoManager
import org.evvero.install.AppInstallManager
import org.evvero.ui.apps.AppUpdateItem

/** Installs updates one after the other, each from the repository that offers it. */
class UpdateInstaller(
    @Suppress("unused") private val context: Context,
    private val db: FDroidDatabase,
    private val repoManager: RepoManager,
    private val appInstallManager: AppInstallManager,
    @Suppress("unused") private val scope: CoroutineScope,
) {
    suspend fun updateAll(updates: List<AppUpdateItem>, canAskPreApprovalNow: Boolean) {
        for (item in updates) {
            // A missing app row does not skip the update; its metadata is simply passed on as
            // null.
            val app = db.getAppDao().getApp(item.repoId, item.packageName)
            appInstallManager.install(item.packageName, app?.metadata, item.update, item.installedVersionName,
                repoManager.getRepository(item.repoId), item.iconModel, canAskPreApprovalNow)
        }
    }
}
