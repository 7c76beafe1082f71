package org.evvero.ui.apps

import org.evvero.database.AppIssue
import org.evvero.database.AppVersion

/** An app of the user's, as the "My apps" lists and the app panel show it. */
sealed class MyAppItem {
    abstract val packageName: String
    abstract val name: String
    abstract val iconModel: Any?
}

/** An installed app with a newer version [update] in its repository. */
data class AppUpdateItem(
    val repoId: Long,
    override val packageName: String,
    override val name: String,
    val installedVersionName: String,
    val update: AppVersion,
    val whatsNew: String?,
    override val iconModel: Any?,
) : MyAppItem()

/** An installed app that gets no updates, and why. */
data class AppWithIssueItem(
    override val packageName: String,
    override val name: String,
    val installedVersionName: String,
    val installedVersionCode: Long,
    val issue: AppIssue,
    val lastUpdated: Long,
    override val iconModel: Any?,
) : MyAppItem()
