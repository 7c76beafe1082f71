/*
 * Hosts the phone app's navigation. It restores and saves the current tab and every tab's back
 * stack through the saved-state registry, then builds the Compose UI from that state. On each
 * composition it reads the window's pane directive to decide whether the layout is expanded. It
 * builds the decorated entries for the current back stack from every feature's entry builder and
 * passes them, with the main view model's flows, to MainContent. The Navigator wraps the same
 * NavigationState, so navigation and saving see the same stacks.
 */
package org.evvero

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.material3.adaptive.ExperimentalMaterial3AdaptiveApi
import androidx.compose.material3.adaptive.currentWindowAdaptiveInfo
import androidx.compose.material3.adaptive.layout.calculatePaneScaffoldDirective
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation3.runtime.NavKey
import androidx.navigation3.runtime.entryProvider
import androidx.navigation3.runtime.rememberDecoratedNavEntries
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.runtime.serialization.NavKeySerializer
import androidx.savedstate.serialization.decodeFromSavedState
import androidx.savedstate.serialization.encodeToSavedState
import de.dalbevik.myzel.ui.nav.extraNavigationEntries
import kotlinx.serialization.builtins.ListSerializer
import org.evvero.settings.SettingsManager
import org.evvero.ui.MainContent
import org.evvero.ui.MainPresenter
import org.evvero.ui.MainViewModel
import org.evvero.ui.apps.myAppsEntry
import org.evvero.ui.details.appDetailsEntry
import org.evvero.ui.discover.discoverEntry
import org.evvero.ui.lists.appListEntry
import org.evvero.ui.navigation.NavigationState
import org.evvero.ui.navigation.Navigator
import org.evvero.ui.navigation.rememberViewModelStoreNavEntryDecorator
import org.evvero.ui.repositories.repoEntry
import org.evvero.ui.settings.settingsEntry

/**
 * The phone app's one activity: the destinations under the bottom bar or, on wide windows, beside
 * the rail. It owns the back stacks of the tabs.
 */
class MainActivity : Hilt_MainActivity() {

    lateinit var settingsManager: SettingsManager

    lateinit var notificationManager: NotificationManager

    /**
     * Shared with the navigator below. The saved-state provider reads it, and the back handling
     * changes it.
     */
    val navigationState = NavigationState()

    val navigator = Navigator(navigationState)

    @OptIn(ExperimentalMaterial3AdaptiveApi::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The current tab and the tabs' back stacks outlive a recreation of the activity.
        val stacks = ListSerializer(ListSerializer(NavKeySerializer<NavKey>()))
        // The saved form is a list of lists. The first list holds only the current tab; each
        // following list is one tab's stack, and its first key names the tab. For example,
        // [[B],[A, X],[B]] makes B current and sets A's stack to A, X. getValue throws if a first
        // key is not a tab in backStacks.
        savedStateRegistry.consumeRestoredStateForKey(NAVIGATION)?.let { decodeFromSavedState(stacks, it) }?.let { saved ->
            navigationState.topLevelRoute = saved[0][0]
            // The stacks are cleared and refilled in place, so the list objects held in backStacks
            // stay the same.
            saved.drop(1).forEach { stack -> navigationState.backStacks.getValue(stack[0]).apply { clear(); addAll(stack) } }
        }
        // Runs whenever state is saved and writes the same layout that the restore above reads.
        savedStateRegistry.registerSavedStateProvider(NAVIGATION) {
            encodeToSavedState(stacks, listOf(listOf(navigationState.topLevelRoute)) + navigationState.backStacks.values.map { it.toList() })
        }
        setContent {
            val viewModel: MainViewModel = hiltViewModel()
            val model = MainPresenter(
                dynamicColors = viewModel.dynamicColors,
                numUpdates = viewModel.numUpdates,
                appIssues = viewModel.appIssues,
                showOnboarding = viewModel.showOnboarding,
            )
            val directive = calculatePaneScaffoldDirective(currentWindowAdaptiveInfo())
            // More than one horizontal partition counts as a wide window: the entries get
            // isExpanded, and the bottom bar is hidden.
            val isExpanded = directive.maxHorizontalPartitions > 1
            // The decorators give each entry its own saveable UI state and its own view model
            // store.
            val entries = rememberDecoratedNavEntries(
                backStack = navigationState.backStack,
                entryDecorators = listOf(
                    rememberSaveableStateHolderNavEntryDecorator(),
                    rememberViewModelStoreNavEntryDecorator(),
                ),
                entryProvider = entryProvider<NavKey> {
                    discoverEntry(navigator)
                    myAppsEntry(navigator, isExpanded)
                    appDetailsEntry(navigator, isExpanded)
                    appListEntry(navigator)
                    repoEntry(navigator, isExpanded)
                    settingsEntry(navigator)
                    extraNavigationEntries(navigator)
                },
            )
            // Back finishes the activity when the navigator has nothing left to pop.
            MainContent(
                model = model,
                list = entries,
                directive = directive,
                isExpanded = isExpanded,
                showBottomBar = !isExpanded,
                key = navigator.last ?: navigationState.startRoute,
                onOnboardingDone = viewModel::onOnboardingSeen,
                onNavigate = navigator::navigate,
                onBack = { if (!navigator.goBack()) finish() },
            )
        }
    }

    private companion object {
        /**
         * Save and restore must use this same key.
         */
        const val NAVIGATION = "navigation"
    }
}
