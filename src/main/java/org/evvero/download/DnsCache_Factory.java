/*
 * Creates a DnsCache from the SettingsManager for Dagger; each get() reads the provider once and
 * builds a new DnsCache, and the factory keeps no instance of its own.
 */
package org.evvero.download;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.evvero.settings.SettingsManager;

public final class DnsCache_Factory implements Factory<DnsCache> {
  private final Provider<SettingsManager> settingsManagerProvider;

  private DnsCache_Factory(Provider<SettingsManager> settingsManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
  }

  @Override
  public DnsCache get() {
    return newInstance(settingsManagerProvider.get());
  }

  /**
   * Only stores the provider; nothing is resolved until get() is called.
   */
  public static DnsCache_Factory create(Provider<SettingsManager> settingsManagerProvider) {
    return new DnsCache_Factory(settingsManagerProvider);
  }

  public static DnsCache newInstance(SettingsManager settingsManager) {
    return new DnsCache(settingsManager);
  }
}
