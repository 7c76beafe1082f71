package de.dalbevik.myzel.watch.ui;

/**
 * The map key of WatchViewModel in the key module: the class name that the view model factory looks up.
 */
public final class WatchViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "de.dalbevik.myzel.watch.ui.WatchViewModel";

  private WatchViewModel_HiltModules_KeyModule_Provide_LazyMapKey() {}
}
