/*
 * Fills MainActivity's settings manager and notification manager fields from two Dagger providers.
 * create() stores the providers, and injectMembers() fetches one value from each and assigns it
 * through the static helpers, settings manager first.
 */
package org.evvero;

import dagger.MembersInjector;
import dagger.internal.Provider;

import org.evvero.settings.SettingsManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  // Providers are held instead of instances, so each injectMembers() call requests values again;
  // whether those values differ depends on how the bindings are scoped.
  private final Provider<SettingsManager> settingsManagerProvider;

  // This is the app's own NotificationManager in org.evvero, not the Android system service.
  private final Provider<NotificationManager> notificationManagerProvider;

  private MainActivity_MembersInjector(Provider<SettingsManager> settingsManagerProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    this.settingsManagerProvider = settingsManagerProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(MainActivity instance) {
    injectSettingsManager(instance, settingsManagerProvider.get());
    injectNotificationManager(instance, notificationManagerProvider.get());
  }

  public static MembersInjector<MainActivity> create(
      Provider<SettingsManager> settingsManagerProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    return new MainActivity_MembersInjector(settingsManagerProvider, notificationManagerProvider);
  }

  public static void injectSettingsManager(MainActivity instance,
      SettingsManager settingsManager) {
    instance.settingsManager = settingsManager;
  }

  public static void injectNotificationManager(MainActivity instance,
      NotificationManager notificationManager) {
    // A direct field write from this class, so MainActivity.notificationManager must be visible
    // within the package.
    instance.notificationManager = notificationManager;
  }
}
