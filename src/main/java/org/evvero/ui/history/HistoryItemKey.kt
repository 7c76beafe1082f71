/*
 * Maps a lazy-list index to the key computed for the history item there.
 */
package org.evvero.ui.history

class HistoryItemKey(
    private val key: (internal: HistoryItem) -> Any,
    private val items: List<HistoryItem>,
) : (Int) -> Any {
    override fun invoke(index: Int) =
        key(items[index])
}
