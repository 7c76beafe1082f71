/*
 * Wraps the boolean returned by AppDetailsViewModel_HiltModules.KeyModule.provide in a Factory;
 * get boxes the primitive, and create always hands back the single instance stored in
 * InstanceHolder.
 */
package org.evvero.ui.details;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class AppDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppDetailsViewModel_HiltModules.KeyModule.provide();
  }

  // The instance is created when this holder class is first initialized, which happens once, so no
  // locking is needed.
  public static final class InstanceHolder {
    static final AppDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppDetailsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
