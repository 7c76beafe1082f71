/*
 * A Service base class that injects its subclass's fields through a lazily built
 * ServiceComponentManager. onCreate calls inject before the Service's own onCreate, so the fields
 * are set before the subclass can use them. The component manager is created once even when
 * threads race, and the injected flag keeps the injection to one call.
 */
package org.evvero.install;

import android.app.Service;

import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base service that has its fields injected in onCreate, since the system constructs services
 * without going through the injector.
 */
public abstract class Hilt_AppInstallService extends Service implements GeneratedComponentManagerHolder {
  /**
   * Volatile so that the check outside the lock sees a manager that another thread has fully
   * built.
   */
  private volatile ServiceComponentManager componentManager;

  /**
   * A private lock object, so that no outside code can hold the same monitor.
   */
  private final Object componentManagerLock = new Object();

  /**
   * Set before injecting, so that a later call to inject does nothing.
   */
  private boolean injected = false;

  @Override
  public void onCreate() {
    inject();
    super.onCreate();
  }

  @Override
  public final ServiceComponentManager componentManager() {
    // Double-checked: the lock is only taken while no manager exists, and the second check stops
    // two threads from each building one.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = new ServiceComponentManager(this);
        }
      }
    }
    return componentManager;
  }

  @Override
  public final Object generatedComponent() {
    return componentManager().generatedComponent();
  }

  protected void inject() {
    // Later calls are no-ops once the first injection has started.
    if (!injected) {
      injected = true;
      ((AppInstallService_GeneratedInjector) generatedComponent()).injectAppInstallService(UnsafeCasts.<AppInstallService>unsafeCast(this));
    }
  }
}
