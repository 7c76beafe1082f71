/*
 * Builds HistoryViewModel instances for Dagger from six dependency providers, including a
 * CoroutineScope. create keeps the providers, and each get() resolves all six in order and hands
 * them to newInstance, which calls the constructor. Every call therefore produces a new view
 * model, while the dependencies are shared or not according to their bindings.
 */
package org.evvero.ui.history;

import android.app.Application;

import dagger.internal.Factory;
import dagger.internal.Provider;

import kotlinx.coroutines.CoroutineScope;

import org.evvero.database.FDroidDatabase;
import org.evvero.history.HistoryManager;
import org.evvero.index.RepoManager;
import org.evvero.settings.SettingsManager;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class HistoryViewModel_Factory implements Factory<HistoryViewModel> {
  private final Provider<Application> appProvider;

  private final Provider<FDroidDatabase> dbProvider;

  private final Provider<RepoManager> repoManagerProvider;

  private final Provider<HistoryManager> historyManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  // The scope comes from a provider like every other dependency. Which CoroutineScope the view
  // model receives is fixed by the binding for that type, not chosen here.
  private final Provider<CoroutineScope> scopeProvider;

  private HistoryViewModel_Factory(Provider<Application> appProvider,
      Provider<FDroidDatabase> dbProvider, Provider<RepoManager> repoManagerProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<CoroutineScope> scopeProvider) {
    this.appProvider = appProvider;
    this.dbProvider = dbProvider;
    this.repoManagerProvider = repoManagerProvider;
    this.historyManagerProvider = historyManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.scopeProvider = scopeProvider;
  }

  @Override
  public HistoryViewModel get() {
    // Provider order matches the newInstance parameters: app, db, repoManager, historyManager,
    // settingsManager, scope.
    return newInstance(appProvider.get(), dbProvider.get(), repoManagerProvider.get(), historyManagerProvider.get(), settingsManagerProvider.get(), scopeProvider.get());
  }

  public static HistoryViewModel_Factory create(Provider<Application> appProvider,
      Provider<FDroidDatabase> dbProvider, Provider<RepoManager> repoManagerProvider,
      Provider<HistoryManager> historyManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<CoroutineScope> scopeProvider) {
    return new HistoryViewModel_Factory(appProvider, dbProvider, repoManagerProvider, historyManagerProvider, settingsManagerProvider, scopeProvider);
  }

  // Callable directly with resolved objects, bypassing the providers; it adds no checks of its own
  // before calling the constructor.
  public static HistoryViewModel newInstance(Application app, FDroidDatabase db,
      RepoManager repoManager, HistoryManager historyManager, SettingsManager settingsManager,
      CoroutineScope scope) {
    return new HistoryViewModel(app, db, repoManager, historyManager, settingsManager, scope);
  }
}
