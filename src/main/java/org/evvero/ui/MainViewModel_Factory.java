/*
 * Builds MainViewModel instances from five providers: a database, settings, updates and onboarding
 * managers, and a coroutine scope. create stores the providers, and each get() call pulls one
 * value from every provider in field order and hands them to newInstance, which calls the
 * MainViewModel constructor. newInstance can also be called directly with values the caller
 * already holds, without any providers.
 */
package org.evvero.ui;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import org.evvero.database.FDroidDatabase;
import org.evvero.settings.OnboardingManager;
import org.evvero.settings.SettingsManager;
import org.evvero.updates.UpdatesManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<UpdatesManager> updatesManagerProvider;

  private final Provider<OnboardingManager> onboardingManagerProvider;

  private final Provider<CoroutineScope> coroutineScopeProvider;

  // Private, so create is the only way to build the factory; it only stores the providers and asks
  // none of them for a value yet.
  private MainViewModel_Factory(Provider<FDroidDatabase> dbProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.dbProvider = dbProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.updatesManagerProvider = updatesManagerProvider;
    this.onboardingManagerProvider = onboardingManagerProvider;
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public MainViewModel get() {
    // Each call asks every provider again, so whether two view models share a database or a scope
    // depends on how those providers are scoped, not on this class; the argument order must match
    // the parameter order of newInstance.
    return newInstance(dbProvider.get(), settingsManagerProvider.get(), updatesManagerProvider.get(), onboardingManagerProvider.get(), coroutineScopeProvider.get());
  }

  public static MainViewModel_Factory create(Provider<FDroidDatabase> dbProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<OnboardingManager> onboardingManagerProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new MainViewModel_Factory(dbProvider, settingsManagerProvider, updatesManagerProvider, onboardingManagerProvider, coroutineScopeProvider);
  }

  public static MainViewModel newInstance(FDroidDatabase db, SettingsManager settingsManager,
      UpdatesManager updatesManager, OnboardingManager onboardingManager,
      CoroutineScope coroutineScope) {
    return new MainViewModel(db, settingsManager, updatesManager, onboardingManager, coroutineScope);
  }
}
