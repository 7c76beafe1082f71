/*
 * Supplies the FDroidDatabase to a Dagger graph: get() takes a Context and an InitialData from
 * their providers and passes them to the module's provideFDroidDatabase, which must not return
 * null.
 */
package org.evvero.db;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.evvero.database.FDroidDatabase;

public final class DatabaseModule_ProvideFDroidDatabaseFactory implements Factory<FDroidDatabase> {
  private final Provider<Context> contextProvider;

  private final Provider<InitialData> initialDataProvider;

  private DatabaseModule_ProvideFDroidDatabaseFactory(Provider<Context> contextProvider,
      Provider<InitialData> initialDataProvider) {
    this.contextProvider = contextProvider;
    this.initialDataProvider = initialDataProvider;
  }

  @Override
  public FDroidDatabase get() {
    // Each call asks both providers again and calls the module again, and nothing here is cached,
    // so any reuse of one database has to come from outside this factory.
    return provideFDroidDatabase(contextProvider.get(), initialDataProvider.get());
  }

  public static DatabaseModule_ProvideFDroidDatabaseFactory create(
      Provider<Context> contextProvider, Provider<InitialData> initialDataProvider) {
    return new DatabaseModule_ProvideFDroidDatabaseFactory(contextProvider, initialDataProvider);
  }

  public static FDroidDatabase provideFDroidDatabase(Context context, InitialData initialData) {
    // checkNotNullFromProvides throws a NullPointerException if the module returns null, so
    // callers never see a null database.
    return Preconditions.checkNotNullFromProvides(DatabaseModule.INSTANCE.provideFDroidDatabase(context, initialData));
  }
}
