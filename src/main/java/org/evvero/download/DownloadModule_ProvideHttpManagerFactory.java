/*
 * Produces an HttpManager for Dagger from three inputs: the SettingsManager, a DnsWithCache and
 * the FDroidMirrorParameterManager. get() resolves them and passes them to the static
 * provideHttpManager. That method delegates to the module's provideHttpManager and rejects a null
 * result, so it can also be called directly with ready objects.
 */
package org.evvero.download;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.evvero.settings.SettingsManager;

public final class DownloadModule_ProvideHttpManagerFactory implements Factory<HttpManager> {
  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<DnsWithCache> dnsProvider;

  private final Provider<FDroidMirrorParameterManager> managerProvider;

  private DownloadModule_ProvideHttpManagerFactory(Provider<SettingsManager> settingsManagerProvider,
      Provider<DnsWithCache> dnsProvider,
      Provider<FDroidMirrorParameterManager> managerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.dnsProvider = dnsProvider;
    this.managerProvider = managerProvider;
  }

  @Override
  public HttpManager get() {
    // Each get() asks all three providers in argument order and calls the module anew; nothing is
    // cached here.
    return provideHttpManager(settingsManagerProvider.get(), dnsProvider.get(), managerProvider.get());
  }

  public static DownloadModule_ProvideHttpManagerFactory create(
      Provider<SettingsManager> settingsManagerProvider, Provider<DnsWithCache> dnsProvider,
      Provider<FDroidMirrorParameterManager> managerProvider) {
    return new DownloadModule_ProvideHttpManagerFactory(settingsManagerProvider, dnsProvider, managerProvider);
  }

  public static HttpManager provideHttpManager(SettingsManager settingsManager, DnsWithCache dns,
      FDroidMirrorParameterManager manager) {
    // A null from the module method ends in a NullPointerException rather than a null HttpManager.
    return Preconditions.checkNotNullFromProvides(DownloadModule.INSTANCE.provideHttpManager(settingsManager, dns, manager));
  }
}
