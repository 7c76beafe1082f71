/*
 * Builds DiscoverViewModel instances for Dagger from eleven dependency providers. create stores
 * the providers in a factory object. Each get() call pulls one value from every provider in a
 * fixed order and passes them to newInstance, which calls the view model constructor directly.
 * newInstance can also be called on its own with ready objects, skipping the providers. The
 * factory keeps no state other than the eleven final provider references.
 */
package org.evvero.ui.discover;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import de.dalbevik.myzel.ui.apps.NewApps;
import de.dalbevik.myzel.ui.discover.DiscoverSnapshot;
import de.dalbevik.myzel.watch.WatchCatalog;

import org.evvero.database.FDroidDatabase;
import org.evvero.download.NetworkMonitor;
import org.evvero.index.RepoManager;
import org.evvero.install.InstalledAppsCache;
import org.evvero.repo.RepoUpdateManager;
import org.evvero.settings.SettingsManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DiscoverViewModel_Factory implements Factory<DiscoverViewModel> {
  // The factory keeps providers rather than resolved values, so each get() looks every dependency
  // up again. Whether the same object comes back depends on how that type is bound, not on this
  // class.
  private final Provider<Application> appProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<RepoManager> repoManagerProvider;

  private final Provider<RepoUpdateManager> repoUpdateManagerProvider;

  private final Provider<InstalledAppsCache> installedAppsCacheProvider;

  private final Provider<NewApps> newAppsProvider;

  private final Provider<DiscoverSnapshot> discoverSnapshotProvider;

  private final Provider<WatchCatalog> watchCatalogProvider;

  // Private, so instances are made only through create, which passes its arguments through
  // unchanged and in the same order.
  private DiscoverViewModel_Factory(Provider<Application> appProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<FDroidDatabase> dbProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<RepoUpdateManager> repoUpdateManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<NewApps> newAppsProvider, Provider<DiscoverSnapshot> discoverSnapshotProvider,
      Provider<WatchCatalog> watchCatalogProvider) {
    this.appProvider = appProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.dbProvider = dbProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.repoUpdateManagerProvider = repoUpdateManagerProvider;
    this.installedAppsCacheProvider = installedAppsCacheProvider;
    this.newAppsProvider = newAppsProvider;
    this.discoverSnapshotProvider = discoverSnapshotProvider;
    this.watchCatalogProvider = watchCatalogProvider;
  }

  // Each call yields a new DiscoverViewModel, because newInstance always calls the constructor;
  // only the dependencies may be shared between calls. All eleven providers are resolved before
  // the constructor runs, so if any provider throws, no view model is built.
  @Override
  public DiscoverViewModel get() {
    return newInstance(appProvider.get(), savedStateHandleProvider.get(), dbProvider.get(), networkMonitorProvider.get(), settingsManagerProvider.get(), repoManagerProvider.get(), repoUpdateManagerProvider.get(), installedAppsCacheProvider.get(), newAppsProvider.get(), discoverSnapshotProvider.get(), watchCatalogProvider.get());
  }

  // Static entry point for building the factory. It does no checks on the providers, so a null
  // provider only fails later, when get() dereferences it.
  public static DiscoverViewModel_Factory create(Provider<Application> appProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<FDroidDatabase> dbProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<RepoUpdateManager> repoUpdateManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<NewApps> newAppsProvider, Provider<DiscoverSnapshot> discoverSnapshotProvider,
      Provider<WatchCatalog> watchCatalogProvider) {
    return new DiscoverViewModel_Factory(appProvider, savedStateHandleProvider, dbProvider, networkMonitorProvider, settingsManagerProvider, repoManagerProvider, repoUpdateManagerProvider, installedAppsCacheProvider, newAppsProvider, discoverSnapshotProvider, watchCatalogProvider);
  }

  // Takes already resolved dependencies and calls the constructor with the same argument order.
  // Callers that already hold the objects can build the view model without any providers.
  public static DiscoverViewModel newInstance(Application app, SavedStateHandle savedStateHandle,
      FDroidDatabase db, NetworkMonitor networkMonitor, SettingsManager settingsManager,
      RepoManager repoManager, RepoUpdateManager repoUpdateManager,
      InstalledAppsCache installedAppsCache, NewApps newApps,
      DiscoverSnapshot discoverSnapshot, WatchCatalog watchCatalog) {
    return new DiscoverViewModel(app, savedStateHandle, db, networkMonitor, settingsManager, repoManager, repoUpdateManager, installedAppsCache, newApps, discoverSnapshot, watchCatalog);
  }
}
