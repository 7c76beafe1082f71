package org.evvero;

/**
 * Written by hand in place of Hilt's generated interface: the component that MainActivity belongs to
 * injects its fields through this method.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
