package org.evvero.ui.details

import android.content.Intent
import androidx.activity.result.ActivityResult
import java.net.Proxy
import java.time.Instant
import org.evvero.database.AppIssue
import org.evvero.database.AppMetadata
import org.evvero.database.AppPrefs
import org.evvero.database.AppVersion
import org.evvero.database.Repository
import org.evvero.download.NetworkState
import org.evvero.index.v2.PackageVersion
import org.evvero.install.InstallConfirmationState
import org.evvero.install.InstallState
import org.evvero.ui.categories.CategoryItem
import org.evvero.ui.lists.AntiFeatureItem

/** What the details page shows: nothing while it loads (null), an app, or that no repository has it. */
sealed class AppDetailsItem

/** No enabled repository has the package. */
data object NotFoundAppDetailsItem : AppDetailsItem()

/** What the page's main button offers. */
enum class MainButtonState { NONE, INSTALL, UPDATE, PROGRESS, LOADING }

/** One version of the shown repository, and whether it is the installed or the suggested one. */
data class VersionItem(
    val version: AppVersion,
    val isInstalled: Boolean,
    val isSuggested: Boolean,
)

/** What the page can do with the app; an action that does not apply is null. */
data class AppDetailsActions(
    val installAction: (AppMetadata, PackageVersion, Any?) -> Unit,
    val requestUserConfirmation: (InstallConfirmationState) -> Unit,
    val checkUserConfirmation: (InstallConfirmationState) -> Unit,
    val cancelInstall: () -> Unit,
    val cancelDownload: () -> Unit,
    val processNextStep: () -> Unit,
    val onUninstallResult: (ActivityResult) -> Unit,
    val onRepoChanged: (Long) -> Unit,
    val onPreferredRepoChanged: (Long) -> Unit,
    val allowBetaVersions: () -> Unit,
    val ignoreAllUpdates: (() -> Unit)?,
    val ignoreThisUpdate: (() -> Unit)?,
    val onNotWarnWhenMetered: () -> Unit,
    val launchIntent: Intent?,
    val shareIntent: Intent?,
    val uninstallIntent: Intent?,
    val shareApk: Intent? = null,
)

/** An app of the shown repository, with its versions, its install state and the user's choices. */
data class LoadedAppDetailsItem(
    val app: AppMetadata,
    val actions: AppDetailsActions,
    val name: String,
    val summary: String?,
    /** The icon's image model: the installed app's own icon first, else the repository's. */
    val icon: Any?,
    /** The shown repository's versions, newest first. */
    val versions: List<VersionItem>?,
    val suggestedVersion: AppVersion?,
    val installState: InstallState,
    val networkState: NetworkState,
    val proxy: Proxy?,
    val categories: List<CategoryItem>?,
    val antiFeatures: List<AntiFeatureItem>?,
    /** The enabled repositories that have the app, heaviest first. */
    val repositories: List<Repository>,
    val preferredRepoId: Long,
    val appPrefs: AppPrefs?,
    val installedVersionCode: Long?,
    val installedVersionName: String?,
    /** The SHA-256 of the installed app's signing certificate. */
    val installedSigner: String?,
    val mainButtonState: MainButtonState,
    val showOpenButton: Boolean,
    val issue: AppIssue?,
    val ignoresAllUpdates: Boolean,
    val ignoresCurrentUpdate: Boolean,
    val allowsBetaVersions: Boolean,
    val added: Instant?,
    val description: String? = null,
    val whatsNew: String? = null,
    val phoneScreenshots: List<Any> = emptyList(),
    val authorHasMoreThanOneApp: Boolean = false,
    val donateLinks: List<String> = emptyList(),
) : AppDetailsItem() {
    val packageName: String get() = app.packageName
    val packageId: String get() = app.packageName

    /** Whether the page warns about the app, for an issue with its updates. */
    val showWarnings: Boolean get() = issue != null
}
