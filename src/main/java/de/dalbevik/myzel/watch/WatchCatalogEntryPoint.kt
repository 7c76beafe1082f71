package de.dalbevik.myzel.watch

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * The watch catalog for consumers outside Hilt injection that hold an application context.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface WatchCatalogEntryPoint {
    /**
     * Returns the singleton-scoped catalog, so every caller shares one instance and its eagerly
     * started flows.
     */
    fun watchCatalog(): WatchCatalog
}
