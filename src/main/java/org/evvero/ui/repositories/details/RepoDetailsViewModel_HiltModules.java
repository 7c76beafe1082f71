package org.evvero.ui.repositories.details;

/**
 * Hilt's modules for RepoDetailsViewModel, written by hand: the key module marks RepoDetailsViewModel as a view model that
 * the component builds.
 */
public final class RepoDetailsViewModel_HiltModules {
  private RepoDetailsViewModel_HiltModules() {}

  public static final class KeyModule {
    private KeyModule() {}

    public static boolean provide() {
      return true;
    }
  }
}
