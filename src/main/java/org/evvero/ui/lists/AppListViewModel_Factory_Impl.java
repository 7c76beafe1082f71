/*
 * Adapts AppListViewModel_Factory to the AppListViewModel.Factory interface by turning each
 * create(type) call into delegateFactory.get(type).
 */
package org.evvero.ui.lists;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppListViewModel_Factory_Impl implements AppListViewModel.Factory {
  private final AppListViewModel_Factory delegateFactory;

  public AppListViewModel_Factory_Impl(AppListViewModel_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AppListViewModel create(AppListType appListType) {
    return delegateFactory.get(appListType);
  }

  // Both static methods wrap one new adapter in an InstanceFactory, whose get returns that same
  // adapter each time. They differ only in the Provider type they return: javax.inject or
  // dagger.internal.
  public static Provider<AppListViewModel.Factory> create(AppListViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new AppListViewModel_Factory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<AppListViewModel.Factory> createFactoryProvider(
      AppListViewModel_Factory delegateFactory) {
    return InstanceFactory.create(new AppListViewModel_Factory_Impl(delegateFactory));
  }
}
