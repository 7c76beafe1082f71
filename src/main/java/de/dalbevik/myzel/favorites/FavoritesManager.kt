package de.dalbevik.myzel.favorites

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.updateAndGet

/**
 * Keeps the set of favourited package names, persisted in SharedPreferences
 * and exposed as a reactive [StateFlow].
 */
class FavoritesManager(context: Context) {

    companion object {
        private const val KEY_FAVORITES = "favorites"
    }

    private val prefs: SharedPreferences =
        context.getSharedPreferences("myzel_favorites", Context.MODE_PRIVATE)

    /**
     * A missing key starts as an empty set; the stored set is copied so later preference writes
     * cannot change it.
     */
    private val _favorites =
        MutableStateFlow(prefs.getStringSet(KEY_FAVORITES, null)?.toSet() ?: emptySet())

    /** The current set of favourite package names. */
    val favorites: StateFlow<Set<String>> = _favorites.asStateFlow()

    /** Toggles [packageName] and returns whether it is a favourite afterwards. */
    fun toggle(packageName: String): Boolean =
        save { if (packageName in it) it - packageName else it + packageName }
            .contains(packageName)

    /** Replaces the whole set. */
    fun replaceAll(packageNames: Set<String>) {
        // An empty set clears all favourites.
        save { packageNames }
    }

    private fun save(transform: (Set<String>) -> Set<String>): Set<String> {
        // Updates the flow atomically first, so concurrent toggles each see the other's result
        // before persisting.
        val new = _favorites.updateAndGet(transform)
        // Stores a fresh HashSet because SharedPreferences must not hold a set the caller may
        // mutate.
        prefs.edit { putStringSet(KEY_FAVORITES, HashSet(new)) }
        return new
    }
}
