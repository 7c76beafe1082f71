package org.evvero.database

import android.content.pm.PackageInfo
import androidx.core.content.pm.PackageInfoCompat
import org.evvero.UpdateChecker
import org.evvero.download.PackageName
import org.evvero.isSignedBy
import org.evvero.signersSha256
import org.evvero.ui.apps.AppUpdateItem
import org.evvero.ui.apps.AppWithIssueItem

/** The installed apps' updates, and the apps that get none and why. */
data class AppCheckResult(val updates: List<AppUpdateItem>, val issues: List<AppWithIssueItem>)

/** Finds updates for the installed apps among the versions in the database. */
class DbAppChecker(private val db: FDroidDatabase, private val updateChecker: UpdateChecker) {
    /**
     * An app gets its update from the heaviest enabled repository that has it, among the stable
     * versions and those of its release channels, unless its updates are ignored. [ignoredIssues]
     * maps a package to the installed version code whose issue the user ignores.
     */
    fun getApps(installed: Map<String, PackageInfo>, ignoredIssues: Map<String, Long>): AppCheckResult {
        val updates = mutableListOf<AppUpdateItem>()
        val issues = mutableListOf<AppWithIssueItem>()
        for ((packageName, packageInfo) in installed) {
            val versions = db.versionDao.getVersionsByWeight(packageName)
            if (versions.isEmpty()) continue
            val prefs = db.getAppPrefsDao().getAppPrefsNow(packageName)
            if (prefs.ignoreAllUpdates) continue
            val preferredRepoId = versions.first().repoId
            val wanted = versions.filter { v ->
                v.versionCode > prefs.ignoreVersionCodeUpdate &&
                    (v.releaseChannels.isEmpty() || v.releaseChannels.any { it in prefs.releaseChannels })
            }
            val update = updateChecker.getUpdate(wanted.filter { it.repoId == preferredRepoId }, packageInfo)
            val app = db.getAppDao().getApp(update?.repoId ?: preferredRepoId, packageName)
            val name = app?.name ?: packageName
            val installedVersionName = packageInfo.versionName ?: "???"
            if (update != null) {
                updates += AppUpdateItem(update.repoId, packageName, name, installedVersionName, update, null,
                    PackageName(packageName, null))
                continue
            }
            val installedVersionCode = PackageInfoCompat.getLongVersionCode(packageInfo)
            if (ignoredIssues[packageName] == installedVersionCode) continue
            val signers = packageInfo.signersSha256()
            val issue = updateChecker.getUpdate(wanted, packageInfo)?.let { UpdateInOtherRepo(it.repoId) }
                ?: if (versions.none { it.isSignedBy(signers) }) NoCompatibleSigner() else null
            if (issue != null) {
                issues += AppWithIssueItem(packageName, name, installedVersionName, installedVersionCode, issue,
                    packageInfo.lastUpdateTime, PackageName(packageName, null))
            }
        }
        return AppCheckResult(updates, issues)
    }
}
