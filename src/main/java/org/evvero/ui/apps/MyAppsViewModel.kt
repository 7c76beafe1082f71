/*
 * Builds the My apps screen state from several flows. Installed packages are looked up in the
 * database. The install states of this run show unless the user cleared them. Updates and apps
 * with issues come from the updates manager. All of these are combined with the onboarding hints,
 * the network state and the query into one MyAppsModel. That model is shared while the screen
 * collects it and is kept for five seconds after the last collector leaves. Most actions are
 * forwarded to the managers; clearing finished installs only records them in a local map that the
 * installing list filters against.
 */
package org.evvero.ui.apps

import android.app.Application
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.os.LocaleListCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.evvero.database.FDroidDatabase
import org.evvero.download.NetworkMonitor
import org.evvero.download.NetworkState
import org.evvero.download.PackageName
import org.evvero.index.RepoManager
import org.evvero.install.AppInstallManager
import org.evvero.install.InstallState
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.OnboardingManager
import org.evvero.settings.SettingsManager
import org.evvero.updates.UpdatesManager

/** An installed app of a repository, as the "installed" section lists it. */
data class InstalledAppItem(
    override val packageName: String,
    override val name: String,
    val versionName: String,
    val installedVersionCode: Long,
    val lastUpdated: Long,
    override val iconModel: Any?,
) : MyAppItem(), MyInstalledAppItem {
    /**
     * Code that knows only MyInstalledAppItem can read this item's version name through this
     * property.
     */
    override val installedVersionName: String get() = versionName
}

/** An app whose download or install runs now or ended in this run. */
data class InstallingAppItem(
    override val packageName: String,
    override val name: String,
    val installState: InstallState,
    override val iconModel: Any?,
) : MyAppItem()

/** An app item that knows the version installed on the device. */
interface MyInstalledAppItem {
    val installedVersionName: String
}

/**
 * appUpdates and appsWithIssue are null whenever the updates manager's flows give null. This view
 * model always fills installingApps and installedApps.
 */
data class MyAppsModel(
    val installingApps: List<InstallingAppItem>,
    val appUpdates: List<AppUpdateItem>?,
    val appsWithIssue: List<AppWithIssueItem>?,
    val installedApps: List<InstalledAppItem>?,
    val showClearInstallingAppsButton: Boolean,
    val showUpdatesHint: Boolean,
    val showAppIssueHint: Boolean,
    val networkState: NetworkState,
    val searchQuery: String = "",
) {
    /** The download size of all updates, as far as the index tells. */
    val appUpdatesBytes: Long get() = appUpdates.orEmpty().sumOf { it.update.size ?: 0L }

    /**
     * Any non-empty query counts, blanks included: a query of " " still filters names by whether
     * they contain a space.
     */
    fun isSearching(): Boolean = searchQuery.isNotEmpty()
}

/**
 * What the list's buttons can ask for; MyAppsViewModel implements all five.
 */
interface MyAppsActions {
    fun updateAll()
    fun onUpdatesHintSeen()
    fun onAppIssueHintSeen()
    fun onNotWarnWhenMetered()
    fun removeInstallingApps()
}

/**
 * Bundles a model with its actions for MyAppsList; MyAppsEntry builds a new one on each
 * composition.
 */
interface MyAppsInfo {
    val model: MyAppsModel
    val actions: MyAppsActions
}

/**
 * The user's apps: updates, installs of this run, apps with issues and the installed apps that a
 * repository knows; the search query in the saved state narrows all of them by name.
 */
@OptIn(ExperimentalCoroutinesApi::class)
@Suppress("UNUSED_PARAMETER")
class MyAppsViewModel(
    app: Application,
    private val scope: CoroutineScope,
    savedStateHandle: SavedStateHandle,
    db: FDroidDatabase,
    private val settingsManager: SettingsManager,
    installedAppsCache: InstalledAppsCache,
    private val onboardingManager: OnboardingManager,
    appInstallManager: AppInstallManager,
    networkMonitor: NetworkMonitor,
    private val updatesManager: UpdatesManager,
    repoManager: RepoManager,
) : AndroidViewModel(app), MyAppsActions {

    /**
     * Read once, when the view model is made, so a later locale change does not rename items until
     * a new view model exists.
     */
    private val locales = LocaleListCompat.getDefault()

    /** The finished installs that the user cleared from the list; a new install shows again. */
    private val clearedInstalls = MutableStateFlow<Map<String, InstallState>>(emptyMap())

    /**
     * Each new set of installed packages cancels the previous database query and starts one for
     * the new package names. Only apps that the database returns and that are still in the
     * installed map become items.
     */
    private val installedApps = installedAppsCache.installedApps.flatMapLatest { installed ->
        db.getAppDao().getAppsFlow(installed.keys.toList()).map { apps ->
            apps.mapNotNull { item ->
                val info = installed[item.packageName] ?: return@mapNotNull null
                // Falls back to the package name when there is no localized name, and to an empty
                // string when there is no version name. Items sort by name, ignoring case.
                InstalledAppItem(
                    packageName = item.packageName,
                    name = item.getName(locales) ?: item.packageName,
                    versionName = info.versionName ?: "",
                    installedVersionCode = PackageInfoCompat.getLongVersionCode(info),
                    lastUpdated = item.lastUpdated,
                    iconModel = PackageName(item.packageName, null),
                )
            }.sortedBy { it.name.lowercase() }
        }
    }

    /**
     * A cleared state stays hidden only while it is equal to the current state. For example, a
     * package cleared as Installed shows again once it moves to Downloading, because the two
     * states differ.
     */
    private val installingApps = combine(appInstallManager.appInstallStates, clearedInstalls) { states, cleared ->
        states.filter { (packageName, state) -> cleared[packageName] != state }.map { (packageName, state) ->
            InstallingAppItem(packageName, state.appName() ?: packageName, state, PackageName(packageName, null))
        }
    }

    /**
     * The four lists are joined into Lists first, so the outer combine takes five flows. Nothing
     * is emitted until every source has emitted once, so model starts as null.
     */
    val model: StateFlow<MyAppsModel?> = combine(
        combine(installingApps, updatesManager.updates, updatesManager.appsWithIssues, installedApps, ::Lists),
        onboardingManager.showUpdatesHint,
        onboardingManager.showAppIssueHint,
        networkMonitor.networkState,
        savedStateHandle.getStateFlow("query", ""),
    ) { lists, updatesHint, issueHint, networkState, query ->
        fun <T : MyAppItem> List<T>.matching() = filter { it.name.contains(query, ignoreCase = true) }
        // For example, an app that is being updated right now shows only among the installing
        // apps: its update row and its installed row are dropped. The query filter runs after
        // these exclusions. The clear button depends on all installs, not only the matching ones,
        // and shows once none of them has showProgress.
        MyAppsModel(
            installingApps = lists.installing.matching(),
            // an app shows in one section only: the list keys its rows by package name
            appUpdates = lists.updates?.filter { app -> lists.installing.none { it.packageName == app.packageName } }?.matching(),
            appsWithIssue = lists.issues?.matching(),
            installedApps = lists.installed.filter { app ->
                (lists.installing + lists.updates.orEmpty() + lists.issues.orEmpty()).none { it.packageName == app.packageName }
            }.matching(),
            showClearInstallingAppsButton = lists.installing.isNotEmpty() &&
                lists.installing.none { it.installState.showProgress },
            showUpdatesHint = updatesHint,
            showAppIssueHint = issueHint,
            networkState = networkState,
            searchQuery = query,
        )
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), null)

    /**
     * Holds the four lists between the inner and outer combine; its constructor is the inner
     * combine's transform.
     */
    private class Lists(
        val installing: List<InstallingAppItem>,
        val updates: List<AppUpdateItem>?,
        val issues: List<AppWithIssueItem>?,
        val installed: List<InstalledAppItem>,
    )

    override fun updateAll() {
        // outlives the screen: the updates go on when the user leaves it
        scope.launch { updatesManager.updateAll() }
    }

    override fun onUpdatesHintSeen() = onboardingManager.onUpdatesHintSeen()

    override fun onAppIssueHintSeen() = onboardingManager.onAppIssueHintSeen()

    override fun onNotWarnWhenMetered() = settingsManager.onDontWarnOnMeteredNetwork()

    override fun removeInstallingApps() {
        // Takes the installs shown now, which are already narrowed by the query, so only matching
        // finished installs are cleared. Installs still in progress stay, and a null model clears
        // nothing.
        val finished = model.value?.installingApps.orEmpty()
            .filterNot { it.installState.showProgress }.associate { it.packageName to it.installState }
        // Adding to the map replaces any state cleared earlier for the same package.
        clearedInstalls.update { it + finished }
    }

    /**
     * Starting, Downloading, Unknown and Success carry no app name, so their rows show the package
     * name instead.
     */
    private fun InstallState.appName(): String? = when (this) {
        is InstallState.Installing -> info.name
        is InstallState.UserConfirmationNeeded -> info.name
        is InstallState.Error -> info.name
        is InstallState.Installed -> name
        else -> null
    }
}
