/*
 * Creates a DnsWithCache for Dagger from a SettingsManager and a DnsCache, each taken from its
 * provider on every get() call. A new DnsWithCache is built per call, and whether those instances
 * share one DnsCache depends only on what cacheProvider returns.
 */
package org.evvero.download;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.evvero.settings.SettingsManager;

public final class DnsWithCache_Factory implements Factory<DnsWithCache> {
  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<DnsCache> cacheProvider;

  private DnsWithCache_Factory(Provider<SettingsManager> settingsManagerProvider,
      Provider<DnsCache> cacheProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.cacheProvider = cacheProvider;
  }

  @Override
  public DnsWithCache get() {
    // Arguments are fetched in constructor order, settings first and then the cache.
    return newInstance(settingsManagerProvider.get(), cacheProvider.get());
  }

  public static DnsWithCache_Factory create(Provider<SettingsManager> settingsManagerProvider,
      Provider<DnsCache> cacheProvider) {
    return new DnsWithCache_Factory(settingsManagerProvider, cacheProvider);
  }

  public static DnsWithCache newInstance(SettingsManager settingsManager, DnsCache cache) {
    return new DnsWithCache(settingsManager, cache);
  }
}
