/*
 * Builds RepositoriesViewModel instances for Dagger from seven providers, among them a
 * CoroutineScope passed as ioScope. create stores the providers, and each get() resolves all seven
 * in order and passes them to newInstance. newInstance calls the constructor, so every call yields
 * a new view model.
 */
package org.evvero.ui.repositories;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import org.evvero.download.NetworkMonitor;
import org.evvero.index.RepoManager;
import org.evvero.settings.OnboardingManager;
import org.evvero.settings.SettingsManager;
import org.evvero.updates.UpdatesManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoriesViewModel_Factory implements Factory<RepositoriesViewModel> {
  private final Provider<Application> appProvider;

  private final Provider<NetworkMonitor> networkMonitorProvider;

  private final Provider<RepoManager> repoManagerProvider;

  private final Provider<UpdatesManager> updateManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<OnboardingManager> onboardingManagerProvider;

  // The ioScope is supplied like any other dependency, so which scope arrives depends on its
  // binding. This factory never starts or cancels it.
  private final Provider<CoroutineScope> ioScopeProvider;

  // Private constructor: create is the only way to make a factory, and it forwards the seven
  // providers in the same order.
  private RepositoriesViewModel_Factory(Provider<Application> appProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<UpdatesManager> updateManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<CoroutineScope> ioScopeProvider) {
    this.appProvider = appProvider;
    this.networkMonitorProvider = networkMonitorProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.updateManagerProvider = updateManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.onboardingManagerProvider = onboardingManagerProvider;
    this.ioScopeProvider = ioScopeProvider;
  }

  @Override
  public RepositoriesViewModel get() {
    // Resolves the providers in parameter order: app, networkMonitor, repoManager, updateManager,
    // settingsManager, onboardingManager, ioScope. A provider that throws stops the build before
    // the constructor runs.
    return newInstance(appProvider.get(), networkMonitorProvider.get(), repoManagerProvider.get(), updateManagerProvider.get(), settingsManagerProvider.get(), onboardingManagerProvider.get(), ioScopeProvider.get());
  }

  public static RepositoriesViewModel_Factory create(Provider<Application> appProvider,
      Provider<NetworkMonitor> networkMonitorProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<UpdatesManager> updateManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<CoroutineScope> ioScopeProvider) {
    return new RepositoriesViewModel_Factory(appProvider, networkMonitorProvider, repoManagerProvider, updateManagerProvider, settingsManagerProvider, onboardingManagerProvider, ioScopeProvider);
  }

  // Direct path with already resolved objects and no providers; it only calls the constructor.
  public static RepositoriesViewModel newInstance(Application app,
      NetworkMonitor networkMonitor, RepoManager repoManager, UpdatesManager updateManager,
      SettingsManager settingsManager, OnboardingManager onboardingManager,
      CoroutineScope ioScope) {
    return new RepositoriesViewModel(app, networkMonitor, repoManager, updateManager, settingsManager, onboardingManager, ioScope);
  }
}
