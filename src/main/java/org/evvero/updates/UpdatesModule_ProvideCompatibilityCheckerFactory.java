/*
 * Exposes UpdatesModule's provideCompatibilityChecker as an injectable Factory. get takes a
 * Context from the held Provider and forwards it to the module's shared INSTANCE on every call,
 * without storing the result.
 */
package org.evvero.updates;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.evvero.CompatibilityChecker;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UpdatesModule_ProvideCompatibilityCheckerFactory implements Factory<CompatibilityChecker> {
  private final Provider<Context> contextProvider;

  private UpdatesModule_ProvideCompatibilityCheckerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public CompatibilityChecker get() {
    return provideCompatibilityChecker(contextProvider.get());
  }

  public static UpdatesModule_ProvideCompatibilityCheckerFactory create(
      Provider<Context> contextProvider) {
    return new UpdatesModule_ProvideCompatibilityCheckerFactory(contextProvider);
  }

  // checkNotNullFromProvides throws a NullPointerException if the module method returns null. A
  // binding that must not be null therefore fails here, rather than later where the checker is
  // used.
  public static CompatibilityChecker provideCompatibilityChecker(Context context) {
    return Preconditions.checkNotNullFromProvides(UpdatesModule.INSTANCE.provideCompatibilityChecker(context));
  }
}
