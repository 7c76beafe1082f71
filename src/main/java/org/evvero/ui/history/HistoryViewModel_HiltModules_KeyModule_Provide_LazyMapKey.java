package org.evvero.ui.history;

/**
 * The map key of HistoryViewModel in the key module: the class name that the view model factory looks up.
 */
public final class HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.history.HistoryViewModel";

  private HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
