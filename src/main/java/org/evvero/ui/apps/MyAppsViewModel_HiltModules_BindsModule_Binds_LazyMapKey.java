package org.evvero.ui.apps;

/**
 * The map key of MyAppsViewModel in the binds module: the class name that the view model factory looks up.
 */
public final class MyAppsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.apps.MyAppsViewModel";

  private MyAppsViewModel_HiltModules_BindsModule_Binds_LazyMapKey() {}
}
