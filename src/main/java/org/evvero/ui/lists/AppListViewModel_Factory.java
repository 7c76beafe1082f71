/*
 * Builds AppListViewModel instances whose AppListType the caller supplies at creation time, while
 * the other eight dependencies come from Dagger providers. Unlike the other factories here, it
 * implements no Factory interface, because get needs that extra argument.
 * AppListViewModel_Factory_Impl wraps it to expose the AppListViewModel.Factory interface. create
 * stores the providers, get resolves them and slots the caller's type in, and newInstance calls
 * the constructor.
 */
package org.evvero.ui.lists;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Provider;

import de.dalbevik.myzel.watch.WatchCatalog;

import org.evvero.database.FDroidDatabase;
import org.evvero.index.RepoManager;
import org.evvero.install.InstalledAppsCache;
import org.evvero.settings.OnboardingManager;
import org.evvero.settings.SettingsManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppListViewModel_Factory {
  private final Provider<Application> appProvider;

  // The SavedStateHandle is taken from a provider on every get. Each new view model receives
  // whatever handle that binding supplies at that moment.
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<RepoManager> repoManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<OnboardingManager> onboardingManagerProvider;

  private final Provider<InstalledAppsCache> installedAppsCacheProvider;

  private final Provider<WatchCatalog> watchCatalogProvider;

  // Private, so the only way in is create, which passes the eight providers through in the same
  // order.
  private AppListViewModel_Factory(Provider<Application> appProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<FDroidDatabase> dbProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<WatchCatalog> watchCatalogProvider) {
    this.appProvider = appProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.dbProvider = dbProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.onboardingManagerProvider = onboardingManagerProvider;
    this.installedAppsCacheProvider = installedAppsCacheProvider;
    this.watchCatalogProvider = watchCatalogProvider;
  }

  // The type argument comes from no provider. It goes second, between app and savedStateHandle, to
  // match the constructor order. Example: get(t) yields new AppListViewModel(app, t, handle, db,
  // ...), a new instance on every call.
  public AppListViewModel get(AppListType type) {
    return newInstance(appProvider.get(), type, savedStateHandleProvider.get(), dbProvider.get(), repoManagerProvider.get(), settingsManagerProvider.get(), onboardingManagerProvider.get(), installedAppsCacheProvider.get(), watchCatalogProvider.get());
  }

  public static AppListViewModel_Factory create(Provider<Application> appProvider,
      Provider<SavedStateHandle> savedStateHandleProvider, Provider<FDroidDatabase> dbProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<WatchCatalog> watchCatalogProvider) {
    return new AppListViewModel_Factory(appProvider, savedStateHandleProvider, dbProvider, repoManagerProvider, settingsManagerProvider, onboardingManagerProvider, installedAppsCacheProvider, watchCatalogProvider);
  }

  // Static path that takes the list type and all resolved dependencies directly, with no providers
  // involved.
  public static AppListViewModel newInstance(Application app, AppListType appListType,
      SavedStateHandle savedStateHandle, FDroidDatabase db, RepoManager repoManager,
      SettingsManager settingsManager, OnboardingManager onboardingManager,
      InstalledAppsCache installedAppsCache, WatchCatalog watchCatalog) {
    return new AppListViewModel(app, appListType, savedStateHandle, db, repoManager, settingsManager, onboardingManager, installedAppsCache, watchCatalog);
  }
}
