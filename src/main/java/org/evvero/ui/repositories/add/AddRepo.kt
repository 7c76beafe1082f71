/*
 * Draws each step of adding a repository from the AddRepoState it is given. The steps are the
 * intro form, a progress screen while the index is fetched, the preview once a repository has been
 * received, a progress screen while adding, and the error screen. Every action leaves through the
 * callbacks, so the screen keeps no state of its own beyond collecting the network state. The
 * helper at the end gives the text shown when the device's owner forbids apps from unknown
 * sources.
 */
package org.evvero.ui.repositories.add

import android.content.Context
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import de.dalbevik.myzel.ui.compat.BackButton
import de.dalbevik.myzel.ui.compat.Scaffold
import de.dalbevik.myzel.ui.compat.TopAppBar
import de.dalbevik.myzel.ui.nav.displayName
import de.dalbevik.myzel.ui.repositories.add.AddRepoErrorScreen
import de.dalbevik.myzel.ui.repositories.add.AddRepoIntroContent
import de.dalbevik.myzel.ui.repositories.add.AddRepoPreviewScreen
import de.dalbevik.myzel.ui.repositories.add.AddRepoProgressScreen
import java.net.Proxy
import kotlinx.coroutines.flow.StateFlow
import org.evvero.R
import org.evvero.download.NetworkState
import org.evvero.repo.AddRepoError
import org.evvero.repo.AddRepoState
import org.evvero.repo.Added
import org.evvero.repo.Adding
import org.evvero.repo.Fetching
import org.evvero.repo.None

/**
 * Adding a repository: the address form, then the fetched repository's preview with its apps,
 * and once it is added, [onAddedRepository] with its name and id.
 */
@Composable
fun AddRepo(
    state: AddRepoState,
    networkState: StateFlow<NetworkState>,
    proxyConfig: Proxy?,
    onFetchRepo: (String) -> Unit,
    onNotWarnWhenMetered: () -> Unit,
    addFetchedRepo: () -> Unit,
    onOpenRepository: (Long) -> Unit,
    onAddedRepository: (String, Long) -> Unit,
    onBack: () -> Unit,
) {
    // The effect is keyed on state, so onAddedRepository runs when an Added state arrives. It runs
    // again only if state changes to an unequal value.
    LaunchedEffect(state) {
        if (state is Added) onAddedRepository(state.repo.displayName(), state.repo.repoId)
    }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(R.string.repo_add_new_title)) },
                navigationIcon = { BackButton(onClick = onBack) },
            )
        },
    ) { values ->
        val modifier = Modifier.padding(values)
        // None and Adding are matched as objects, and the other states by their type.
        when (state) {
            // The network state is collected only in this branch, and only while the lifecycle is
            // at least started. The form's callbacks lead to fetching an address and to turning
            // off the metered-network warning.
            None -> AddRepoIntroContent(
                state = networkState.collectAsStateWithLifecycle().value,
                onAddRepo = onFetchRepo,
                onAllowed = onNotWarnWhenMetered,
                values = values,
            )
            // the repository's index is still on its way
            is Fetching -> if (state.receivedRepo == null) {
                AddRepoProgressScreen(stringResource(R.string.myzel_details_status_loading), modifier)
            } else {
                // The preview gets the whole Fetching state and the proxy. Its add action calls
                // addFetchedRepo, and its open action calls onOpenRepository with an id.
                AddRepoPreviewScreen(
                    fetching = state,
                    proxy = proxyConfig,
                    modifier = modifier,
                    onAddRepo = addFetchedRepo,
                    onOpenExisting = onOpenRepository,
                )
            }
            // Added shows progress too, with back disabled. Leaving this state is left to
            // onAddedRepository, which the effect above calls.
            Adding, is Added -> AddRepoProgressScreen(
                stringResource(R.string.myzel_details_status_loading),
                modifier,
                backEnabled = false,
            )
            is AddRepoError -> AddRepoErrorScreen(state, modifier)
        }
    }
}

/** Why no repository can be added where the device's owner forbids apps from unknown sources. */
fun getDisallowInstallUnknownSourcesErrorMessage(context: Context): String =
    context.getString(R.string.has_disallow_install_unknown_sources)
