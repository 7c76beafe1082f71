package de.dalbevik.myzel.watch

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Zugang zum [WatchInstaller] aus dem Singleton-Behälter für Stellen ohne Injektion. */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WatchInstallerEntryPoint {
    /**
     * Lets non-injected code such as composables fetch the singleton installer.
     */
    fun watchInstaller(): WatchInstaller
}
