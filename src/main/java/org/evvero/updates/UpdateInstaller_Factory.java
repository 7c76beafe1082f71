/*
 * Supplies UpdateInstaller objects for dependency injection. create captures five Providers, and
 * each get call asks every Provider for a value and passes them, in constructor order, to
 * newInstance. No instance is kept, so each get yields a new UpdateInstaller unless a caller wraps
 * this factory in a scoping Provider.
 */
package org.evvero.updates;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import org.evvero.database.FDroidDatabase;
import org.evvero.index.RepoManager;
import org.evvero.install.AppInstallManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UpdateInstaller_Factory implements Factory<UpdateInstaller> {
  private final Provider<Context> contextProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<RepoManager> repoManagerProvider;

  private final Provider<AppInstallManager> appInstallManagerProvider;

  // Scope handed on to UpdateInstaller. Its lifetime is set by whatever binding supplies it, and
  // this factory never starts or cancels it.
  private final Provider<CoroutineScope> coroutineScopeProvider;

  private UpdateInstaller_Factory(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<RepoManager> repoManagerProvider,
      Provider<AppInstallManager> appInstallManagerProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.appInstallManagerProvider = appInstallManagerProvider;
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public UpdateInstaller get() {
    // If any Provider throws, the later ones are not queried and no installer is built.
    return newInstance(contextProvider.get(), dbProvider.get(), repoManagerProvider.get(), appInstallManagerProvider.get(), coroutineScopeProvider.get());
  }

  // Stores the Providers without resolving them, so nothing is built until get.
  public static UpdateInstaller_Factory create(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<RepoManager> repoManagerProvider,
      Provider<AppInstallManager> appInstallManagerProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new UpdateInstaller_Factory(contextProvider, dbProvider, repoManagerProvider, appInstallManagerProvider, coroutineScopeProvider);
  }

  // Builds an UpdateInstaller from values already at hand, bypassing the Providers. get also goes
  // through here, so both routes make the same constructor call.
  public static UpdateInstaller newInstance(Context context, FDroidDatabase db,
      RepoManager repoManager, AppInstallManager appInstallManager, CoroutineScope scope) {
    return new UpdateInstaller(context, db, repoManager, appInstallManager, scope);
  }
}
