/*
 * Renders one row of a lazy list of history items as a Material3 ListItem, serving as the
 * index-based item content lambda. Headline, supporting text and badge each come from a per-item
 * composable object invoked in place, and the row sits on a transparent container.
 */
package org.evvero.ui.history

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color

class HistoryItemContent(
    private val items: List<HistoryItem>,
    private val enabled: Boolean?,
) : @Composable() (LazyItemScope.(Int) -> Unit) {
    @Composable
    override fun invoke(it: LazyItemScope, itemIndex: Int) {
        // An index outside items throws, so the list's item count must equal items.size.
        val item = items[itemIndex]

        ListItem(
            headlineContent = {
                HistoryItemHeadline(item)()
            },
            // only an explicitly disabled list is dimmed
            modifier =
                Modifier.then(
                    if (enabled == false) {
                        Modifier.alpha(0.5f)
                    } else {
                        Modifier
                    },
                ),
            supportingContent = {
                HistoryItemSupporting(item)()
            },
            leadingContent = {
                BadgeContent(item)()
            },
            colors =
                ListItemDefaults.colors(
                    containerColor = Color.Transparent,
                ),
        )
    }
}
