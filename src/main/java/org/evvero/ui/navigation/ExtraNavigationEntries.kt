/*
 * Registers the History, Search and About destinations on a Navigation 3 entry provider, each
 * drawing one screen composable. History and Search get a Hilt view model and collect its state
 * flows with lifecycle awareness, while every back action, and Search's onNav, goes through the
 * shared navigator.
 */
package org.evvero.ui.navigation

import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import de.dalbevik.myzel.ui.About
import de.dalbevik.myzel.ui.history.History
import de.dalbevik.myzel.ui.search.GlobalSearch
import org.evvero.BuildConfig
import org.evvero.ui.history.HistoryViewModel
import org.evvero.ui.search.SearchInfo
import org.evvero.ui.search.SearchViewModel

/** The entries of the More menu's destinations beyond Settings (the install history and About) and of search. */
fun EntryProviderScope<NavKey>.extraNavigationEntries(navigator: Navigator) {
    entry<NavigationKey.History> {
        val vm: HistoryViewModel = hiltViewModel()
        History(
            list = vm.items.collectAsStateWithLifecycle().value,
            useFoundation = vm.useInstallHistory.collectAsStateWithLifecycle().value,
            onToggle = vm::setUseInstallHistory,
            onDeleteAll = vm::deleteAll,
            onBack = { navigator.goBack() },
        )
    }
    entry<NavigationKey.Search> {
        val vm: SearchViewModel = hiltViewModel()
        // The flows are read as plain values here, so each emission recomposes this entry and
        // builds a new SearchInfo holding the latest snapshots.
        val searchResults = vm.searchResults.collectAsStateWithLifecycle().value
        val savedSearches = vm.savedSearches.collectAsStateWithLifecycle().value
        val autoShowKeyboard = vm.autoShowKeyboard.collectAsStateWithLifecycle().value
        GlobalSearch(
            info = object : SearchInfo {
                override val searchResults = searchResults
                override val savedSearches = savedSearches
                // Categories and the manual keyboard flag are fixed here, so the keyboard can only
                // open through autoShowKeyboard, and onKeyboardShown changes no state.
                override val categories = null
                override val showKeyboard = false
                override val autoShowKeyboard = autoShowKeyboard
                override fun onKeyboardShown() {}
                // The view model itself is passed as the actions object for the search screen.
                override val actions = vm
            },
            onNav = { navigator.navigate(it) },
            onBack = { navigator.goBack() },
        )
    }
    entry<NavigationKey.About> {
        About(version = BuildConfig.VERSION_NAME, onBackClick = { navigator.goBack() })
    }
}
