package de.dalbevik.myzel.ui.repositories.add

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.Clipboard

/**
 * Copies the text of the clipboard's first item into [address], trimmed of whitespace.
 */
private suspend fun readClipboardAddress(
    clipboard: Clipboard,
    address: MutableState<String>,
) {
    // Only the first clip item is read; an empty, missing or non-text clipboard leaves address
    // unchanged.
    val entry = clipboard.getClipEntry()
    val text = entry?.clipData?.takeIf { it.itemCount > 0 }?.getItemAt(0)?.text?.toString()
    if (text != null) address.value = text.trim()
}
