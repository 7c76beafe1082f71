/*
 * Sets the notificationManager field of a SelfUpdateReceiver from a Provider that create stores.
 * injectMembers pulls a fresh value from that Provider on each call and hands it to the static
 * setter, which other code can also call directly with a value it already holds.
 */
package org.evvero.updates;

import dagger.MembersInjector;
import dagger.internal.Provider;

import org.evvero.NotificationManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SelfUpdateReceiver_MembersInjector implements MembersInjector<SelfUpdateReceiver> {
  private final Provider<NotificationManager> notificationManagerProvider;

  private SelfUpdateReceiver_MembersInjector(
      Provider<NotificationManager> notificationManagerProvider) {
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public void injectMembers(SelfUpdateReceiver instance) {
    injectNotificationManager(instance, notificationManagerProvider.get());
  }

  public static MembersInjector<SelfUpdateReceiver> create(
      Provider<NotificationManager> notificationManagerProvider) {
    return new SelfUpdateReceiver_MembersInjector(notificationManagerProvider);
  }

  public static void injectNotificationManager(SelfUpdateReceiver instance,
      NotificationManager notificationManager) {
    // Writes the field directly, so the field must be reachable from this package, not private.
    instance.notificationManager = notificationManager;
  }
}
