package org.evvero.search

object SearchHelper {
    /** Whether [text] is worth a search: it has something besides blanks. */
    fun isSearchable(text: CharSequence): Boolean = text.isNotBlank()
}
