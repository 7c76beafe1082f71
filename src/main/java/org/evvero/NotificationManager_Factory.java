/*
 * Dagger factory for the app's NotificationManager. get() reads a Context from the stored provider
 * and passes it to newInstance(), which calls the constructor. Nothing is cached, so every get()
 * builds a new instance.
 */
package org.evvero;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class NotificationManager_Factory implements Factory<NotificationManager> {
  private final Provider<Context> contextProvider;

  private NotificationManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public NotificationManager get() {
    return newInstance(contextProvider.get());
  }

  public static NotificationManager_Factory create(Provider<Context> contextProvider) {
    return new NotificationManager_Factory(contextProvider);
  }

  public static NotificationManager newInstance(Context context) {
    return new NotificationManager(context);
  }
}
