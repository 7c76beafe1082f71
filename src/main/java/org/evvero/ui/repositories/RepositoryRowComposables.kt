/*
 * Previews RepositoryRow by stacking three rows built from the sample repoItems, one of them in
 * the updating state. repoItems must hold at least three entries, or the indexing throws.
 */
package org.evvero.ui.repositories

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import org.evvero.ui.utils.repoItems

val repositoryRowPreview: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        RepositoryRow(
            repository = repoItems[0],
            isUpdating = false,
            onCheckBoxClick = {}
        )
        RepositoryRow(
            repository = repoItems[1],
            isUpdating = true,
            onCheckBoxClick = {}
        )
        // copy sets lastUpdated to 0 for this row only and leaves the shared sample item
        // unchanged.
        RepositoryRow(
            repository = repoItems[2].copy(lastUpdated = 0),
            isUpdating = false,
            onCheckBoxClick = {}
        )
    }
}
