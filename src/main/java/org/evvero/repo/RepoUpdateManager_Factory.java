/*
 * Supplies RepoUpdateManager objects through Dagger's Factory interface. create stores seven
 * providers, one for each constructor argument, and get resolves all of them before handing the
 * values to newInstance, which calls the constructor directly. newInstance can also be used on its
 * own when the seven dependencies are already at hand.
 */
package org.evvero.repo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.evvero.NotificationManager;
import org.evvero.database.FDroidDatabase;
import org.evvero.download.DownloaderFactory;
import org.evvero.index.RepoManager;
import org.evvero.settings.SettingsManager;
import org.evvero.updates.UpdatesManager;

public final class RepoUpdateManager_Factory implements Factory<RepoUpdateManager> {
  /**
   * Providers are stored instead of values, so each get asks them again and receives whatever
   * instance their own scope hands out.
   */
  private final Provider<Context> contextProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<RepoManager> repositoryManagerProvider;

  private final Provider<UpdatesManager> updatesManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<DownloaderFactory> downloaderFactoryProvider;

  private final Provider<NotificationManager> notificationManagerProvider;

  /**
   * Private, so instances come only from create.
   */
  private RepoUpdateManager_Factory(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<RepoManager> repositoryManagerProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<DownloaderFactory> downloaderFactoryProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    this.contextProvider = contextProvider;
    this.dbProvider = dbProvider;
    this.repositoryManagerProvider = repositoryManagerProvider;
    this.updatesManagerProvider = updatesManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.downloaderFactoryProvider = downloaderFactoryProvider;
    this.notificationManagerProvider = notificationManagerProvider;
  }

  @Override
  public RepoUpdateManager get() {
    // The providers are called left to right in constructor order; if one throws, the later ones
    // are not asked and no manager is built.
    return newInstance(contextProvider.get(), dbProvider.get(), repositoryManagerProvider.get(), updatesManagerProvider.get(), settingsManagerProvider.get(), downloaderFactoryProvider.get(), notificationManagerProvider.get());
  }

  public static RepoUpdateManager_Factory create(Provider<Context> contextProvider,
      Provider<FDroidDatabase> dbProvider, Provider<RepoManager> repositoryManagerProvider,
      Provider<UpdatesManager> updatesManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<DownloaderFactory> downloaderFactoryProvider,
      Provider<NotificationManager> notificationManagerProvider) {
    return new RepoUpdateManager_Factory(contextProvider, dbProvider, repositoryManagerProvider, updatesManagerProvider, settingsManagerProvider, downloaderFactoryProvider, notificationManagerProvider);
  }

  /**
   * The parameter order must match the RepoUpdateManager constructor, so changing that constructor
   * means changing this signature, create, the fields and get together.
   */
  public static RepoUpdateManager newInstance(Context context, FDroidDatabase db,
      RepoManager repositoryManager, UpdatesManager updatesManager,
      SettingsManager settingsManager, DownloaderFactory downloaderFactory,
      NotificationManager notificationManager) {
    return new RepoUpdateManager(context, db, repositoryManager, updatesManager, settingsManager, downloaderFactory, notificationManager);
  }
}
