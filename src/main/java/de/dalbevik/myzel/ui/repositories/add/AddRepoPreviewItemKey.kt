package de.dalbevik.myzel.ui.repositories.add

import org.evvero.database.MinimalApp

// Maps a lazy list index to the key of the item at that index.
class AddRepoPreviewItemKey(
    private val key: (MinimalApp) -> Any?,
    private val items: List<MinimalApp>,
) : (Int) -> Any? {
    /**
     * Index must be within items, or this throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
