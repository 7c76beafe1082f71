/*
 * Builds RepoUpdateWorker objects that need two runtime values, a Context and WorkerParameters,
 * along with four injected dependencies. The factory keeps providers for the injected four; get
 * takes the runtime pair from its caller, resolves each provider and passes everything to
 * newInstance, which calls the constructor. Because get needs arguments it does not implement
 * Factory, and RepoUpdateWorker_AssistedFactory_Impl wraps it for callers.
 */
package org.evvero.repo;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import org.evvero.NotificationManager;
import org.evvero.history.HistoryManager;
import org.evvero.install.CacheCleaner;

public final class RepoUpdateWorker_Factory {
  private final Provider<RepoUpdateManager> repoUpdateManagerProvider;

  private final Provider<CacheCleaner> cacheCleanerProvider;

  private final Provider<HistoryManager> historyManagerProvider;

  private final Provider<NotificationManager> nmProvider;

  private RepoUpdateWorker_Factory(Provider<RepoUpdateManager> repoUpdateManagerProvider,
      Provider<CacheCleaner> cacheCleanerProvider, Provider<HistoryManager> historyManagerProvider,
      Provider<NotificationManager> nmProvider) {
    this.repoUpdateManagerProvider = repoUpdateManagerProvider;
    this.cacheCleanerProvider = cacheCleanerProvider;
    this.historyManagerProvider = historyManagerProvider;
    this.nmProvider = nmProvider;
  }

  public RepoUpdateWorker get(Context context, WorkerParameters params) {
    // The runtime arguments come first and the injected ones after, matching the constructor; each
    // call looks up all four providers again and returns a new worker.
    return newInstance(context, params, repoUpdateManagerProvider.get(), cacheCleanerProvider.get(), historyManagerProvider.get(), nmProvider.get());
  }

  public static RepoUpdateWorker_Factory create(
      Provider<RepoUpdateManager> repoUpdateManagerProvider,
      Provider<CacheCleaner> cacheCleanerProvider, Provider<HistoryManager> historyManagerProvider,
      Provider<NotificationManager> nmProvider) {
    return new RepoUpdateWorker_Factory(repoUpdateManagerProvider, cacheCleanerProvider, historyManagerProvider, nmProvider);
  }

  public static RepoUpdateWorker newInstance(Context context, WorkerParameters params,
      RepoUpdateManager repoUpdateManager, CacheCleaner cacheCleaner,
      HistoryManager historyManager, NotificationManager nm) {
    return new RepoUpdateWorker(context, params, repoUpdateManager, cacheCleaner, historyManager, nm);
  }
}
