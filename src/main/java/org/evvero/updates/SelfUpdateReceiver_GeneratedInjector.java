package org.evvero.updates;

/**
 * Written by hand in place of Hilt's generated interface: the component that SelfUpdateReceiver belongs to
 * injects its fields through this method.
 */
public interface SelfUpdateReceiver_GeneratedInjector {
  void injectSelfUpdateReceiver(SelfUpdateReceiver selfUpdateReceiver);
}
