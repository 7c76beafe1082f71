/*
 * Assembles MyAppsViewModel from eleven dependencies, among them the Application, a coroutine
 * scope, a SavedStateHandle, the database, install and repo managers and a network monitor. create
 * wraps eleven providers in a new factory; get() resolves all of them on each call and forwards
 * the values to newInstance, which invokes the view model constructor in the same parameter order.
 * Nothing is cached here, so every get() returns a newly constructed view model.
 */
package org.evvero.ui.apps;

import android.app.Application;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import org.evvero.database.FDroidDatabase;
import org.evvero.download.NetworkMonitor;
import org.evvero.index.RepoManager;
import org.evvero.install.AppInstallManager;
import org.evvero.install.InstalledAppsCache;
import org.evvero.settings.OnboardingManager;
import org.evvero.settings.SettingsManager;
import org.evvero.updates.UpdatesManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MyAppsViewModel_Factory implements Factory<MyAppsViewModel> {
  // One provider per constructor parameter, final and never replaced; the field order mirrors the
  // parameter order of newInstance.
  private final Provider<Application> appProvider;

  private final Provider<CoroutineScope> scopeProvider;

  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<InstalledAppsCache> installedAppsCacheProvider;

  private final Provider<OnboardingManager> onboardingManagerProvider;

  private final Provider<AppInstallManager> appInstallManagerProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<UpdatesManager> updatesManagerProvider;

  private final Provider<RepoManager> repoManagerProvider;

  // Private constructor, so callers go through create; storing the providers calls get() on none
  // of them, so dependencies are resolved only when a view model is built.
  private MyAppsViewModel_Factory(Provider<Application> appProvider,
      Provider<CoroutineScope> scopeProvider, Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FDroidDatabase> dbProvider, Provider<SettingsManager> settingsManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<AppInstallManager> appInstallManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<RepoManager> repoManagerProvider) {
    this.appProvider = appProvider;
    this.scopeProvider = scopeProvider;
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.dbProvider = dbProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.installedAppsCacheProvider = installedAppsCacheProvider;
    this.onboardingManagerProvider = onboardingManagerProvider;
    this.appInstallManagerProvider = appInstallManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.updatesManagerProvider = updatesManagerProvider;
    this.repoManagerProvider = repoManagerProvider;
  }

  @Override
  public MyAppsViewModel get() {
    // Java evaluates these calls left to right, so the providers are asked in this order, scope
    // before the saved-state handle and the database; if one throws, the later ones are not asked
    // and no view model is built.
    return newInstance(appProvider.get(), scopeProvider.get(), savedStateHandleProvider.get(), dbProvider.get(), settingsManagerProvider.get(), installedAppsCacheProvider.get(), onboardingManagerProvider.get(), appInstallManagerProvider.get(), networkMonitorProvider.get(), updatesManagerProvider.get(), repoManagerProvider.get());
  }

  // Takes the providers in the order the constructor stores them and returns a new factory on
  // every call; factories are neither shared nor cached.
  public static MyAppsViewModel_Factory create(Provider<Application> appProvider,
      Provider<CoroutineScope> scopeProvider, Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<FDroidDatabase> dbProvider, Provider<SettingsManager> settingsManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<AppInstallManager> appInstallManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<RepoManager> repoManagerProvider) {
    return new MyAppsViewModel_Factory(appProvider, scopeProvider, savedStateHandleProvider, dbProvider, settingsManagerProvider, installedAppsCacheProvider, onboardingManagerProvider, appInstallManagerProvider, networkMonitorProvider, updatesManagerProvider, repoManagerProvider);
  }

  // Plain constructor call with already resolved values, usable without any providers when a
  // caller holds the dependencies itself.
  public static MyAppsViewModel newInstance(Application app, CoroutineScope scope,
      SavedStateHandle savedStateHandle, FDroidDatabase db, SettingsManager settingsManager,
      InstalledAppsCache installedAppsCache, OnboardingManager onboardingManager,
      AppInstallManager appInstallManager, NetworkMonitor networkMonitor,
      UpdatesManager updatesManager, RepoManager repoManager) {
    return new MyAppsViewModel(app, scope, savedStateHandle, db, settingsManager, installedAppsCache, onboardingManager, appInstallManager, networkMonitor, updatesManager, repoManager);
  }
}
