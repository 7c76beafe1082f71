package de.dalbevik.myzel.watch.ui

import androidx.compose.foundation.relocation.BringIntoViewRequester

import kotlinx.coroutines.delay

/**
 * Once the keyboard takes up space, waits briefly and then asks for the view to be brought into
 * sight.
 */
suspend fun keepAboveKeyboard(displaceDp: Int, view: BringIntoViewRequester) {
    // Zero or negative displacement means no keyboard inset, so nothing is scrolled.
    if (displaceDp <= 0) return
    // The short wait gives layout a frame to apply the keyboard inset before bringing the view
    // into sight.
    delay(100)
    view.bringIntoView()
}
