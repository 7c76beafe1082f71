/*
 * Renders the Discover screen from a DiscoverModel inside a scaffold. The top bar holds the app
 * name and a search button that sends NavigationKey.Search through onEvent. The model's subtype
 * picks the body: the first-start panel, a loading indicator, a centred message, or the loaded
 * content, which gets the list, app and category callbacks. FirstStart reads the network state and
 * the update progress. When no update runs, it offers a button that starts a manual repository
 * update through RepoUpdateWorker.
 */
package org.evvero.ui.discover

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation3.runtime.NavKey
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.compat.TopAppBarButton
import de.dalbevik.myzel.ui.discover.DiscoverContent
import org.evvero.R
import org.evvero.download.NetworkState
import org.evvero.repo.RepoUpdateProgress
import org.evvero.repo.RepoUpdateWorker
import org.evvero.ui.lists.AppListType
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.utils.BigLoadingIndicator

/** The Discover screen in each of its states: first start, loading, no enabled repository, loaded. */
@Composable
fun Discover(
    discoverModel: DiscoverModel,
    onAppListClicked: (AppListType) -> Unit,
    onAppClicked: (AppDiscoverItem) -> Unit,
    onEvent: (NavKey) -> Unit,
    modifier: Modifier = Modifier,
) {
    Scaffold(
        modifier = modifier,
        topBar = {
            TopAppBar(title = {
                Text(stringResource(R.string.app_name), overflow = TextOverflow.Clip, softWrap = false, maxLines = 1)
            }, actions = {
                TopAppBarButton(Icons.Filled.Search, stringResource(R.string.search_placeholder)) { onEvent(NavigationKey.Search) }
            })
        },
    ) { padding ->
        val inner = Modifier.fillMaxSize().padding(padding)
        // The when covers each subtype of the sealed DiscoverModel, so a new subtype needs a
        // branch here. The loaded branch does not use inner: its modifier scrolls vertically and
        // applies the scaffold padding inside the scroll, so the padding scrolls with the content.
        when (discoverModel) {
            is FirstStartDiscoverModel -> FirstStart(discoverModel.networkState, discoverModel.repoUpdateState, inner)
            // The two objects are matched by equality, not with is.
            LoadingDiscoverModel -> BigLoadingIndicator(inner)
            // The 16dp padding keeps the centred message off the edges of the screen.
            NoEnabledReposDiscoverModel -> Box(inner.padding(16.dp), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.no_repos_enabled), textAlign = TextAlign.Center)
            }
            is LoadedDiscoverModel -> DiscoverContent(
                discoverModel,
                onListTap = onAppListClicked,
                onAppTap = onAppClicked,
                onCategoryTap = onEvent,
                modifier = Modifier.verticalScroll(rememberScrollState()).padding(padding),
            )
        }
    }
}

/** No repository has an index yet: a button starts the first update, its progress shows while it runs. */
@Composable
fun FirstStart(networkState: NetworkState, repoUpdateState: RepoUpdateProgress?, modifier: Modifier = Modifier) {
    // The context is read during composition because the click lambda runs outside it and needs
    // the context to start the update.
    val context = LocalContext.current
    Column(
        modifier = modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // A null state counts as not updating, so the button shows.
        if (repoUpdateState?.isUpdating == true) {
            // a share of 0 is not known yet
            if (repoUpdateState.progress > 0f) {
                // Determinate bar: a progress of 0.4 fills two fifths of the width.
                LinearProgressIndicator(progress = { repoUpdateState.progress }, modifier = Modifier.fillMaxWidth())
            } else {
                // Indeterminate bar, which is what DiscoverViewModel's first-start model always
                // gets, since it sends a progress of 0f while an update runs.
                LinearProgressIndicator(modifier = Modifier.fillMaxWidth())
            }
        } else {
            // When offline, the error text tells why the button below is disabled.
            if (!networkState.isOnline) {
                Text(stringResource(R.string.banner_no_internet), color = MaterialTheme.colorScheme.error)
            }
            // The button is disabled while networkState reports offline, so a tap can only start
            // the update when online.
            Button(onClick = { RepoUpdateWorker.updateNow(context, manual = true) }, enabled = networkState.isOnline) {
                Text(stringResource(R.string.first_start_button))
            }
        }
    }
}

/** The detail pane beside Discover until an app is opened: empty. */
@Composable
fun AppDetailsPlaceHolder() {
    // fillMaxSize lets the empty box take the whole pane.
    Box(Modifier.fillMaxSize())
}
