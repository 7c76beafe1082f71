/*
 * Creates an FDroidMirrorParameterManager for Dagger from an Android Context, the SettingsManager
 * and a DnsWithCache. get() fetches one value from each provider, and newInstance forwards them in
 * that order to the constructor, building a new manager on each call.
 */
package org.evvero.download;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.evvero.settings.SettingsManager;

public final class FDroidMirrorParameterManager_Factory implements Factory<FDroidMirrorParameterManager> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  /**
   * The HttpManager provider method also takes a DnsWithCache alongside this manager; whether both
   * receive the same instance depends on this provider.
   */
  private final Provider<DnsWithCache> dnsWithCacheProvider;

  private FDroidMirrorParameterManager_Factory(Provider<Context> contextProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<DnsWithCache> dnsWithCacheProvider) {
    this.contextProvider = contextProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.dnsWithCacheProvider = dnsWithCacheProvider;
  }

  @Override
  public FDroidMirrorParameterManager get() {
    return newInstance(contextProvider.get(), settingsManagerProvider.get(), dnsWithCacheProvider.get());
  }

  public static FDroidMirrorParameterManager_Factory create(Provider<Context> contextProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<DnsWithCache> dnsWithCacheProvider) {
    // Only stores the providers; no Context or settings are touched until get().
    return new FDroidMirrorParameterManager_Factory(contextProvider, settingsManagerProvider, dnsWithCacheProvider);
  }

  public static FDroidMirrorParameterManager newInstance(Context context,
      SettingsManager settingsManager, DnsWithCache dnsWithCache) {
    return new FDroidMirrorParameterManager(context, settingsManager, dnsWithCache);
  }
}
