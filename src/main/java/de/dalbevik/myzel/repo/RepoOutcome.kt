package de.dalbevik.myzel.repo

import org.evvero.index.IndexUpdateResult

/** What one repository's update came to, as the update board shows it. */
enum class RepoOutcome {
    CHANGED, UNCHANGED, FAILED;

    companion object {
        fun of(result: IndexUpdateResult): RepoOutcome = when (result) {
            is IndexUpdateResult.Processed -> CHANGED
            IndexUpdateResult.Unchanged -> UNCHANGED
            is IndexUpdateResult.Error -> FAILED
        }
    }
}
