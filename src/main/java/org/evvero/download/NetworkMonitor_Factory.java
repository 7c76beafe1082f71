/*
 * Creates a NetworkMonitor for Dagger from an Android Context, the SettingsManager and a kotlinx
 * CoroutineScope. get() reads each provider once, and newInstance passes the three values to the
 * constructor in that order, building a new NetworkMonitor on every call.
 */
package org.evvero.download;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import org.evvero.settings.SettingsManager;

public final class NetworkMonitor_Factory implements Factory<NetworkMonitor> {
  private final Provider<Context> contextProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  /**
   * The CoroutineScope is taken from the graph and not made here, so the monitor receives whatever
   * lifetime that scope has.
   */
  private final Provider<CoroutineScope> coroutineScopeProvider;

  private NetworkMonitor_Factory(Provider<Context> contextProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.contextProvider = contextProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public NetworkMonitor get() {
    return newInstance(contextProvider.get(), settingsManagerProvider.get(), coroutineScopeProvider.get());
  }

  public static NetworkMonitor_Factory create(Provider<Context> contextProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    // Only stores the providers; the Context, settings and scope are not obtained until get()
    // runs.
    return new NetworkMonitor_Factory(contextProvider, settingsManagerProvider, coroutineScopeProvider);
  }

  public static NetworkMonitor newInstance(Context context, SettingsManager settingsManager,
      CoroutineScope coroutineScope) {
    return new NetworkMonitor(context, settingsManager, coroutineScope);
  }
}
