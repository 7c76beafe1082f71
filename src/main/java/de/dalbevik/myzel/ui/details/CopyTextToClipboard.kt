package de.dalbevik.myzel.ui.details

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/**
 * Copies plain text to the system clipboard using the Compose clipboard API.
 */
internal suspend fun copyTextToClipboard(clipboard: Clipboard, text: String) {
    // A null label gives the clip no description, so the clipboard shows only the text itself.
    val clipData = ClipData.newPlainText(null, text)
    clipboard.setClipEntry(ClipEntry(clipData))
}
