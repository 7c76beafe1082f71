/*
 * Builds SettingsManager objects: create wraps a Context provider, and each get fetches a Context
 * from it and calls newInstance, which runs the SettingsManager constructor with it.
 */
package org.evvero.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class SettingsManager_Factory implements Factory<SettingsManager> {
  private final Provider<Context> contextProvider;

  private SettingsManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SettingsManager get() {
    // Returns a fresh SettingsManager on every call unless a caching provider wraps this factory.
    return newInstance(contextProvider.get());
  }

  public static SettingsManager_Factory create(Provider<Context> contextProvider) {
    return new SettingsManager_Factory(contextProvider);
  }

  public static SettingsManager newInstance(Context context) {
    return new SettingsManager(context);
  }
}
