/*
 * Fills App's three injectable fields from Dagger providers. create() captures the providers, and
 * injectMembers() pulls one value from each and writes it through the static inject* helpers.
 * Those helpers can also be called directly with values that are already built.
 */
package org.evvero;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;
import dagger.internal.Provider;

import org.evvero.download.coil.DownloadRequestFetcher;
import org.evvero.settings.SettingsManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class App_MembersInjector implements MembersInjector<App> {
  // Providers are stored instead of values, so each injectMembers() call asks them again; an
  // unscoped binding would yield a new object every time.
  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<DownloadRequestFetcher.Factory> downloadRequestFetcherFactoryProvider;

  private App_MembersInjector(Provider<SettingsManager> settingsManagerProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<DownloadRequestFetcher.Factory> downloadRequestFetcherFactoryProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.workerFactoryProvider = workerFactoryProvider;
    this.downloadRequestFetcherFactoryProvider = downloadRequestFetcherFactoryProvider;
  }

  @Override
  public void injectMembers(App instance) {
    // Fields are set in a fixed order: settings manager, then worker factory, then the download
    // fetcher factory. If a provider throws, the fields after it stay unset.
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectDownloadRequestFetcherFactory(instance, downloadRequestFetcherFactoryProvider.get());
  }

  public static MembersInjector<App> create(Provider<SettingsManager> settingsManagerProvider,
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<DownloadRequestFetcher.Factory> downloadRequestFetcherFactoryProvider) {
    return new App_MembersInjector(settingsManagerProvider, workerFactoryProvider, downloadRequestFetcherFactoryProvider);
  }

  // This writes the field directly from another class, so App.settingsManager, like the other two
  // fields, cannot be private.
  public static void injectSettingsManager(App instance, SettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectWorkerFactory(App instance, HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectDownloadRequestFetcherFactory(App instance,
      DownloadRequestFetcher.Factory downloadRequestFetcherFactory) {
    instance.downloadRequestFetcherFactory = downloadRequestFetcherFactory;
  }
}
