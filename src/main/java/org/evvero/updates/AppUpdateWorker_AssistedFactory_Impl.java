/*
 * Adapts AppUpdateWorker_Factory to the AppUpdateWorker_AssistedFactory interface. Callers pass
 * only the Context and WorkerParameters known at run time, and the wrapped factory fills in the
 * injected services. Both static methods wrap one adapter in a Provider that hands back that same
 * adapter on every get.
 */
package org.evvero.updates;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class AppUpdateWorker_AssistedFactory_Impl implements AppUpdateWorker_AssistedFactory {
  private final AppUpdateWorker_Factory delegateFactory;

  public AppUpdateWorker_AssistedFactory_Impl(AppUpdateWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AppUpdateWorker create(Context context, WorkerParameters parameters) {
    // Each call builds a separate worker, because the delegate is asked afresh every time.
    return delegateFactory.get(context, parameters);
  }

  public static Provider<AppUpdateWorker_AssistedFactory> create(
      AppUpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AppUpdateWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Same as create, but typed as Dagger's own Provider.
   */
  public static dagger.internal.Provider<AppUpdateWorker_AssistedFactory> createFactoryProvider(
      AppUpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AppUpdateWorker_AssistedFactory_Impl(delegateFactory));
  }
}
