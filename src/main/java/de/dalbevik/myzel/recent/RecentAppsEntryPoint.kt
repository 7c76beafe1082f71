/*
 * Lets code without constructor injection obtain RecentAppsSource from Hilt's SingletonComponent.
 */
package de.dalbevik.myzel.recent

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/** Hilt entry point exposing the [RecentAppsSource] to Compose code. */
@EntryPoint
@InstallIn(SingletonComponent::class)
public interface RecentAppsEntryPoint {
    public fun recentAppsSource(): RecentAppsSource
}
