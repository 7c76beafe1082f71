package org.evvero.ui.settings;

/**
 * Hilt's modules for SettingsViewModel, written by hand: the key module marks SettingsViewModel as a view model that
 * the component builds.
 */
public final class SettingsViewModel_HiltModules {
  private SettingsViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
