/*
 * Collects the four input flows as Compose state and combines their current values into a
 * MainModel on each recomposition. Dynamic colours read as false until that flow emits. App issues
 * count only when the collection is non-null and non-empty.
 */
package org.evvero.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

@Composable
fun MainPresenter(
    dynamicColors: Flow<Boolean>,
    numUpdates: StateFlow<Int>,
    appIssues: StateFlow<Collection<Any>?>,
    showOnboarding: StateFlow<Boolean>,
): MainModel {
    val dynamicColorsState = dynamicColors.collectAsState(initial = false)
    val numUpdatesState = numUpdates.collectAsState()
    val appIssuesState = appIssues.collectAsState()
    val showOnboardingState = showOnboarding.collectAsState()
    return MainModel(
        dynamicColors = dynamicColorsState.value,
        numUpdates = numUpdatesState.value,
        hasAppIssues = appIssuesState.value?.isNotEmpty() == true,
        showOnboarding = showOnboardingState.value
    )
}
