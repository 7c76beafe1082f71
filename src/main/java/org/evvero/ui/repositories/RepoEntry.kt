/*
 * Registers three navigation entries for the repository screens: a list pane, a detail pane and an
 * add-repository screen. The list and detail panes share the "repos" scene key, so a list-detail
 * layout can show them side by side. Each entry gets its view model from Hilt, collects its state
 * in a lifecycle-aware way, and turns UI callbacks into view model calls or navigator changes. The
 * navigator back stack is the shared state: callbacks read its last key, then push, replace or pop
 * keys.
 */
package org.evvero.ui.repositories

import androidx.compose.material3.adaptive.navigation3.ListDetailSceneStrategy
import androidx.compose.runtime.LaunchedEffect
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation3.runtime.EntryProviderScope
import androidx.navigation3.runtime.NavKey

import org.evvero.ui.lists.AppListType
import org.evvero.ui.navigation.NavigationKey
import org.evvero.ui.navigation.Navigator
import org.evvero.ui.repositories.add.AddRepo
import org.evvero.ui.repositories.add.AddRepoViewModel
import org.evvero.ui.repositories.details.RepoDetails
import org.evvero.ui.repositories.details.RepoDetailsInfo
import org.evvero.ui.repositories.details.RepoDetailsModel
import org.evvero.ui.repositories.details.RepoDetailsViewModel
import org.evvero.ui.utils.BigLoadingIndicator

fun EntryProviderScope<NavKey>.repoEntry(navigator: Navigator, isBigScreen: Boolean) {
    entry<NavigationKey.Repos>(
        metadata = ListDetailSceneStrategy.listPane(
            sceneKey = "repos",
            detailPlaceholder = { App() },
        ),
    ) {
        val vm: RepositoriesViewModel = hiltViewModel()
        // The object is rebuilt on each recomposition, so it always carries the latest collected
        // model and the current top of the back stack.
        val info = object : RepositoryInfo {
            override val model: RepositoryModel =
                vm.model.collectAsStateWithLifecycle().value
            // the selected repository is only highlighted when list and details are shown together
            override val currentRepositoryId: Long? = if (isBigScreen) {
                (navigator.last as? NavigationKey.RepoDetails)?.repoId
            } else null

            override fun onOnboardingSeen() = vm.onOnboardingSeen()

            // Replacing an existing details key keeps a single details entry on the stack when
            // switching repositories. For example, [Repos, RepoDetails(1)] becomes [Repos,
            // RepoDetails(2)] after selecting 2, not [Repos, RepoDetails(1), RepoDetails(2)].
            override fun onRepositorySelected(repositoryItem: RepositoryItem) {
                val detailsKey = NavigationKey.RepoDetails(repositoryItem.repoId)
                if (navigator.last is NavigationKey.RepoDetails) {
                    navigator.replaceLast(detailsKey)
                } else {
                    navigator.navigate(detailsKey)
                }
            }

            override fun onRepositoryEnabled(repoId: Long, enabled: Boolean) =
                vm.onRepositoryEnabled(repoId, enabled)

            override fun onNotWarnWhenMetered() = vm.onNotWarnWhenMetered()

            override fun onAddRepo() = navigator.navigate(NavigationKey.AddRepo())

            override fun onRepositoryMoved(fromRepoId: Long, toRepoId: Long) =
                vm.onRepositoriesMoved(fromRepoId, toRepoId)

            override fun onRepositoriesFinishedMoving(fromRepoId: Long, toRepoId: Long) =
                vm.onRepositoriesFinishedMoving(fromRepoId, toRepoId)
        }
        // The trailing lambda is the back action and pops the top key.
        Repositories(info, isBigScreen) { navigator.goBack() }
    }
    // Using the same scene key as the list pane lets the strategy pair this detail pane with that
    // list.
    entry<NavigationKey.RepoDetails>(
        metadata = ListDetailSceneStrategy.detailPane(sceneKey = "repos"),
    ) { key ->
        val vm = hiltViewModel<RepoDetailsViewModel, RepoDetailsViewModel.Factory> { factory ->
            factory.create(key.repoId)
        }
        // the model is null until the repository is first read
        val model = vm.model.collectAsStateWithLifecycle().value ?: return@entry BigLoadingIndicator()
        val info = object : RepoDetailsInfo {
            override val model: RepoDetailsModel = model
            override val actions: RepoDetailsViewModel = vm
        }
        RepoDetails(
            info = info,
            onAppListClick = { type, repoId ->
                navigator.navigate(NavigationKey.AppList(
                    AppListType.Repository(type, repoId)
                ))
            },
            onBack = if (isBigScreen) null else {{ navigator.goBack() }}
        )
    }
    entry<NavigationKey.AddRepo> { key ->
        val vm: AddRepoViewModel = hiltViewModel()
        // Keying the effect on the navigation key means the fetch starts once for that key rather
        // than on every recomposition. It starts only when the key carries a uri.
        LaunchedEffect(key) {
            if (key.uri != null) vm.onFetchRepo(key.uri)
        }
        AddRepo(
            state = vm.state.collectAsStateWithLifecycle().value,
            networkState = vm.networkState,
            proxyConfig = vm.proxyConfig,
            onFetchRepo = vm::onFetchRepo,
            onNotWarnWhenMetered = vm::onNotWarnWhenMetered,
            addFetchedRepo = vm::addFetchedRepository,
            onOpenRepository = { repoId ->
                navigator.goBack()
                navigator.navigate(NavigationKey.RepoDetails(repoId))
            },
            onAddedRepository = { name, repoId ->
                navigator.goBack()
                navigator.navigate(NavigationKey.RepoDetails(repoId))
                navigator.navigate(NavigationKey.AppList(
                    AppListType.Repository(name, repoId)
                ))
            },
            onBack = { navigator.goBack() },
        )
    }
}
