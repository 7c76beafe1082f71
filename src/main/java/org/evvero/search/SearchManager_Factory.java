/*
 * Supplies SearchManager objects. create stores six providers covering the database, repository
 * manager, settings, installed-apps cache, search history and a coroutine dispatcher; get resolves
 * each of them and passes the values to newInstance, which calls the SearchManager constructor in
 * that same order.
 */
package org.evvero.search;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;

import org.evvero.database.FDroidDatabase;
import org.evvero.index.RepoManager;
import org.evvero.install.InstalledAppsCache;
import org.evvero.settings.SettingsManager;

public final class SearchManager_Factory implements Factory<SearchManager> {
  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<RepoManager> repoManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<InstalledAppsCache> installedAppsCacheProvider;

  private final Provider<SearchHistoryManager> searchHistoryManagerProvider;

  /**
   * The dispatcher is injected as a value, so the binding behind this provider, not this class,
   * chooses where SearchManager's IO work runs.
   */
  private final Provider<CoroutineDispatcher> ioDispatcherProvider;

  private SearchManager_Factory(Provider<FDroidDatabase> dbProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<SearchHistoryManager> searchHistoryManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    this.dbProvider = dbProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.installedAppsCacheProvider = installedAppsCacheProvider;
    this.searchHistoryManagerProvider = searchHistoryManagerProvider;
    this.ioDispatcherProvider = ioDispatcherProvider;
  }

  @Override
  public SearchManager get() {
    // Every call resolves all six providers and builds a new SearchManager; a provider that throws
    // stops the call before the constructor runs.
    return newInstance(dbProvider.get(), repoManagerProvider.get(), settingsManagerProvider.get(), installedAppsCacheProvider.get(), searchHistoryManagerProvider.get(), ioDispatcherProvider.get());
  }

  public static SearchManager_Factory create(Provider<FDroidDatabase> dbProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<SearchHistoryManager> searchHistoryManagerProvider,
      Provider<CoroutineDispatcher> ioDispatcherProvider) {
    return new SearchManager_Factory(dbProvider, repoManagerProvider, settingsManagerProvider, installedAppsCacheProvider, searchHistoryManagerProvider, ioDispatcherProvider);
  }

  /**
   * The parameter order mirrors the SearchManager constructor; keep the two aligned when either
   * changes.
   */
  public static SearchManager newInstance(FDroidDatabase db, RepoManager repoManager,
      SettingsManager settingsManager, InstalledAppsCache installedAppsCache,
      SearchHistoryManager searchHistoryManager, CoroutineDispatcher ioDispatcher) {
    return new SearchManager(db, repoManager, settingsManager, installedAppsCache, searchHistoryManager, ioDispatcher);
  }
}
