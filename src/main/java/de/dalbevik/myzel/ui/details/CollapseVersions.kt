/*
 * Sets the shared flag to false, so composables reading it recompose.
 */
package de.dalbevik.myzel.ui.details

import androidx.compose.runtime.MutableState

/**
 * Collapses the versions list.
 */
internal suspend fun collapseVersions(showAll: MutableState<Boolean>) {
    showAll.value = false
}
