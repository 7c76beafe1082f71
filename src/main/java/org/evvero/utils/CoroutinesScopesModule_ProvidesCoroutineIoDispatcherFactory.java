package org.evvero.utils;

import dagger.internal.Preconditions;

import kotlinx.coroutines.CoroutineDispatcher;

/**
 * Dagger's factory for the module's IO Dispatcher, written by hand: the component calls only the
 * static provider.
 */
public final class CoroutinesScopesModule_ProvidesCoroutineIoDispatcherFactory {
  private CoroutinesScopesModule_ProvidesCoroutineIoDispatcherFactory() {
  }

  public static CoroutineDispatcher providesCoroutineIoDispatcher() {
    return Preconditions.checkNotNullFromProvides(CoroutinesScopesModule.INSTANCE.providesCoroutineIoDispatcher());
  }
}
