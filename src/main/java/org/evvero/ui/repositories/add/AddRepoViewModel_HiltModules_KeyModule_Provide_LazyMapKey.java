package org.evvero.ui.repositories.add;

/**
 * The map key of AddRepoViewModel in the key module: the class name that the view model factory looks up.
 */
public final class AddRepoViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.repositories.add.AddRepoViewModel";

  private AddRepoViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
