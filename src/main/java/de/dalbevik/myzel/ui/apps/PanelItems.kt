/*
 * Turns repository overview rows into list items, and list items into the panel's per-app item.
 * listItem resolves the repository, the localized name and summary, and the icon. panelItem
 * matches by package name and prefers an update entry, then an issue entry, then a plain installed
 * entry from the installed-apps cache. Rows with an unknown repository, and packages with none of
 * these entries, come out as null.
 */
package de.dalbevik.myzel.ui.apps

import androidx.core.content.pm.PackageInfoCompat
import androidx.core.os.LocaleListCompat
import org.evvero.database.AppOverviewItem
import org.evvero.download.DownloadRequest
import org.evvero.download.PackageName
import org.evvero.download.getImageModel
import org.evvero.index.RepoManager
import org.evvero.install.InstalledAppsCache
import org.evvero.settings.SettingsManager
import org.evvero.ui.apps.AppUpdateItem
import org.evvero.ui.apps.AppWithIssueItem
import org.evvero.ui.apps.InstalledAppItem
import org.evvero.ui.apps.MyAppItem
import org.evvero.ui.lists.AppListItem

internal class PanelItems(
    private val repoManager: RepoManager,
    private val settingsManager: SettingsManager,
    private val installedAppsCache: InstalledAppsCache,
) {
    /**
     * Read once at construction, so this instance does not see a later change to the default
     * locales.
     */
    private val localeList: LocaleListCompat = LocaleListCompat.getDefault()

    fun listItem(item: AppOverviewItem): AppListItem? {
        val repository = repoManager.getRepository(item.repoId) ?: return null
        val iconModel = item.getIcon(localeList)?.let { fileV2 ->
            getImageModel(fileV2, repository, settingsManager.proxyConfig)
        }
        // Only download-request models are kept; any other image model type becomes null here.
        val iconDownloadRequest = iconModel as? DownloadRequest
        val isInstalled = installedAppsCache.isInstalled(item.packageName)
        // installed apps load their icon from the system first
        val icon = if (isInstalled) {
            PackageName(item.packageName, iconDownloadRequest)
        } else {
            iconDownloadRequest
        }
        // A missing localized name falls back to a fixed placeholder, and a missing summary falls
        // back to an empty string.
        val name = item.getName(localeList) ?: "Unknown App"
        val summary = item.getSummary(localeList) ?: ""
        return AppListItem(
            repoId = item.repoId,
            packageName = item.packageName,
            name = name,
            summary = summary,
            lastUpdated = item.lastUpdated,
            isInstalled = isInstalled,
            isCompatible = item.isCompatible,
            iconModel = icon,
            categories = item.categories?.toSet(),
            antiFeatures = item.getAntiFeatureKeys().toSet(),
        )
    }

    fun panelItem(
        listItem: AppListItem,
        updateItems: List<AppUpdateItem>?,
        appsWithIssues: List<AppWithIssueItem>?,
    ): MyAppItem? {
        // The order sets priority: an app found in both lists shows as an update. A null list is
        // skipped and the next source is tried.
        return updateItems?.find { it.packageName == listItem.packageName }
            ?: appsWithIssues?.find { it.packageName == listItem.packageName }
            ?: installedItem(listItem)
    }

    private fun installedItem(listItem: AppListItem): InstalledAppItem? {
        // Returns null for packages missing from the cache, so panelItem gives null for
        // uninstalled apps with no update or issue entry.
        val installedApp = installedAppsCache.installedApps.value[listItem.packageName] ?: return null
        return InstalledAppItem(
            packageName = listItem.packageName,
            name = listItem.name,
            versionName = installedApp.versionName ?: "???",
            installedVersionCode = PackageInfoCompat.getLongVersionCode(installedApp),
            lastUpdated = listItem.lastUpdated,
            iconModel = listItem.iconModel,
        )
    }
}
