/*
 * Exposes the boolean from MyAppsViewModel_HiltModules.KeyModule.provide as a Factory; get boxes
 * it, and create returns one shared instance held in InstanceHolder, which the JVM builds on first
 * access.
 */
package org.evvero.ui.apps;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class MyAppsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MyAppsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MyAppsViewModel_HiltModules.KeyModule.provide();
  }

  public static final class InstanceHolder {
    static final MyAppsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MyAppsViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
