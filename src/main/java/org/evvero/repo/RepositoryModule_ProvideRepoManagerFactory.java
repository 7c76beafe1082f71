/*
 * Supplies the RepoManager that RepositoryModule provides. The factory keeps five providers
 * matching the parameters of RepositoryModule.provideRepoManager; get resolves them and calls the
 * static provideRepoManager, which forwards to the module's INSTANCE and checks the result. Unlike
 * the plain constructor factories, construction goes through a module method, so the module
 * decides how the manager is built.
 */
package org.evvero.repo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

import org.evvero.CompatibilityChecker;
import org.evvero.database.FDroidDatabase;
import org.evvero.download.DownloaderFactory;
import org.evvero.download.HttpManager;
import org.evvero.index.RepoManager;

public final class RepositoryModule_ProvideRepoManagerFactory implements Factory<RepoManager> {
  private final Provider<Context> contextProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<DownloaderFactory> downloaderFactoryProvider;

  private final Provider<HttpManager> httpManagerProvider;

  private final Provider<CompatibilityChecker> compatibilityCheckerProvider;

  private RepositoryModule_ProvideRepoManagerFactory(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<DownloaderFactory> downloaderFactoryProvider,
      Provider<HttpManager> httpManagerProvider,
      Provider<CompatibilityChecker> compatibilityCheckerProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.downloaderFactoryProvider = downloaderFactoryProvider;
    this.httpManagerProvider = httpManagerProvider;
    this.compatibilityCheckerProvider = compatibilityCheckerProvider;
  }

  @Override
  public RepoManager get() {
    // Providers are resolved in the parameter order of the module method.
    return provideRepoManager(contextProvider.get(), dbProvider.get(), downloaderFactoryProvider.get(), httpManagerProvider.get(), compatibilityCheckerProvider.get());
  }

  public static RepositoryModule_ProvideRepoManagerFactory create(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<DownloaderFactory> downloaderFactoryProvider,
      Provider<HttpManager> httpManagerProvider,
      Provider<CompatibilityChecker> compatibilityCheckerProvider) {
    return new RepositoryModule_ProvideRepoManagerFactory(contextProvider, dbProvider, downloaderFactoryProvider, httpManagerProvider, compatibilityCheckerProvider);
  }

  public static RepoManager provideRepoManager(Context context, FDroidDatabase db,
      DownloaderFactory downloaderFactory, HttpManager httpManager,
      CompatibilityChecker compatibilityChecker) {
    // checkNotNullFromProvides throws a NullPointerException when the module method returns null,
    // so a null never reaches an injection site; a non-null RepoManager passes through unchanged.
    // The module is reached through its shared INSTANCE, so this factory stores no module object.
    return Preconditions.checkNotNullFromProvides(RepositoryModule.INSTANCE.provideRepoManager(context, db, downloaderFactory, httpManager, compatibilityChecker));
  }
}
