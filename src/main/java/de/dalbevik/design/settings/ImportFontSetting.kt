package de.dalbevik.design.settings

import android.content.Context
import android.net.Uri
import de.dalbevik.design.theme.ThemeSettingsStore

/**
 * Imports the font at [uri] and, if that succeeds, makes it the active font.
 */
internal suspend fun importFontSetting(context: Context, uri: Uri, store: ThemeSettingsStore) {
    // A null result means the import failed; the stored font path then stays unchanged.
    importFont(context, uri)?.let { path ->
        store.update { it.copy(fontPath = path) }
    }
}
