/*
 * Adapts AppDetailsViewModel_Factory to the AppDetailsViewModel.Factory interface by forwarding
 * create(packageName) to the delegate's get, and offers two static helpers that wrap a new adapter
 * in an InstanceFactory, one typed as a javax.inject Provider and one as a dagger.internal
 * Provider.
 */
package org.evvero.ui.details;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppDetailsViewModel_Factory_Impl implements AppDetailsViewModel.Factory {
  private final AppDetailsViewModel_Factory delegateFactory;

  public AppDetailsViewModel_Factory_Impl(AppDetailsViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AppDetailsViewModel create(String packageName) {
    return delegateFactory.get(packageName);
  }

  // Each call builds a new adapter, and the returned provider then hands out that same adapter
  // every time.
  public static Provider<AppDetailsViewModel.Factory> create(
      AppDetailsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new AppDetailsViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<AppDetailsViewModel.Factory> createFactoryProvider(
      AppDetailsViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new AppDetailsViewModel_Factory_Impl(delegateFactory));
  }
}
