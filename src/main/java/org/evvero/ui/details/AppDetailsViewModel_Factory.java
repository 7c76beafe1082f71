/*
 * Builds AppDetailsViewModel objects that need a package name known only at the call site in
 * addition to thirteen injected dependencies. Unlike the other view model factories it does not
 * implement Factory: its get takes the package name as an argument, combines it with one value
 * from each stored provider and passes everything to newInstance. AppDetailsViewModel_Factory_Impl
 * wraps an instance of this class to expose it through AppDetailsViewModel.Factory, so callers can
 * ask for a details model by package name.
 */
package org.evvero.ui.details;

import android.app.Application;

import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import org.evvero.UpdateChecker;
import org.evvero.database.FDroidDatabase;
import org.evvero.download.NetworkMonitor;
import org.evvero.index.RepoManager;
import org.evvero.install.AppInstallManager;
import org.evvero.install.InstalledAppsCache;
import org.evvero.repo.RepoPreLoader;
import org.evvero.settings.OnboardingManager;
import org.evvero.settings.SettingsManager;
import org.evvero.updates.UpdatesManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppDetailsViewModel_Factory {
  private final Provider<Application> appProvider;

  private final Provider<CoroutineScope> scopeProvider;

  // The dispatcher is resolved separately from the scope, and both are fetched anew from their
  // providers on each get call.
  private final Provider<CoroutineDispatcher> dispatcherProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<RepoManager> repoManagerProvider;

  private final Provider<RepoPreLoader> repoPreLoaderProvider;

  private final Provider<UpdateChecker> updateCheckerProvider;

  private final Provider<UpdatesManager> updatesManagerProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<OnboardingManager> onboardingManagerProvider;

  private final Provider<AppInstallManager> appInstallManagerProvider;

  private final Provider<InstalledAppsCache> installedAppsCacheProvider;

  // Private; create is the only way in. Only the injected dependencies are stored and the package
  // name is never kept, so one factory serves any number of packages.
  private AppDetailsViewModel_Factory(Provider<Application> appProvider,
      Provider<CoroutineScope> scopeProvider, Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<FDroidDatabase> dbProvider, Provider<RepoManager> repoManagerProvider,
      Provider<RepoPreLoader> repoPreLoaderProvider,
      Provider<UpdateChecker> updateCheckerProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<AppInstallManager> appInstallManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider) {
    this.appProvider = appProvider;
    this.scopeProvider = scopeProvider;
    this.dispatcherProvider = dispatcherProvider;
    this.dbProvider = dbProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.repoPreLoaderProvider = repoPreLoaderProvider;
    this.updateCheckerProvider = updateCheckerProvider;
    this.updatesManagerProvider = updatesManagerProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.onboardingManagerProvider = onboardingManagerProvider;
    this.appInstallManagerProvider = appInstallManagerProvider;
    this.installedAppsCacheProvider = installedAppsCacheProvider;
  }

  // The package name is the single per-call input: get("a.b") and then get("c.d") on the same
  // factory produce two separate view models fed by the same providers but with different names.
  // The name sits second in newInstance, right after the Application, so this argument list must
  // keep that position. packageName is not checked here and reaches the constructor as given, null
  // included.
  public AppDetailsViewModel get(String packageName) {
    return newInstance(appProvider.get(), packageName, scopeProvider.get(), dispatcherProvider.get(), dbProvider.get(), repoManagerProvider.get(), repoPreLoaderProvider.get(), updateCheckerProvider.get(), updatesManagerProvider.get(), networkMonitorProvider.get(), settingsManagerProvider.get(), onboardingManagerProvider.get(), appInstallManagerProvider.get(), installedAppsCacheProvider.get());
  }

  // Returns a new factory on every call; the create and createFactoryProvider methods of
  // AppDetailsViewModel_Factory_Impl accept the result.
  public static AppDetailsViewModel_Factory create(Provider<Application> appProvider,
      Provider<CoroutineScope> scopeProvider, Provider<CoroutineDispatcher> dispatcherProvider,
      Provider<FDroidDatabase> dbProvider, Provider<RepoManager> repoManagerProvider,
      Provider<RepoPreLoader> repoPreLoaderProvider,
      Provider<UpdateChecker> updateCheckerProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<AppInstallManager> appInstallManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider) {
    return new AppDetailsViewModel_Factory(appProvider, scopeProvider, dispatcherProvider, dbProvider, repoManagerProvider, repoPreLoaderProvider, updateCheckerProvider, updatesManagerProvider, networkMonitorProvider, settingsManagerProvider, onboardingManagerProvider, appInstallManagerProvider, installedAppsCacheProvider);
  }

  // Direct constructor call with every value already resolved, including the package name; get
  // delegates here after resolving its providers.
  public static AppDetailsViewModel newInstance(Application app, String packageName,
      CoroutineScope scope, CoroutineDispatcher dispatcher, FDroidDatabase db,
      RepoManager repoManager, RepoPreLoader repoPreLoader, UpdateChecker updateChecker,
      UpdatesManager updatesManager, NetworkMonitor networkMonitor,
      SettingsManager settingsManager, OnboardingManager onboardingManager,
      AppInstallManager appInstallManager, InstalledAppsCache installedAppsCache) {
    return new AppDetailsViewModel(app, packageName, scope, dispatcher, db, repoManager, repoPreLoader, updateChecker, updatesManager, networkMonitor, settingsManager, onboardingManager, appInstallManager, installedAppsCache);
  }
}
