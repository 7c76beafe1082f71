/*
 * Makes UpdatesModule's provideUpdateChecker available as an injectable Factory with a single
 * dependency. Each get call resolves the CompatibilityChecker Provider and passes the result to
 * the static provideUpdateChecker. That method asks the module's shared INSTANCE and rejects a
 * null result.
 */
package org.evvero.updates;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.evvero.CompatibilityChecker;
import org.evvero.UpdateChecker;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UpdatesModule_ProvideUpdateCheckerFactory implements Factory<UpdateChecker> {
  private final Provider<CompatibilityChecker> compatibilityCheckerProvider;

  private UpdatesModule_ProvideUpdateCheckerFactory(
      Provider<CompatibilityChecker> compatibilityCheckerProvider) {
    this.compatibilityCheckerProvider = compatibilityCheckerProvider;
  }

  @Override
  public UpdateChecker get() {
    // Resolves the CompatibilityChecker anew on every call and keeps nothing. Whether callers
    // share an UpdateChecker depends on the Provider wrapping this factory.
    return provideUpdateChecker(compatibilityCheckerProvider.get());
  }

  public static UpdatesModule_ProvideUpdateCheckerFactory create(
      Provider<CompatibilityChecker> compatibilityCheckerProvider) {
    return new UpdatesModule_ProvideUpdateCheckerFactory(compatibilityCheckerProvider);
  }

  // Usable directly with a checker already in hand. checkNotNullFromProvides turns a null module
  // result into a NullPointerException at this point.
  public static UpdateChecker provideUpdateChecker(CompatibilityChecker compatibilityChecker) {
    return Preconditions.checkNotNullFromProvides(UpdatesModule.INSTANCE.provideUpdateChecker(compatibilityChecker));
  }
}
