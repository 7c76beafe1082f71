package org.evvero;

/**
 * Written by hand in place of Hilt's generated interface: the component that App belongs to
 * injects its fields through this method.
 */
public interface App_GeneratedInjector {
  void injectApp(App app);
}
