/*
 * Builds the RepoManager from the database, downloader factory and HTTP manager, with a
 * compatibility check that hands each element's package manifest to the CompatibilityChecker.
 */
package org.evvero.repo

import android.content.Context
import org.evvero.CompatibilityChecker
import org.evvero.database.FDroidDatabase
import org.evvero.download.DownloaderFactory
import org.evvero.download.HttpManager
import org.evvero.index.RepoManager

/** The RepoManager that the checked-in Dagger component gets through this module. */
object RepositoryModule {
    fun provideRepoManager(
        context: Context,
        db: FDroidDatabase,
        downloaderFactory: DownloaderFactory,
        httpManager: HttpManager,
        compatibilityChecker: CompatibilityChecker,
    ): RepoManager = RepoManager(context, db, downloaderFactory, httpManager, { compatibilityChecker.isCompatible(it.packageManifest) })
}
