package org.evvero.install;

import org.evvero.NotificationManager;

/** Writes the injected fields of an {@link AppInstallService}. */
public final class AppInstallService_MembersInjector {
  private AppInstallService_MembersInjector() {
  }

  public static void injectNotificationManager(AppInstallService instance,
      NotificationManager notificationManager) {
    instance.notificationManager = notificationManager;
  }
}
