/*
 * Supplies a Boolean key value for the app list view model by delegating to
 * AppListViewModel_HiltModules.KeyModule.provide. It does this through one shared factory
 * instance.
 */
package org.evvero.ui.lists;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class AppListViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppListViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppListViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM initialises INSTANCE only when this holder is first touched, on the first create()
  // call, and runs that initialisation once even with concurrent callers.
  public static final class InstanceHolder {
    static final AppListViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppListViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
