package org.evvero.search

/** A search the user made, and when. */
data class SavedSearch(val time: Long, val query: String)
