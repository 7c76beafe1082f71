/*
 * Supplies private preview composables for the repository details screen. There are sample renders
 * of the delete action's text and icon, and a full RepoDetails render built from
 * getRepoDetailsInfo() sample data with no-op callbacks. Only RepoDetailsThemedPreview carries
 * @PreviewLightDark: it wraps RepoDetailsPreview in FDroidContent, so the tooling shows that
 * render in light and dark themes.
 */
package org.evvero.ui.repositories.details

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.hideFromAccessibility
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.PreviewLightDark
import org.evvero.R
import org.evvero.ui.FDroidContent
import org.evvero.ui.utils.getRepoDetailsInfo

@Composable
@Suppress("UnusedPrivateMember")
private fun RepoDetailsEmptyContent() {
}

@Composable
@Suppress("UnusedPrivateMember")
private fun DeleteTextPreview() {
    Text(text = stringResource(R.string.delete))
}

@Composable
@Suppress("UnusedPrivateMember")
private fun DeleteIconPreview() {
    Icon(
        imageVector = Icons.Default.Delete,
        contentDescription = null,
        modifier = Modifier.semantics { hideFromAccessibility() },
    )
}

@Composable
@Suppress("UnusedPrivateMember")
private fun RepoDetailsPreview() {
    val data = getRepoDetailsInfo()
    RepoDetails(
        data = data,
        updateRepository = { _, _ -> },
        removeRepository = { },
    )
}

@PreviewLightDark
@Composable
@Suppress("UnusedPrivateMember")
private fun RepoDetailsThemedPreview() = FDroidContent {
    RepoDetailsPreview()
}
