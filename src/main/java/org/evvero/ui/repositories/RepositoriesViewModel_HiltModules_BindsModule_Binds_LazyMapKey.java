package org.evvero.ui.repositories;

/**
 * The map key of RepositoriesViewModel in the binds module: the class name that the view model factory looks up.
 */
public final class RepositoriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.repositories.RepositoriesViewModel";

  private RepositoriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey() {}
}
