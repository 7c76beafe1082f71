/*
 * Exposes RepoUpdateManager from the application-level Hilt component to code that Hilt cannot
 * inject.
 */
package de.dalbevik.myzel.ui.discover

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import org.evvero.repo.RepoUpdateManager

@EntryPoint
@InstallIn(SingletonComponent::class)
interface RepoUpdateEntryPoint {
    /**
     * Resolved via EntryPointAccessors.fromApplication.
     */
    fun repoUpdateManager(): RepoUpdateManager
}
