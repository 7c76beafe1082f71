package de.dalbevik.design.theme

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/**
 * Shared DataStore instance for theme preferences.
 *
 * A top-level extension property keeps a single DataStore per process.
 */
val Context.themeDataStore: DataStore<Preferences> by preferencesDataStore(name = "dalbevik_theme")
