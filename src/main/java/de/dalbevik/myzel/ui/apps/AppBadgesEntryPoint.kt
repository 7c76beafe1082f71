package de.dalbevik.myzel.ui.apps

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent

/**
 * Hilt entry point so Composables (which can't `@Inject` themselves) can pull
 * the badge data sources out of the application graph.
 */
@EntryPoint
@InstallIn(SingletonComponent::class)
interface AppBadgesEntryPoint {
  /**
   * Read through packageNames by rememberHasUpdate; the binding comes from the singleton graph.
   */
  fun appUpdates(): AppUpdates

  /**
   * Read through packageNames by rememberIsNew, in the same way as appUpdates.
   */
  fun newApps(): NewApps
}
