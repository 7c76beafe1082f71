/*
 * Renders RepoSettings for four ArchiveState values: UNKNOWN, LOADING, ENABLED and DISABLED. Each
 * uses the same getRepository() sample and no-op callbacks, so only the archive state differs
 * between renders. Only the ENABLED variant carries @PreviewLightDark.
 */
package org.evvero.ui.repositories.details

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.PreviewLightDark
import org.evvero.ui.utils.getRepository

@Composable
@Suppress("UnusedPrivateMember")
private fun RepoSettingsUnknownPreview() {
    RepoSettings(
        repository = getRepository(),
        archiveState = ArchiveState.UNKNOWN,
        setArchiveState = { },
        updateRepository = { _, _ -> },
    )
}

@Composable
@Suppress("UnusedPrivateMember")
private fun RepoSettingsLoadingPreview() {
    RepoSettings(
        repository = getRepository(),
        archiveState = ArchiveState.LOADING,
        setArchiveState = { },
        updateRepository = { _, _ -> },
    )
}

@PreviewLightDark
@Composable
@Suppress("UnusedPrivateMember")
private fun RepoSettingsEnabledPreview() {
    RepoSettings(
        repository = getRepository(),
        archiveState = ArchiveState.ENABLED,
        setArchiveState = { },
        updateRepository = { _, _ -> },
    )
}

@Composable
@Suppress("UnusedPrivateMember")
private fun RepoSettingsDisabledPreview() {
    RepoSettings(
        repository = getRepository(),
        archiveState = ArchiveState.DISABLED,
        setArchiveState = { },
        updateRepository = { _, _ -> },
    )
}
