/*
 * Supplies a Boolean key value for the discover view model by delegating to
 * DiscoverViewModel_HiltModules.KeyModule.provide. It does this through one shared factory
 * instance.
 */
package org.evvero.ui.discover;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DiscoverViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Boxes the primitive returned by provide into a Boolean to satisfy Factory<Boolean>.
    return provide();
  }

  public static DiscoverViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DiscoverViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM initialises INSTANCE only when this holder is first used, on the first create() call.
  // It runs that initialisation once even with concurrent callers.
  public static final class InstanceHolder {
    static final DiscoverViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DiscoverViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
