/*
 * Gives code outside Hilt injection access to BackupManager from the singleton component.
 */
package de.dalbevik.myzel.backup

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface BackupEntryPoint {
    fun backupManager(): BackupManager
}
