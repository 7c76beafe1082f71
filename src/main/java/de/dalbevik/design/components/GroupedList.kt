package de.dalbevik.design.components

import de.dalbevik.design.theme.ThemeSettingsStore

/**
 * Persists the section ids of one grouped screen plus the most recently opened section.
 */
private suspend fun saveOpenSection(
    store: ThemeSettingsStore,
    screenIds: Set<String>,
    lastOpen: String?,
) = store.rememberOpenSection(screenIds, lastOpen)
