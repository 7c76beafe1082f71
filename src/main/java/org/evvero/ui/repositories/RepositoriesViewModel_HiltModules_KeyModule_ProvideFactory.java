/*
 * Supplies a Boolean key value for the repositories view model by delegating to
 * RepositoriesViewModel_HiltModules.KeyModule.provide. It does this through one shared factory
 * instance.
 */
package org.evvero.ui.repositories;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class RepositoriesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RepositoriesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RepositoriesViewModel_HiltModules.KeyModule.provide();
  }

  // The JVM creates INSTANCE only when this holder is first touched, on the first create() call.
  // It runs that initialisation once even if several threads call create at the same time.
  public static final class InstanceHolder {
    static final RepositoriesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RepositoriesViewModel_HiltModules_KeyModule_ProvideFactory();

    private InstanceHolder() {}
  }
}
