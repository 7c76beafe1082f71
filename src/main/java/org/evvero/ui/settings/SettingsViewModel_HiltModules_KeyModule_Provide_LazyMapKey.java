package org.evvero.ui.settings;

/**
 * The map key of SettingsViewModel in the key module: the class name that the view model factory looks up.
 */
public final class SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.settings.SettingsViewModel";

  private SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
