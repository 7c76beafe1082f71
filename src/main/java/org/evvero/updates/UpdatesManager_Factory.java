/*
 * Supplies UpdatesManager objects from eight Providers captured by create. Each get call resolves
 * every Provider once, in the order of the UpdatesManager constructor, and passes the values to
 * newInstance. Both get and outside callers use newInstance to build the object. Nothing is
 * cached, so repeated get calls build separate managers unless the factory is wrapped for scoping.
 */
package org.evvero.updates;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import org.evvero.NotificationManager;
import org.evvero.database.DbAppChecker;
import org.evvero.index.RepoManager;
import org.evvero.install.InstalledAppsCache;
import org.evvero.settings.SettingsManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class UpdatesManager_Factory implements Factory<UpdatesManager> {
  private final Provider<Context> contextProvider;

  private final Provider<DbAppChecker> dbAppCheckerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<RepoManager> repoManagerProvider;

  private final Provider<InstalledAppsCache> installedAppsCacheProvider;

  private final Provider<NotificationManager> notificationManagerProvider;

  // Resolved on each get like the others, so an UpdateInstaller is obtained before the
  // UpdatesManager that receives it exists.
  private final Provider<UpdateInstaller> updateInstallerProvider;

  // Scope passed through unchanged to UpdatesManager. This factory never starts or cancels it.
  private final Provider<CoroutineScope> coroutineScopeProvider;

  private UpdatesManager_Factory(Provider<Context> contextProvider,
      Provider<DbAppChecker> dbAppCheckerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<NotificationManager> notificationManagerProvider,
      Provider<UpdateInstaller> updateInstallerProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    this.contextProvider = contextProvider;
    this.dbAppCheckerProvider = dbAppCheckerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.installedAppsCacheProvider = installedAppsCacheProvider;
    this.notificationManagerProvider = notificationManagerProvider;
    this.updateInstallerProvider = updateInstallerProvider;
    this.coroutineScopeProvider = coroutineScopeProvider;
  }

  @Override
  public UpdatesManager get() {
    // The eight get calls run left to right. If any Provider throws, no UpdatesManager is built
    // and the exception reaches the caller.
    return newInstance(contextProvider.get(), dbAppCheckerProvider.get(), settingsManagerProvider.get(), repoManagerProvider.get(), installedAppsCacheProvider.get(), notificationManagerProvider.get(), updateInstallerProvider.get(), coroutineScopeProvider.get());
  }

  // The only way to obtain this factory, since the constructor is private. It keeps the Providers
  // unresolved, so no dependency is touched until get runs.
  public static UpdatesManager_Factory create(Provider<Context> contextProvider,
      Provider<DbAppChecker> dbAppCheckerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<RepoManager> repoManagerProvider,
      Provider<InstalledAppsCache> installedAppsCacheProvider,
      Provider<NotificationManager> notificationManagerProvider,
      Provider<UpdateInstaller> updateInstallerProvider,
      Provider<CoroutineScope> coroutineScopeProvider) {
    return new UpdatesManager_Factory(contextProvider, dbAppCheckerProvider, settingsManagerProvider, repoManagerProvider, installedAppsCacheProvider, notificationManagerProvider, updateInstallerProvider, coroutineScopeProvider);
  }

  // Builds the manager directly from ready values, skipping the Providers. get delegates here, so
  // both paths construct it the same way with the same argument order.
  public static UpdatesManager newInstance(Context context, DbAppChecker dbAppChecker,
      SettingsManager settingsManager, RepoManager repoManager,
      InstalledAppsCache installedAppsCache, NotificationManager notificationManager,
      UpdateInstaller updateInstaller, CoroutineScope scope) {
    return new UpdatesManager(context, dbAppChecker, settingsManager, repoManager, installedAppsCache, notificationManager, updateInstaller, scope);
  }
}
