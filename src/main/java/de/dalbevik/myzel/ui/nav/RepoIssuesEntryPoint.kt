package de.dalbevik.myzel.ui.nav

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.evvero.index.RepoManager
import org.evvero.repo.RepoUpdateManager

/**
 * Hilt entry point to obtain the singleton [RepoManager].
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface RepoIssuesEntryPoint {
    /**
     * Lets code outside Hilt injection get the singleton repository manager from the application
     * component.
     */
    fun repoManager(): RepoManager

    /** The manager whose update runs the repository board shows. */
    fun repoUpdateManager(): RepoUpdateManager
}
