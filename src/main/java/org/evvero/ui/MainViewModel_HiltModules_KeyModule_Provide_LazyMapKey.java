package org.evvero.ui;

/**
 * The map key of MainViewModel in the key module: the class name that the view model factory looks up.
 */
public final class MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.MainViewModel";

  private MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
