/*
 * Maps a lazy-list index to the content type of the history item at that index.
 */
package org.evvero.ui.history

class HistoryItemContentType(
    private val contentType: (internal: HistoryItem) -> Any?,
    private val items: List<HistoryItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int) =
        contentType(items[index])
}
