package org.evvero.ui.repositories.details;

/**
 * The map key of RepoDetailsViewModel in the binds module: the class name that the view model factory looks up.
 */
public final class RepoDetailsViewModel_HiltModules_BindsModule_Bind_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.repositories.details.RepoDetailsViewModel";

  private RepoDetailsViewModel_HiltModules_BindsModule_Bind_LazyMapKey() {}
}
