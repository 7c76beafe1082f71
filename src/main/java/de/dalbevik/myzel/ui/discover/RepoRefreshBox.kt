package de.dalbevik.myzel.ui.discover

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalInspectionMode
import dagger.hilt.android.EntryPointAccessors
import de.dalbevik.design.myzel.RefreshBox
import de.dalbevik.myzel.ui.compat.LocalScaffoldPadding
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.first
import org.evvero.repo.RepoUpdateWorker

/**
 * A [RefreshBox] that triggers a repository refresh.
 *
 * Waits up to 5 s for a refresh to start (so the indicator never disappears
 * before the work begins), then holds it until the refresh finishes.
 *
 * In inspection mode the content is rendered without the refresh wrapper.
 */
@Composable
fun RepoRefreshBox(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit,
) {
    // Previews and inspection have no application graph, so the entry point lookup below would
    // fail there.
    if (LocalInspectionMode.current) {
        Box(modifier = modifier, content = { content() })
        return
    }
    val context = LocalContext.current
    // The entry point is resolved once per composition and reused across recompositions.
    val repoUpdateManager = remember {
        EntryPointAccessors.fromApplication(context, RepoUpdateEntryPoint::class.java)
            .repoUpdateManager()
    }
    // Keying the effect on this value restarts it on each change, so setting it false ends the
    // wait.
    var pullRefreshing by remember { mutableStateOf(false) }

    // Wait for the refresh to start, so the indicator doesn't disappear
    // before the refresh even has a chance to start, then wait for it to finish.
    LaunchedEffect(pullRefreshing) {
        if (pullRefreshing) {
            // The 5 s timeout exists because updateNow may never flip isUpdating, and waiting on
            // first { it } alone could then suspend forever.
            val started = withTimeoutOrNull(5_000L) {
                repoUpdateManager.isUpdating.first { it }
            }
            // A null result means the timeout passed without an update starting, so the wait for
            // completion is skipped and the indicator resets after at most 5 seconds.
            if (started != null) repoUpdateManager.isUpdating.first { !it }
            // update done or never started, reset manually to prevent it from hanging forever
            pullRefreshing = false
        }
    }

    RefreshBox(
        refreshing = pullRefreshing,
        onRefresh = {
            pullRefreshing = true
            RepoUpdateWorker.updateNow(context)
        },
        modifier = modifier,
        threshold = LocalScaffoldPadding.current.calculateTopPadding(),
        content = content,
    )
}
