/*
 * Keeps four onboarding hints, each backed by a boolean in the "onboarding" preferences and a
 * state flow for the UI. A hint shows while its key is unset or false. Marking it seen stores true
 * and drops the flow to false, so the hint stays hidden after a restart.
 */
package org.evvero.settings

import android.content.Context
import androidx.core.content.edit
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.evvero.ui.settings.LegacyOnboardingManager

/** Which onboarding hints are still to show; each is shown until the user has seen it. */
class OnboardingManager(
    context: Context,
    @Suppress("unused") private val legacyOnboardingManager: LegacyOnboardingManager,
) {
    private val prefs = context.getSharedPreferences("onboarding", Context.MODE_PRIVATE)

    /**
     * Reads its preference once, when the manager is built; later writes to the same key from
     * elsewhere do not reach the flow.
     */
    private inner class Hint(private val key: String) {
        private val show = MutableStateFlow(!prefs.getBoolean(key, false))
        val flow: StateFlow<Boolean> = show.asStateFlow()

        // Stores before updating the flow; edit applies the write asynchronously.
        fun seen() {
            prefs.edit { putBoolean(key, true) }
            show.value = false
        }
    }

    private val main = Hint("mainOnboarding")
    private val repositories = Hint("repositoriesOnboarding")
    private val appIssue = Hint("appIssueHint")
    private val updates = Hint("updatesHint")

    /** The hint on the updates toggle at the app's first start. */
    val showMainOnboarding: StateFlow<Boolean> = main.flow
    fun onMainOnboardingSeen() = main.seen()

    val showRepositoriesOnboarding: StateFlow<Boolean> = repositories.flow
    fun onRepositoriesOnboardingSeen() = repositories.seen()

    val showAppIssueHint: StateFlow<Boolean> = appIssue.flow
    fun onAppIssueHintSeen() = appIssue.seen()

    val showUpdatesHint: StateFlow<Boolean> = updates.flow
    fun onUpdatesHintSeen() = updates.seen()
}
