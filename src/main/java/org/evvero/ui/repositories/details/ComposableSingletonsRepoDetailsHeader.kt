/*
 * Renders RepoDetailsHeader with getRepository() sample data, a fixed count of 45 apps, a null
 * website handler and a no-op update callback.
 */
package org.evvero.ui.repositories.details

import androidx.compose.runtime.Composable
import org.evvero.ui.utils.getRepository

@Composable
@Suppress("UnusedPrivateMember")
private fun RepoDetailsHeaderPreview() {
    val repository = getRepository()
    RepoDetailsHeader(
        repository = repository,
        numApps = 45,
        onWebsiteClicked = null,
        updateRepository = { _, _ -> },
    )
}
