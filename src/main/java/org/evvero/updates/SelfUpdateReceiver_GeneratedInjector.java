package org.evvero.updates;

/** Lets the singleton component inject a {@link SelfUpdateReceiver}. */
public interface SelfUpdateReceiver_GeneratedInjector {
  void injectSelfUpdateReceiver(SelfUpdateReceiver selfUpdateReceiver);
}
