package de.dalbevik.design.settings

import android.content.Context
import android.net.Uri
import android.util.Base64
import de.dalbevik.design.theme.ThemeSettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Imports the font at [uri] and, if that succeeds, makes it the active font.
 */
internal suspend fun importFontSetting(context: Context, uri: Uri, store: ThemeSettingsStore) {
    // A null result means the import failed; the stored font path then stays unchanged.
    importFont(context, uri)?.let { path ->
        store.update { it.copy(customFontPath = path) }
    }
}

/**
 * Copies the font document at [uri] into the fonts folder under the same rules as a restored
 * backup font (size limit, must load as a Typeface, the other fonts go once it does), returning
 * its path, or null if it can't be read or isn't a font: it must start with a TrueType or
 * OpenType signature.
 */
internal suspend fun importFont(context: Context, uri: Uri): String? {
    val bytes = withContext(Dispatchers.IO) {
        runCatching { context.contentResolver.openInputStream(uri)?.use { it.readBytes() } }.getOrNull()
    } ?: return null
    if (bytes.size < 4 || String(bytes, 0, 4, Charsets.ISO_8859_1) !in FONT_SIGNATURES) return null
    val font = JSONObject().put("name", uri.lastPathSegment.orEmpty()).put("data", Base64.encodeToString(bytes, Base64.NO_WRAP))
    return ThemeSettingsStore(context).restoreFont(font)
}

/** The first four bytes of a TrueType, OpenType (CFF) or Apple TrueType font. */
private val FONT_SIGNATURES = setOf("\u0000\u0001\u0000\u0000", "OTTO", "true")
