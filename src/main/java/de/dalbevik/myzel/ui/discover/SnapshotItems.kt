/*
 * Plain holder for two AppDiscoverItem lists: new apps and recently updated apps.
 */
package de.dalbevik.myzel.ui.discover

import org.evvero.ui.discover.AppDiscoverItem

class SnapshotItems(
    val newApps: List<AppDiscoverItem>,
    val recentlyUpdatedApps: List<AppDiscoverItem>,
)
