/*
 * Composable that shows a history item's label in a BadgedBox, with the item's icon drawn as the
 * badge.
 */
package org.evvero.ui.history

import androidx.compose.material3.BadgedBox
import androidx.compose.runtime.Composable

internal class BadgeContent(
    private val item: HistoryItem,
) : @Composable() (() -> Unit) {
    @Composable
    override fun invoke() {
        BadgedBox(
            badge = {
                BadgeIcon(item)()
            },
        ) {
            BadgeLabel(item)()
        }
    }
}
