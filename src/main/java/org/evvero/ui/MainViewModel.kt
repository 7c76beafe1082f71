/*
 * Gathers the main screen's state from the settings, update and onboarding managers: the dynamic
 * colours flag from the preferences flow, the update count as a state flow, and the app issues and
 * main onboarding flag passed through. Creating the view model starts a load of the updates.
 */
package org.evvero.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import org.evvero.database.FDroidDatabase
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdatesManager

/** What the main screen shows around the destinations: theme, update badge, issues, onboarding. */
@Suppress("UNUSED_PARAMETER")
class MainViewModel(
    db: FDroidDatabase,
    settingsManager: SettingsManager,
    updatesManager: UpdatesManager,
    private val onboardingManager: OnboardingManager,
    ioScope: CoroutineScope,
) : ViewModel() {

    /**
     * A missing "dynamicColors" key counts as false.
     */
    val dynamicColors: Flow<Boolean> =
        settingsManager.prefsFlow.map { it.get<Boolean>("dynamicColors") ?: false }

    /**
     * Collects from the start and shows 0 while the updates are null or not yet loaded.
     */
    val numUpdates: StateFlow<Int> = updatesManager.updates
        .map { it?.size ?: 0 }
        .stateIn(viewModelScope, SharingStarted.Eagerly, 0)

    val appIssues: StateFlow<Collection<Any>?> = updatesManager.appsWithIssues

    val showOnboarding: StateFlow<Boolean> = onboardingManager.showMainOnboarding

    init {
        // the badge counts the updates from the start
        updatesManager.loadUpdates()
    }

    fun onOnboardingSeen() = onboardingManager.onMainOnboardingSeen()
}
