package org.evvero.utils;

import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineScope;

/**
 * Dagger's factory for the module's IO Scope, written by hand: the component calls only the
 * static provider.
 */
public final class CoroutinesScopesModule_ProvidesCoroutineIoScopeFactory {
  private CoroutinesScopesModule_ProvidesCoroutineIoScopeFactory() {
  }

  public static CoroutineScope providesCoroutineIoScope() {
    return Preconditions.checkNotNullFromProvides(CoroutinesScopesModule.INSTANCE.providesCoroutineIoScope());
  }
}
