/*
 * Wraps a report string in a platform clip and hands it to the Compose clipboard.
 */
package de.dalbevik.myzel.ui.details

import android.content.ClipData
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.Clipboard

/** Writes [report] to the clipboard as unlabeled plain text. */
internal suspend fun copyReportToClipboard(clipboard: Clipboard, report: String) {
    val clipData = ClipData.newPlainText(null, report)
    // This call suspends, so callers need a coroutine.
    clipboard.setClipEntry(ClipEntry(clipData))
}
