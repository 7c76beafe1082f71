/*
 * Hilt entry point for fetching the FavoritesManager from the SingletonComponent where constructor
 * injection isn't available.
 */
package de.dalbevik.myzel.favorites

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

@EntryPoint
@InstallIn(SingletonComponent::class)
interface FavoritesEntryPoint {
    fun favoritesManager(): FavoritesManager
}
