package org.evvero.ui.repositories.add;

/**
 * Hilt's modules for AddRepoViewModel, written by hand: the key module marks AddRepoViewModel as a view model that
 * the component builds.
 */
public final class AddRepoViewModel_HiltModules {
  private AddRepoViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
