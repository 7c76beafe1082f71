/*
 * Snapshot of the main screen's state that MainPresenter builds and MainContent reads.
 */
package org.evvero.ui

data class MainModel(
    val dynamicColors: Boolean,
    val numUpdates: Int,
    val hasAppIssues: Boolean,
    val showOnboarding: Boolean,
)
