/*
 * Composables for the repository screens: the list screen with its top bar and add button, one
 * repository row, a repository's icon, and the empty details pane. The list screen reads its model
 * and sends every action through one RepositoryInfo, so the same object drives both the state and
 * the callbacks. The row gets a ready RepositoryItem and reports its switch through onChecked,
 * without changing the item itself. The icon and the placeholder pane draw what they are given and
 * hold no state.
 */
package org.evvero.ui.repositories

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.ListItem
import de.dalbevik.myzel.ui.compat.OnboardingCard
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.repositories.RefreshAllButton
import de.dalbevik.myzel.ui.repositories.RepositoriesList
import java.net.Proxy
import org.evvero.R
import org.evvero.database.Repository
import org.evvero.download.getImageModel
import org.evvero.ui.icons.packageVariant
import org.evvero.ui.utils.AsyncShimmerImage
import org.evvero.ui.utils.BigLoadingIndicator
import org.evvero.ui.utils.asRelativeTimeString

/** The repository list with its top bar and the button that adds a repository. */
@Composable
fun Repositories(info: RepositoryInfo, isBigScreen: Boolean, onBack: () -> Unit) {
    // The floating button calls info.onAddRepo directly. The content is chosen from info.model at
    // each recomposition.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.app_details_repositories)) },
                // on a big screen the list is a top-level pane with nothing to go back to
                navigationIcon = { if (!isBigScreen) BackButton(onClick = onBack) },
                actions = { RefreshAllButton() },
            )
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                text = { Text(stringResource(R.string.repo_add_new_title)) },
                icon = { Icon(Icons.Filled.Add, contentDescription = null) },
                onClick = info::onAddRepo,
            )
        },
    ) { values ->
        if (info.model.repositories == null) {
            // A null list means the repositories have not arrived yet. An empty list is not the
            // same: it goes on to the Column and the list below.
            BigLoadingIndicator(Modifier.padding(values))
        } else Column(Modifier.padding(values)) {
            // The card shows while the model's showOnboarding is true, and its button reports to
            // info.onOnboardingSeen.
            if (info.model.showOnboarding) {
                OnboardingCard(
                    title = stringResource(R.string.app_details_repositories),
                    text = stringResource(R.string.repo_list_info_text),
                    modifier = Modifier.padding(16.dp),
                    onButtonClick = info::onOnboardingSeen,
                )
            }
            // The Column already applies the scaffold's padding, so the list gets zero padding
            // here. The lazy list state is remembered in this branch, so the scroll position lasts
            // only while the list stays in composition.
            RepositoriesList(info, rememberLazyListState(), PaddingValues())
        }
    }
}

/** One repository: name, address and last update, with a switch that enables or disables it. */
@Composable
fun RepositoryRow(
    repo: RepositoryItem,
    selected: Boolean,
    onChecked: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
) {
    // selected only raises the tonal elevation from 0 to 2 dp. The switch is drawn from
    // repo.enabled, so it changes only when the caller passes an updated item.
    ListItem(
        headlineContent = { Text(repo.name) },
        supportingContent = {
            Column {
                Text(repo.address)
                // A null lastUpdated, or one of zero or less, counts as never updated. For
                // example, 0 shows the never-updated text, while a positive value becomes relative
                // time text.
                val updated = repo.lastUpdated?.takeIf { it > 0 }?.let { asRelativeTimeString(it) }
                    ?: stringResource(R.string.repositories_last_update_never)
                // Any non-null lastError replaces the update time with the error status text. The
                // error's own message is not shown here.
                Text(repo.lastError?.let { stringResource(R.string.myzel_repo_status_error) } ?: updated)
            }
        },
        trailingContent = { Switch(checked = repo.enabled, onCheckedChange = onChecked) },
        modifier = modifier,
        tonalElevation = if (selected) 2.dp else 0.dp,
    )
}

/** The icon of [repo], fetched through its mirrors and [proxy]; the default icon without one. */
@Composable
fun RepoIcon(repo: Repository, proxy: Proxy?, modifier: Modifier = Modifier) {
    // The icon is picked for the default locale list on each composition. When getIcon gives null,
    // the model is null too, and the error painter holds the default repository icon.
    AsyncShimmerImage(
        model = repo.getIcon(androidx.core.os.LocaleListCompat.getDefault())?.getImageModel(repo, proxy),
        contentDescription = null,
        modifier = modifier,
        error = painterResource(R.drawable.ic_repo_app_default),
    )
}

/** The details pane while no repository is chosen. */
@Composable
fun App() {
    // The placeholder fills the whole pane and centres a 64 dp icon.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The outline-variant tint keeps the icon muted, so it reads as a placeholder rather than
        // content.
        Icon(packageVariant, contentDescription = null, Modifier.size(64.dp), tint = MaterialTheme.colorScheme.outlineVariant)
    }
}
