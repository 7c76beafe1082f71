/*
 * Shows a refresh icon button that starts an immediate, manual update of all repositories through
 * RepoUpdateWorker. Its enabled state follows the isUpdating flow of a manager fetched through a
 * Hilt entry point. In inspection mode, a button that does nothing is drawn instead.
 */
package de.dalbevik.myzel.ui.repositories

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.myzel.ui.discover.RepoUpdateEntryPoint
import org.evvero.R
import org.evvero.repo.RepoUpdateWorker

// Starts a manual update of all repositories; disabled while an update is running.
@Composable
internal fun RefreshAllButton() {
    val description = stringResource(R.string.myzel_repos_update_all)
    if (LocalInspectionMode.current) {
        // @Preview has no Hilt graph, so the button does nothing here.
        IconButton(onClick = {}) {
            Icon(imageVector = Icons.Default.Refresh, contentDescription = description)
        }
        return
    }
    val context = LocalContext.current
    // Without keys, the entry point lookup runs once for as long as this composable stays in the
    // composition, not on every recomposition.
    val manager = remember {
        EntryPointAccessors.fromApplication(context, RepoUpdateEntryPoint::class.java).repoUpdateManager()
    }
    // Collection follows the lifecycle, so the flag is only observed while the owner is at least
    // started.
    val updating by manager.isUpdating.collectAsStateWithLifecycle()
    // The outer braces are the remember calculation and the inner ones are the click lambda, which
    // is kept unless the context changes.
    val onClick = remember(context) { { RepoUpdateWorker.updateNow(context, manual = true) } }
    IconButton(
        enabled = !updating,
        onClick = onClick,
    ) {
        Icon(imageVector = Icons.Default.Refresh, contentDescription = description)
    }
}
