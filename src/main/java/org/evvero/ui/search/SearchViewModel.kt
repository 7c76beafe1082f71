/*
 * Runs searches for the search screen and keeps their results, the saved searches and the keyboard
 * setting as flows. search and onSearchCleared share searchJob. Each of them cancels the previous
 * job and clears the results before anything else, so a cancelled older search does not replace
 * newer results. The keyboard choice is written both to settings and to a local flow, so the
 * screen sees the change without reading settings again.
 */
package org.evvero.ui.search

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import org.evvero.search.SavedSearch
import org.evvero.search.SearchHelper
import org.evvero.search.SearchManager
import org.evvero.settings.SettingsManager
import org.evvero.ui.categories.CategoryItem
import org.evvero.ui.lists.AppListItem

/** The apps and categories that a search found. */
data class SearchResults(val apps: List<AppListItem>, val categories: List<CategoryItem>)

interface SearchActions {
    fun search(query: String)
    fun onSearchCleared()
    fun clearSearchHistory()
    fun setAutoShowKeyboard(enabled: Boolean)
}

/** What the search screen reads and does. */
interface SearchInfo {
    val searchResults: SearchResults?
    val savedSearches: List<SavedSearch>?
    val categories: List<CategoryItem>?
    val showKeyboard: Boolean
    val autoShowKeyboard: Boolean
    fun onKeyboardShown()
    val actions: SearchActions
}

/**
 * Searches as the query changes; a newer query cancels the search still running. Results are
 * null while a search runs and after the query was cleared.
 */
class SearchViewModel(
    app: Application,
    private val searchManager: SearchManager,
    private val settingsManager: SettingsManager,
) : AndroidViewModel(app), SearchActions {

    private val results = MutableStateFlow<SearchResults?>(null)
    val searchResults: StateFlow<SearchResults?> = results.asStateFlow()

    val savedSearches: StateFlow<List<SavedSearch>> = searchManager.savedSearches

    private val autoShowKeyboardState = MutableStateFlow(settingsManager.showSearchKeyboard)
    val autoShowKeyboard: StateFlow<Boolean> = autoShowKeyboardState.asStateFlow()

    private var searchJob: Job? = null

    override fun search(query: String) {
        searchJob?.cancel()
        results.value = null
        // A query that SearchHelper rejects leaves the results null, the same state a cleared
        // query shows.
        if (!SearchHelper.isSearchable(query)) return
        searchJob = viewModelScope.launch {
            // Only apps come from searchManager; the categories list here is always empty.
            results.value = SearchResults(searchManager.search(query), emptyList())
        }
    }

    override fun onSearchCleared() {
        searchJob?.cancel()
        results.value = null
    }

    override fun clearSearchHistory() = searchManager.clearSearchHistory()

    /**
     * Persists the choice first, then updates the flow the screen collects.
     */
    override fun setAutoShowKeyboard(enabled: Boolean) {
        settingsManager.showSearchKeyboard = enabled
        autoShowKeyboardState.value = enabled
    }
}
