package org.evvero.search

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The searches the user made, each query once with its latest time, in shared preferences. */
class SearchHistoryManager(context: Context) {
    private val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)

    private val _searches = MutableStateFlow(read())

    /** The saved searches, newest first. */
    val searches: StateFlow<List<SavedSearch>> = _searches.asStateFlow()

    @Synchronized
    fun save(query: String) {
        val trimmed = query.trim()
        prefs.edit { putLong(trimmed, System.currentTimeMillis()) }
        _searches.value = read()
    }

    @Synchronized
    fun clear() {
        prefs.edit { clear() }
        _searches.value = emptyList()
    }

    private fun read(): List<SavedSearch> =
        prefs.all.map { (query, time) -> SavedSearch(time as Long, query) }.sortedByDescending { it.time }
}
