package org.evvero.ui.navigation

import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey
import de.dalbevik.myzel.ui.About
import de.dalbevik.myzel.ui.history.History
import org.evvero.BuildConfig
import org.evvero.ui.history.HistoryViewModel

/** The entries of the More menu's destinations beyond Settings: the install history and About. */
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
    entry<NavigationKey.About> {
        About(version = BuildConfig.VERSION_NAME, onBackClick = { navigator.goBack() })
    }
}
