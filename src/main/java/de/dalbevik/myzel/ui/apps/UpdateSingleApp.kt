/*
 * Starts an update for one app by wrapping it in a one-element list for the bulk updater.
 */
package de.dalbevik.myzel.ui.apps

import org.evvero.ui.apps.AppUpdateItem

/**
 * Ein einzelnes Update anstoßen.
 */
suspend fun updateSingleApp(tools: AppPanelEntryPoint, app: AppUpdateItem) {
    tools.updateInstaller().updateAll(listOf(app), true)
}
