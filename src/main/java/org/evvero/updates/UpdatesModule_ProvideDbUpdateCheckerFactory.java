/*
 * Wraps UpdatesModule's provideDbUpdateChecker as an injectable Factory, taking the same four
 * kinds of dependency as the DbAppChecker factory. Every get call resolves the Context, database,
 * UpdateChecker and CompatibilityChecker Providers in turn and sends the values to the static
 * provideDbUpdateChecker. That method asks the module's shared INSTANCE and refuses a null result.
 */
package org.evvero.updates;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.evvero.CompatibilityChecker;
import org.evvero.UpdateChecker;
import org.evvero.database.DbUpdateChecker;
import org.evvero.database.FDroidDatabase;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UpdatesModule_ProvideDbUpdateCheckerFactory implements Factory<DbUpdateChecker> {
  private final Provider<Context> contextProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<UpdateChecker> updateCheckerProvider;

  private final Provider<CompatibilityChecker> compatibilityCheckerProvider;

  private UpdatesModule_ProvideDbUpdateCheckerFactory(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<UpdateChecker> updateCheckerProvider,
      Provider<CompatibilityChecker> compatibilityCheckerProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.updateCheckerProvider = updateCheckerProvider;
    this.compatibilityCheckerProvider = compatibilityCheckerProvider;
  }

  @Override
  public DbUpdateChecker get() {
    // Nothing is cached, so two get calls can produce two distinct DbUpdateChecker objects unless
    // a scoping Provider wraps this factory.
    return provideDbUpdateChecker(contextProvider.get(), dbProvider.get(), updateCheckerProvider.get(), compatibilityCheckerProvider.get());
  }

  // The private constructor leaves this as the sole entry point. It only records the Providers, so
  // no dependency is resolved here.
  public static UpdatesModule_ProvideDbUpdateCheckerFactory create(
      Provider<Context> contextProvider, Provider<FDroidDatabase> dbProvider,
      Provider<UpdateChecker> updateCheckerProvider,
      Provider<CompatibilityChecker> compatibilityCheckerProvider) {
    return new UpdatesModule_ProvideDbUpdateCheckerFactory(contextProvider, dbProvider, updateCheckerProvider, compatibilityCheckerProvider);
  }

  // Direct route for callers that already hold the four values. A null from the module surfaces as
  // a NullPointerException.
  public static DbUpdateChecker provideDbUpdateChecker(Context context, FDroidDatabase db,
      UpdateChecker updateChecker, CompatibilityChecker compatibilityChecker) {
    return Preconditions.checkNotNullFromProvides(UpdatesModule.INSTANCE.provideDbUpdateChecker(context, db, updateChecker, compatibilityChecker));
  }
}
