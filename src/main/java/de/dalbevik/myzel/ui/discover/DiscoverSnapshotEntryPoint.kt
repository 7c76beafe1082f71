/*
 * Lets code that cannot be injected, such as rememberSnapshotItems, get the singleton
 * DiscoverSnapshot from Hilt.
 */
package de.dalbevik.myzel.ui.discover

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Entry point for [rememberSnapshotItems].
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface DiscoverSnapshotEntryPoint {
    fun discoverSnapshot(): DiscoverSnapshot
}
