package org.evvero.ui.history;

/**
 * The map key of HistoryViewModel in the binds module: the class name that the view model factory looks up.
 */
public final class HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "org.evvero.ui.history.HistoryViewModel";

  private HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey() {}
}
