/*
 * Builds AppUpdateWorker objects from two kinds of argument: the Context and WorkerParameters
 * passed on each call, and three services taken from Providers that create stores once. Because
 * get resolves each Provider on every call, whether workers share service instances depends on how
 * those Providers are scoped.
 */
package org.evvero.updates;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.Provider;

import org.evvero.NotificationManager;
import org.evvero.install.AppInstallManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class AppUpdateWorker_Factory {
  private final Provider<NotificationManager> nmProvider;

  private final Provider<UpdatesManager> updatesManagerProvider;

  private final Provider<AppInstallManager> appInstallManagerProvider;

  // Private, so instances come only through create.
  private AppUpdateWorker_Factory(Provider<NotificationManager> nmProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<AppInstallManager> appInstallManagerProvider) {
    this.nmProvider = nmProvider;
    this.updatesManagerProvider = updatesManagerProvider;
    this.appInstallManagerProvider = appInstallManagerProvider;
  }

  public AppUpdateWorker get(Context context, WorkerParameters params) {
    // Providers are queried in constructor order on each call, and no result is cached here.
    return newInstance(context, params, nmProvider.get(), updatesManagerProvider.get(), appInstallManagerProvider.get());
  }

  public static AppUpdateWorker_Factory create(Provider<NotificationManager> nmProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<AppInstallManager> appInstallManagerProvider) {
    return new AppUpdateWorker_Factory(nmProvider, updatesManagerProvider, appInstallManagerProvider);
  }

  // Builds a worker straight from ready values, skipping the Providers. get funnels through it.
  public static AppUpdateWorker newInstance(Context context, WorkerParameters params,
      NotificationManager nm, UpdatesManager updatesManager,
      AppInstallManager appInstallManager) {
    return new AppUpdateWorker(context, params, nm, updatesManager, appInstallManager);
  }
}
