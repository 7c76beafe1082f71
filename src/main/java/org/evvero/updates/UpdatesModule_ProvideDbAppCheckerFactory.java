/*
 * Turns UpdatesModule's provideDbAppChecker into an injectable Factory. The four Providers
 * captured by create are each resolved on every get call. Their values go, in that order, to the
 * static provideDbAppChecker, which calls the module's shared INSTANCE and rejects a null result.
 */
package org.evvero.updates;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.evvero.CompatibilityChecker;
import org.evvero.UpdateChecker;
import org.evvero.database.DbAppChecker;
import org.evvero.database.FDroidDatabase;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UpdatesModule_ProvideDbAppCheckerFactory implements Factory<DbAppChecker> {
  private final Provider<Context> contextProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<UpdateChecker> updateCheckerProvider;

  private final Provider<CompatibilityChecker> compatibilityCheckerProvider;

  private UpdatesModule_ProvideDbAppCheckerFactory(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<UpdateChecker> updateCheckerProvider,
      Provider<CompatibilityChecker> compatibilityCheckerProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.updateCheckerProvider = updateCheckerProvider;
    this.compatibilityCheckerProvider = compatibilityCheckerProvider;
  }

  @Override
  public DbAppChecker get() {
    // No result is stored, and each call asks the module again. Sharing a single DbAppChecker is
    // therefore up to the Provider that wraps this factory.
    return provideDbAppChecker(contextProvider.get(), dbProvider.get(), updateCheckerProvider.get(), compatibilityCheckerProvider.get());
  }

  // Keeps the Providers unresolved, so creating the factory never builds a database or checker.
  public static UpdatesModule_ProvideDbAppCheckerFactory create(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<UpdateChecker> updateCheckerProvider,
      Provider<CompatibilityChecker> compatibilityCheckerProvider) {
    return new UpdatesModule_ProvideDbAppCheckerFactory(contextProvider, dbProvider, updateCheckerProvider, compatibilityCheckerProvider);
  }

  // Can be called directly with ready values. A null from the module raises a NullPointerException
  // instead of reaching the injector.
  public static DbAppChecker provideDbAppChecker(Context context, FDroidDatabase db,
      UpdateChecker updateChecker, CompatibilityChecker compatibilityChecker) {
    return Preconditions.checkNotNullFromProvides(UpdatesModule.INSTANCE.provideDbAppChecker(context, db, updateChecker, compatibilityChecker));
  }
}
