package org.evvero.index

/** How the update of one repository's index ended. */
sealed interface IndexUpdateResult {
    /** The index is no newer than the one stored. */
    data object Unchanged : IndexUpdateResult

    /** A newer index was stored, with [apps] apps. */
    data class Processed(val apps: Int) : IndexUpdateResult

    data class Error(val e: Exception) : IndexUpdateResult
}
