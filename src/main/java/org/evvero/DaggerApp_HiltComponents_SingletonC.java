/*
 * Wires the app's object graph with Dagger and Hilt: a singleton component owns one lazily created
 * instance of each app-wide service, and nested components for retained activity state,
 * activities, fragments, views, view models and services are built from it through small builders
 * that reject null arguments. Each child component keeps references to its parents, so it reaches
 * shared objects through singletonCImpl rather than owning copies. Objects are made by
 * SwitchingProvider classes whose integer id selects a switch case; the id given when a provider
 * field is set must match the case that builds that type. Singleton providers are wrapped in
 * DoubleCheck, so the first get() builds and caches the object, while most view-model providers
 * are left unwrapped and build a new instance on each call. Class-name maps tell Hilt which view
 * models and workers this graph can create.
 */
package org.evvero;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.hilt.work.HiltWorkerFactory;
import androidx.hilt.work.WorkerAssistedFactory;
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.LazyClassKeyMap;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.Provider;
import dagger.internal.SingleCheck;

import de.dalbevik.myzel.backup.BackupManager;
import de.dalbevik.myzel.favorites.FavoritesManager;
import de.dalbevik.myzel.favorites.FavoritesViewModel;
import de.dalbevik.myzel.favorites.FavoritesViewModel_HiltModules;
import de.dalbevik.myzel.favorites.FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.dalbevik.myzel.favorites.FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import de.dalbevik.myzel.install.PrivilegedInstaller;
import de.dalbevik.myzel.recent.RecentAppsSource;
import de.dalbevik.myzel.install.SessionInstallManager;
import de.dalbevik.myzel.ui.apps.AppUpdates;
import de.dalbevik.myzel.ui.apps.NewApps;
import de.dalbevik.myzel.ui.discover.DiscoverSnapshot;
import de.dalbevik.myzel.watch.LinkWatchBridge;
import de.dalbevik.myzel.watch.MyzelWearSource;
import de.dalbevik.myzel.watch.WatchAppList;
import de.dalbevik.myzel.watch.WatchBridge;
import de.dalbevik.myzel.watch.WatchCatalog;
import de.dalbevik.myzel.watch.WatchInstaller;
import de.dalbevik.myzel.watch.WatchStore;
import de.dalbevik.myzel.watch.setup.WatchSetup;
import de.dalbevik.myzel.watch.ui.WatchViewModel;
import de.dalbevik.myzel.watch.ui.WatchViewModel_HiltModules;
import de.dalbevik.myzel.watch.ui.WatchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import de.dalbevik.myzel.watch.ui.WatchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import org.evvero.database.DbAppChecker;
import org.evvero.database.DbUpdateChecker;
import org.evvero.database.FDroidDatabase;
import org.evvero.db.DatabaseModule_ProvideFDroidDatabaseFactory;
import org.evvero.db.InitialData;
import org.evvero.download.DnsCache;
import org.evvero.download.DnsWithCache;
import org.evvero.download.DownloadModule_ProvideDownloaderFactoryFactory;
import org.evvero.download.DownloadModule_ProvideHttpManagerFactory;
import org.evvero.download.DownloadRequestInterceptor;
import org.evvero.download.DownloaderFactory;
import org.evvero.download.DownloaderFactoryImpl;
import org.evvero.download.FDroidMirrorParameterManager;
import org.evvero.download.HttpManager;
import org.evvero.download.NetworkMonitor;
import org.evvero.download.coil.DownloadRequestFetcher;
import org.evvero.history.HistoryManager;
import org.evvero.index.RepoManager;
import org.evvero.install.AppInstallManager;
import org.evvero.install.AppInstallService;
import org.evvero.install.AppInstallService_MembersInjector;
import org.evvero.install.CacheCleaner;
import org.evvero.install.InstallBroadcastReceiverFactory;
import org.evvero.install.InstallIconResolver;
import org.evvero.install.InstalledAppsCache;
import org.evvero.install.UnarchiveWorker;
import org.evvero.install.UnarchiveWorker_AssistedFactory;
import org.evvero.repo.RepoPreLoader;
import org.evvero.repo.RepoUpdateManager;
import org.evvero.repo.RepoUpdateWorker;
import org.evvero.repo.RepoUpdateWorker_AssistedFactory;
import org.evvero.repo.RepositoryModule_ProvideRepoManagerFactory;
import org.evvero.search.SearchHistoryManager;
import org.evvero.search.SearchManager;
import org.evvero.settings.OnboardingManager;
import org.evvero.settings.SettingsManager;
import org.evvero.ui.MainViewModel;
import org.evvero.ui.MainViewModel_HiltModules;
import org.evvero.ui.MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import org.evvero.ui.MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.apps.MyAppsViewModel;
import org.evvero.ui.apps.MyAppsViewModel_HiltModules;
import org.evvero.ui.apps.MyAppsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import org.evvero.ui.apps.MyAppsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.details.AppDetailsViewModel;
import org.evvero.ui.details.AppDetailsViewModel_HiltModules;
import org.evvero.ui.details.AppDetailsViewModel_HiltModules_BindsModule_Bind_LazyMapKey;
import org.evvero.ui.details.AppDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.discover.DiscoverViewModel;
import org.evvero.ui.discover.DiscoverViewModel_HiltModules;
import org.evvero.ui.discover.DiscoverViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import org.evvero.ui.discover.DiscoverViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.history.HistoryViewModel;
import org.evvero.ui.history.HistoryViewModel_HiltModules;
import org.evvero.ui.history.HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import org.evvero.ui.history.HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.lists.AppListType;
import org.evvero.ui.lists.AppListViewModel;
import org.evvero.ui.lists.AppListViewModel_HiltModules;
import org.evvero.ui.lists.AppListViewModel_HiltModules_BindsModule_Bind_LazyMapKey;
import org.evvero.ui.lists.AppListViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.repositories.RepositoriesViewModel;
import org.evvero.ui.repositories.RepositoriesViewModel_HiltModules;
import org.evvero.ui.repositories.RepositoriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import org.evvero.ui.repositories.RepositoriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.repositories.add.AddRepoViewModel;
import org.evvero.ui.repositories.add.AddRepoViewModel_HiltModules;
import org.evvero.ui.repositories.add.AddRepoViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import org.evvero.ui.repositories.add.AddRepoViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.repositories.details.RepoDetailsViewModel;
import org.evvero.ui.repositories.details.RepoDetailsViewModel_HiltModules;
import org.evvero.ui.repositories.details.RepoDetailsViewModel_HiltModules_BindsModule_Bind_LazyMapKey;
import org.evvero.ui.repositories.details.RepoDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.search.SearchViewModel;
import org.evvero.ui.search.SearchViewModel_HiltModules;
import org.evvero.ui.search.SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import org.evvero.ui.search.SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.ui.settings.AppIconManager;
import org.evvero.ui.settings.LegacyOnboardingManager;
import org.evvero.ui.settings.SettingsViewModel;
import org.evvero.ui.settings.SettingsViewModel_HiltModules;
import org.evvero.ui.settings.SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey;
import org.evvero.ui.settings.SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey;
import org.evvero.updates.AppUpdateWorker;
import org.evvero.updates.AppUpdateWorker_AssistedFactory;
import org.evvero.updates.SelfUpdateReceiver;
import org.evvero.updates.SelfUpdateReceiver_MembersInjector;
import org.evvero.updates.UpdateInstaller;
import org.evvero.updates.UpdatesManager;
import org.evvero.updates.UpdatesModule_ProvideCompatibilityCheckerFactory;
import org.evvero.updates.UpdatesModule_ProvideDbAppCheckerFactory;
import org.evvero.updates.UpdatesModule_ProvideDbUpdateCheckerFactory;
import org.evvero.updates.UpdatesModule_ProvideUpdateCheckerFactory;
import org.evvero.utils.CoroutinesScopesModule_ProvidesCoroutineIoDispatcherFactory;
import org.evvero.utils.CoroutinesScopesModule_ProvidesCoroutineIoScopeFactory;

/**
 * The outer class holds no state; its private constructor keeps it from being instantiated, and
 * all work happens in the nested builders and components.
 */
public final class DaggerApp_HiltComponents_SingletonC {
  private DaggerApp_HiltComponents_SingletonC() {
  }

  /**
   * Returns a fresh Builder on each call; that Builder must receive an ApplicationContextModule
   * before build(), or build() throws.
   */
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * Stays null until applicationContextModule(...) is called; build() checks it, making this
     * module the one required input of the whole graph.
     */
    private ApplicationContextModule applicationContextModule;

    private Builder() {
    }

    /**
     * Rejects null at once through checkNotNull, so a null module fails here with a
     * NullPointerException instead of later inside build(). Calling it twice keeps the last module
     * passed.
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Throws IllegalStateException when no module was set. Each call creates a new SingletonCImpl,
     * so calling build() twice yields two independent graphs with separate singletons rather than
     * one shared set.
     */
    public App_HiltComponents.SingletonC build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      return new SingletonCImpl(applicationContextModule);
    }
  }

  /**
   * Builds the activity-retained component; it carries the singleton component so the new
   * component can reach app-wide objects, and it requires a SavedStateHandleHolder before build().
   */
  public static final class ActivityRetainedCBuilder implements App_HiltComponents.ActivityRetainedC.Builder {
    private final SingletonCImpl singletonCImpl;

    private SavedStateHandleHolder savedStateHandleHolder;

    private ActivityRetainedCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ActivityRetainedCBuilder savedStateHandleHolder(
        SavedStateHandleHolder savedStateHandleHolder) {
      this.savedStateHandleHolder = Preconditions.checkNotNull(savedStateHandleHolder);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityRetainedC build() {
      // Fails with IllegalStateException if savedStateHandleHolder(...) was never called; each
      // successful build() returns a new ActivityRetainedCImpl with its own lifecycle provider.
      Preconditions.checkBuilderRequirement(savedStateHandleHolder, SavedStateHandleHolder.class);
      return new ActivityRetainedCImpl(singletonCImpl, savedStateHandleHolder);
    }
  }

  /**
   * Constructed in this file only by ActivityRetainedCImpl.activityComponentBuilder(), so both
   * parent references are fixed when the builder is made; the caller supplies just the Activity.
   */
  public static final class ActivityCBuilder implements App_HiltComponents.ActivityC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private Activity activity;

    private ActivityCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Null is rejected here, before build(), so the NullPointerException points at the code that
      // passed it rather than at component creation.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public App_HiltComponents.ActivityC build() {
      // Throws IllegalStateException when no Activity was set; otherwise the new ActivityCImpl
      // shares this builder's singleton and retained components.
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, activity);
    }
  }

  /**
   * Created in this file only through ActivityCImpl.fragmentComponentBuilder(), so a fragment
   * component sits under one activity component and, through it, one retained and one singleton
   * component.
   */
  public static final class FragmentCBuilder implements App_HiltComponents.FragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private Fragment fragment;

    private FragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    @Override
    public App_HiltComponents.FragmentC build() {
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }
  }

  /**
   * Deepest builder in the chain: a view inside a fragment. It carries every ancestor so the
   * resulting ViewWithFragmentCImpl can reach bindings from any of them.
   */
  public static final class ViewWithFragmentCBuilder implements App_HiltComponents.ViewWithFragmentC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private View view;

    private ViewWithFragmentCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewWithFragmentC build() {
      // Requires the View to have been set; the four parent references are passed through
      // unchanged.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }
  }

  /**
   * Mirrors ViewWithFragmentCBuilder for a view attached directly to an activity, so the chain it
   * produces has no fragment parent.
   */
  public static final class ViewCBuilder implements App_HiltComponents.ViewC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private View view;

    private ViewCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    @Override
    public App_HiltComponents.ViewC build() {
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }
  }

  /**
   * Builds one view-model component per view model. Its parents are the singleton and
   * activity-retained components, not an activity component, so the ViewModelCImpl it produces
   * holds no activity reference.
   */
  public static final class ViewModelCBuilder implements App_HiltComponents.ViewModelC.Builder {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private SavedStateHandle savedStateHandle;

    private ViewModelLifecycle viewModelLifecycle;

    private ViewModelCBuilder(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    @Override
    public ViewModelCBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle) {
      this.viewModelLifecycle = Preconditions.checkNotNull(viewModelLifecycle);
      return this;
    }

    @Override
    public App_HiltComponents.ViewModelC build() {
      // SavedStateHandle is checked first, so when both inputs are missing the exception names
      // SavedStateHandle. The handle ends up in ViewModelCImpl.savedStateHandle, where several
      // view-model cases read it.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      Preconditions.checkBuilderRequirement(viewModelLifecycle, ViewModelLifecycle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle, viewModelLifecycle);
    }
  }

  /**
   * Builds a component for one Android Service; its one parent is the singleton component, so a
   * service component sees app-wide objects and nothing activity-scoped.
   */
  public static final class ServiceCBuilder implements App_HiltComponents.ServiceC.Builder {
    private final SingletonCImpl singletonCImpl;

    private Service service;

    private ServiceCBuilder(SingletonCImpl singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }

    @Override
    public ServiceCBuilder service(Service service) {
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    @Override
    public App_HiltComponents.ServiceC build() {
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }
  }

  /**
   * Leaf component with no bindings or injection methods of its own; it holds the ancestor chain
   * for views created inside fragments.
   */
  public static final class ViewWithFragmentCImpl extends App_HiltComponents.ViewWithFragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    public ViewWithFragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;


    }
  }

  /**
   * Fragment-level component; it defines no objects of its own and forwards view-model factory
   * lookups to the enclosing activity component.
   */
  public static final class FragmentCImpl extends App_HiltComponents.FragmentC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl = this;

    public FragmentCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Delegates to the activity component, so a fragment sees the same thirteen view-model keys
      // as its activity. Each call still builds a new factory object and a new ViewModelCBuilder
      // inside ActivityCImpl.
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      // Passes this fragment component as the parent, so views created through the returned
      // builder get the full chain down to this fragment.
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }
  }

  /**
   * Leaf component for views attached to an activity; like ViewWithFragmentCImpl it stores its
   * ancestors and defines nothing else.
   */
  public static final class ViewCImpl extends App_HiltComponents.ViewC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final ViewCImpl viewCImpl = this;

    public ViewCImpl(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
        ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;


    }
  }

  /**
   * Activity-level component: it injects MainActivity, exposes the set of view-model classes Hilt
   * may create, and hands out builders for fragment, view and view-model components.
   */
  public static final class ActivityCImpl extends App_HiltComponents.ActivityC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl = this;

    public ActivityCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;


    }

    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      // Entry point the component interface requires; the member assignments happen in
      // injectMainActivity2.
      injectMainActivity2(mainActivity);
    }

    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      // Combines the key map with a fresh ViewModelCBuilder: the keys tell the factory which
      // view-model classes this graph knows, and the builder is what yields a ViewModelCImpl for
      // one of them. Both the map and the builder are new on each call.
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    @Override
    public Map<Class<?>, Boolean> getViewModelKeys() {
      // The backing map is keyed by class-name strings; LazyClassKeyMap resolves a lookup by Class
      // through that class's name. The map is rebuilt on every call.
      return LazyClassKeyMap.<Boolean>of(keySetMapOfClassOfAndBooleanBuilder());
    }

    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      // Returns a new builder each time; callers must still supply the SavedStateHandle and
      // ViewModelLifecycle before build().
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Sets MainActivity's two injected members from the singleton DoubleCheck providers, so the
     * activity shares the app-wide SettingsManager and NotificationManager; if either has not been
     * created yet, this call creates it.
     */
    private MainActivity injectMainActivity2(MainActivity instance) {
      MainActivity_MembersInjector.injectSettingsManager(instance, singletonCImpl.settingsManagerProvider.get());
      MainActivity_MembersInjector.injectNotificationManager(instance, singletonCImpl.notificationManagerProvider.get());
      return instance;
    }

    /**
     * Lists thirteen view models: the ten built by plain providers in ViewModelCImpl plus the
     * three built through assisted factories (AppDetails, AppList and RepoDetails). The capacity
     * 13 matches the entry count. A new view model needs an entry here, in the matching
     * ViewModelCImpl map, in ViewModelCImpl.initialize and in its switch case; all four must
     * agree.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Boolean> keySetMapOfClassOfAndBooleanBuilder() {
      return MapBuilder.<String, Boolean>newMapBuilder(13).put(AddRepoViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AddRepoViewModel_HiltModules.KeyModule.provide()).put(AppDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppDetailsViewModel_HiltModules.KeyModule.provide()).put(AppListViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, AppListViewModel_HiltModules.KeyModule.provide()).put(DiscoverViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, DiscoverViewModel_HiltModules.KeyModule.provide()).put(FavoritesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, FavoritesViewModel_HiltModules.KeyModule.provide()).put(HistoryViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, HistoryViewModel_HiltModules.KeyModule.provide()).put(MainViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MainViewModel_HiltModules.KeyModule.provide()).put(MyAppsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, MyAppsViewModel_HiltModules.KeyModule.provide()).put(RepoDetailsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RepoDetailsViewModel_HiltModules.KeyModule.provide()).put(RepositoriesViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, RepositoriesViewModel_HiltModules.KeyModule.provide()).put(SearchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SearchViewModel_HiltModules.KeyModule.provide()).put(SettingsViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, SettingsViewModel_HiltModules.KeyModule.provide()).put(WatchViewModel_HiltModules_KeyModule_Provide_LazyMapKey.lazyClassKeyName, WatchViewModel_HiltModules.KeyModule.provide()).build();
    }
  }

  /**
   * Per-view-model component: holds the SavedStateHandle for one view model and the providers that
   * build each view-model class this graph supports.
   */
  public static final class ViewModelCImpl extends App_HiltComponents.ViewModelC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Read by SwitchingProvider cases 1, 5 and 11, so DiscoverViewModel, MyAppsViewModel and
     * AppListViewModel receive the handle passed to ViewModelCBuilder.
     */
    private final SavedStateHandle savedStateHandle;

    /**
     * Equal to this; passed to SwitchingProvider so its cases can read savedStateHandle and call
     * appIconManager and watchSetup.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * The providers for ids 0 to 9 are left unwrapped, so each get() on these fields constructs a
     * new view model instead of returning a cached one.
     */
    Provider<AddRepoViewModel> addRepoViewModelProvider;

    Provider<DiscoverViewModel> discoverViewModelProvider;

    Provider<FavoritesViewModel> favoritesViewModelProvider;

    Provider<HistoryViewModel> historyViewModelProvider;

    Provider<MainViewModel> mainViewModelProvider;

    Provider<MyAppsViewModel> myAppsViewModelProvider;

    Provider<RepositoriesViewModel> repositoriesViewModelProvider;

    Provider<SearchViewModel> searchViewModelProvider;

    Provider<SettingsViewModel> settingsViewModelProvider;

    Provider<WatchViewModel> watchViewModelProvider;

    /**
     * Raw-typed holders for the three assisted factories (ids 10, 11 and 12), each wrapped in
     * SingleCheck so one factory object is created per ViewModelCImpl and then reused.
     */
    Provider factoryProvider;

    Provider factoryProvider2;

    Provider factoryProvider3;

    public ViewModelCImpl(SingletonCImpl singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam,
        ViewModelLifecycle viewModelLifecycleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.savedStateHandle = savedStateHandleParam;

      // The handle is stored before initialize runs; the providers read it only when get() is
      // called, which happens after construction has finished.
      initialize(savedStateHandleParam, viewModelLifecycleParam);

    }

    /**
     * Builds a new AppIconManager on every call from the application Context; nothing caches it,
     * so each SettingsViewModel (case 8) gets its own instance.
     */
    public AppIconManager appIconManager() {
      return new AppIconManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));
    }

    /**
     * Also uncached: each call yields a new WatchSetup, but the WatchStore, LinkWatchBridge and
     * MyzelWearSource it receives are the shared singletons. WatchViewModel (case 9) is its one
     * caller in this component.
     */
    public WatchSetup watchSetup() {
      return new WatchSetup(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.watchStoreProvider.get(), singletonCImpl.linkWatchBridgeProvider.get(), singletonCImpl.myzelWearSourceProvider.get());
    }

    @Override
    public Map<Class<?>, javax.inject.Provider<ViewModel>> getHiltViewModelMap() {
      // Wraps the ten plain view-model providers; looking up a class yields its provider, and
      // calling get() on that provider builds a fresh view model.
      return LazyClassKeyMap.<javax.inject.Provider<ViewModel>>of(hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder());
    }

    @Override
    public Map<Class<?>, Object> getHiltViewModelAssistedMap() {
      // Unlike the provider map, building this map calls get() on the three factory providers, so
      // the factories exist as soon as the map is built; SingleCheck makes later builds reuse
      // them.
      return LazyClassKeyMap.<Object>of(hiltViewModelAssistedMapMapOfClassOfAndObjectBuilder());
    }

    /**
     * The raw Provider casts let Provider<AddRepoViewModel> and the others be stored as
     * Provider<ViewModel> values, with the unchecked warnings suppressed. Keys here come from the
     * BindsModule classes while ActivityCImpl uses the KeyModule classes, so both sets must name
     * the same view models.
     */
    @SuppressWarnings("unchecked")
    public Map<String, javax.inject.Provider<ViewModel>> hiltViewModelMapMapOfClassOfAndProviderOfViewModelBuilder(
        ) {
      return MapBuilder.<String, javax.inject.Provider<ViewModel>>newMapBuilder(10).put(AddRepoViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) addRepoViewModelProvider)).put(DiscoverViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) discoverViewModelProvider)).put(FavoritesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) favoritesViewModelProvider)).put(HistoryViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) historyViewModelProvider)).put(MainViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) mainViewModelProvider)).put(MyAppsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) myAppsViewModelProvider)).put(RepositoriesViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) repositoriesViewModelProvider)).put(SearchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) searchViewModelProvider)).put(SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) settingsViewModelProvider)).put(WatchViewModel_HiltModules_BindsModule_Binds_LazyMapKey.lazyClassKeyName, ((Provider) watchViewModelProvider)).build();
    }

    /**
     * Three entries: AppDetails, AppList and RepoDetails view models, whose constructors take a
     * per-instance argument (a package-name String, an AppListType or a long repo id) and so are
     * created through a Factory instead of a plain provider.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Object> hiltViewModelAssistedMapMapOfClassOfAndObjectBuilder() {
      return MapBuilder.<String, Object>newMapBuilder(3).put(AppDetailsViewModel_HiltModules_BindsModule_Bind_LazyMapKey.lazyClassKeyName, factoryProvider.get()).put(AppListViewModel_HiltModules_BindsModule_Bind_LazyMapKey.lazyClassKeyName, factoryProvider2.get()).put(RepoDetailsViewModel_HiltModules_BindsModule_Bind_LazyMapKey.lazyClassKeyName, factoryProvider3.get()).build();
    }

    /**
     * Ids here must match the case numbers in the nested SwitchingProvider: id 0 builds
     * AddRepoViewModel, 9 builds WatchViewModel, 10 to 12 build the factories. A mismatched id
     * would hand out an object of another type through an unchecked cast, failing only with a
     * ClassCastException at the caller.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam,
        final ViewModelLifecycle viewModelLifecycleParam) {
      this.addRepoViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.discoverViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.favoritesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.historyViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.myAppsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.repositoriesViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.searchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.settingsViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.watchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.factoryProvider = SingleCheck.provider(new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10));
      this.factoryProvider2 = SingleCheck.provider(new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11));
      this.factoryProvider3 = SingleCheck.provider(new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12));
    }

    /**
     * Builds any of thirteen view-model objects by id. It keeps references to the singleton,
     * retained and view-model components so its cases can reach shared singletons and this
     * component's SavedStateHandle.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Cases 0 to 9 construct a view model directly; cases 10 to 12 return factory objects
        // whose create method builds the view model later. Singleton dependencies are fetched at
        // the moment a case runs, so the first view model that needs, say, RepoManager is the one
        // that creates it.
        switch (id) {
          case 0: // org.evvero.ui.repositories.add.AddRepoViewModel 
          return (T) new AddRepoViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.networkMonitorProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 1: // org.evvero.ui.discover.DiscoverViewModel 
          // Takes eleven collaborators, as many as MyAppsViewModel; requesting it can create many
          // singletons at once, for example RepoUpdateManager, which pulls in UpdatesManager and
          // the install chain behind it.
          return (T) new DiscoverViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), viewModelCImpl.savedStateHandle, singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.networkMonitorProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.repoUpdateManagerProvider.get(), singletonCImpl.installedAppsCacheProvider.get(), singletonCImpl.newAppsProvider.get(), singletonCImpl.discoverSnapshotProvider.get(), singletonCImpl.watchCatalogProvider.get());

          case 2: // de.dalbevik.myzel.favorites.FavoritesViewModel 
          return (T) new FavoritesViewModel(singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.installedAppsCacheProvider.get(), singletonCImpl.favoritesManagerProvider.get());

          case 3: // org.evvero.ui.history.HistoryViewModel 
          return (T) new HistoryViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.historyManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 4: // org.evvero.ui.MainViewModel 
          return (T) new MainViewModel(singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.onboardingManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 5: // org.evvero.ui.apps.MyAppsViewModel 
          return (T) new MyAppsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.providesCoroutineIoScopeProvider.get(), viewModelCImpl.savedStateHandle, singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.installedAppsCacheProvider.get(), singletonCImpl.onboardingManagerProvider.get(), singletonCImpl.appInstallManagerProvider.get(), singletonCImpl.networkMonitorProvider.get(), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.provideRepoManagerProvider.get());

          case 6: // org.evvero.ui.repositories.RepositoriesViewModel 
          return (T) new RepositoriesViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.networkMonitorProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.onboardingManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 7: // org.evvero.ui.search.SearchViewModel 
          return (T) new SearchViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.searchManagerProvider.get(), singletonCImpl.settingsManagerProvider.get());

          case 8: // org.evvero.ui.settings.SettingsViewModel 
          // The AppIconManager comes from viewModelCImpl.appIconManager(), so each
          // SettingsViewModel gets a new one while its other arguments are shared singletons.
          return (T) new SettingsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), viewModelCImpl.appIconManager());

          case 9: // de.dalbevik.myzel.watch.ui.WatchViewModel 
          // WatchViewModel and the WatchSetup built for it receive the same LinkWatchBridge and
          // WatchStore singletons, so both refer to one object of each.
          return (T) new WatchViewModel(viewModelCImpl.watchSetup(), singletonCImpl.linkWatchBridgeProvider.get(), singletonCImpl.watchStoreProvider.get());

          case 10: // org.evvero.ui.details.AppDetailsViewModel.Factory 
          // The anonymous factory captures singletonCImpl, not the dependencies themselves, so
          // each create call fetches the singletons at that moment and returns a new
          // AppDetailsViewModel for the given packageName; two calls with the same name give two
          // distinct view models.
          return (T) new AppDetailsViewModel.Factory() {
            @Override
            public AppDetailsViewModel create(String packageName) {
              return new AppDetailsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), packageName, singletonCImpl.providesCoroutineIoScopeProvider.get(), singletonCImpl.providesCoroutineIoDispatcherProvider.get(), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.repoPreLoaderProvider.get(), singletonCImpl.provideUpdateCheckerProvider.get(), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.networkMonitorProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.onboardingManagerProvider.get(), singletonCImpl.appInstallManagerProvider.get(), singletonCImpl.installedAppsCacheProvider.get());
            }
          };

          case 11: // org.evvero.ui.lists.AppListViewModel.Factory 
          // create(type) closes over viewModelCImpl, so every AppListViewModel it makes gets the
          // SavedStateHandle of the component that built this factory, whatever type is passed.
          return (T) new AppListViewModel.Factory() {
            @Override
            public AppListViewModel create(AppListType type) {
              return new AppListViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), type, viewModelCImpl.savedStateHandle, singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.onboardingManagerProvider.get(), singletonCImpl.installedAppsCacheProvider.get(), singletonCImpl.watchCatalogProvider.get());
            }
          };

          case 12: // org.evvero.ui.repositories.details.RepoDetailsViewModel.Factory 
          // create(repoId) passes the long through unchanged; for example create(5L) yields a
          // RepoDetailsViewModel for repo id 5, wired to the shared DnsCache and
          // RepoUpdateManager.
          return (T) new RepoDetailsViewModel.Factory() {
            @Override
            public RepoDetailsViewModel create(long repoId) {
              return new RepoDetailsViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule), repoId, singletonCImpl.networkMonitorProvider.get(), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.repoUpdateManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.dnsCacheProvider.get(), singletonCImpl.onboardingManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());
            }
          };

          // Any id outside 0 to 12 means ViewModelCImpl.initialize and this switch disagree; the
          // AssertionError carries the bad id.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Service-level component; it injects AppInstallService and keeps the singleton component so
   * that injection can reach shared objects.
   */
  public static final class ServiceCImpl extends App_HiltComponents.ServiceC {
    private final SingletonCImpl singletonCImpl;

    private final ServiceCImpl serviceCImpl = this;

    public ServiceCImpl(SingletonCImpl singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;


    }

    @Override
    public void injectAppInstallService(AppInstallService appInstallService) {
      injectAppInstallService2(appInstallService);
    }

    /**
     * The NotificationManager set here is the same singleton instance that MainActivity and
     * SelfUpdateReceiver receive.
     */
    private AppInstallService injectAppInstallService2(AppInstallService instance) {
      AppInstallService_MembersInjector.injectNotificationManager(instance, singletonCImpl.notificationManagerProvider.get());
      return instance;
    }
  }

  /**
   * Root of the graph, created once per Builder.build(). It owns the DoubleCheck singletons,
   * exposes accessors used as entry points elsewhere in the app, injects App and
   * SelfUpdateReceiver, and hands out builders for retained-activity and service components.
   */
  public static final class SingletonCImpl extends App_HiltComponents.SingletonC {
    /**
     * Source of every Context and Application handed to the objects below; provideContext and
     * provideApplication read from it on each call.
     */
    private final ApplicationContextModule applicationContextModule;

    /**
     * Lets code inside this class pass itself under the same name the child components and
     * providers use.
     */
    private final SingletonCImpl singletonCImpl = this;

    /**
     * Each provider field is set once by initialize or initialize2 and holds a wrapped
     * SwitchingProvider; until those methods run, the fields are null.
     */
    Provider<BackupManager> backupManagerProvider;

    Provider<HistoryManager> historyManagerProvider;

    Provider<InstalledAppsCache> installedAppsCacheProvider;

    Provider<NotificationManager> notificationManagerProvider;

    Provider<FDroidDatabase> provideFDroidDatabaseProvider;

    Provider<InitialData> initialDataProvider;

    Provider<RepoPreLoader> repoPreLoaderProvider;

    Provider<FavoritesManager> favoritesManagerProvider;

    Provider<RepoManager> provideRepoManagerProvider;

    Provider<CompatibilityChecker> provideCompatibilityCheckerProvider;

    Provider<DownloaderFactoryImpl> downloaderFactoryImplProvider;

    Provider<DownloaderFactory> provideDownloaderFactoryProvider;

    Provider<HttpManager> provideHttpManagerProvider;

    Provider<SettingsManager> settingsManagerProvider;

    Provider<DnsWithCache> dnsWithCacheProvider;

    Provider<FDroidMirrorParameterManager> fDroidMirrorParameterManagerProvider;

    Provider<DownloadRequestInterceptor> downloadRequestInterceptorProvider;

    Provider<AppInstallManager> appInstallManagerProvider;

    Provider<NewApps> newAppsProvider;

    Provider<NetworkMonitor> networkMonitorProvider;

    Provider<PrivilegedInstaller> privilegedInstallerProvider;

    Provider<UpdatesManager> updatesManagerProvider;

    Provider<AppUpdates> appUpdatesProvider;

    Provider<WatchStore> watchStoreProvider;

    Provider<MyzelWearSource> myzelWearSourceProvider;

    Provider<DnsCache> dnsCacheProvider;

    Provider<RepoUpdateManager> repoUpdateManagerProvider;

    Provider<OnboardingManager> onboardingManagerProvider;

    Provider<CoroutineScope> providesCoroutineIoScopeProvider;

    Provider<CoroutineDispatcher> providesCoroutineIoDispatcherProvider;

    Provider<DiscoverSnapshot> discoverSnapshotProvider;

    Provider<WatchCatalog> watchCatalogProvider;

    Provider<LinkWatchBridge> linkWatchBridgeProvider;

    Provider<WatchInstaller> watchInstallerProvider;

    Provider<WatchAppList> watchAppListProvider;

    Provider<AppUpdateWorker_AssistedFactory> appUpdateWorker_AssistedFactoryProvider;

    Provider<RepoUpdateWorker_AssistedFactory> repoUpdateWorker_AssistedFactoryProvider;

    Provider<UnarchiveWorker_AssistedFactory> unarchiveWorker_AssistedFactoryProvider;

    Provider<DbUpdateChecker> provideDbUpdateCheckerProvider;

    Provider<LegacyOnboardingManager> legacyOnboardingManagerProvider;

    Provider<SearchHistoryManager> searchHistoryManagerProvider;

    Provider<SearchManager> searchManagerProvider;

    /**
     * Two different classes share the simple name SessionInstallManager. This field holds the
     * org.evvero.install one, and sessionInstallManagerProvider2 holds the imported one, which
     * takes this one as a constructor argument (case 26).
     */
    Provider<org.evvero.install.SessionInstallManager> sessionInstallManagerProvider;

    Provider<InstallBroadcastReceiverFactory> installBroadcastReceiverFactoryProvider;

    Provider<SessionInstallManager> sessionInstallManagerProvider2;

    Provider<InstallIconResolver> installIconResolverProvider;

    Provider<UpdateChecker> provideUpdateCheckerProvider;

    Provider<DbAppChecker> provideDbAppCheckerProvider;

    Provider<CacheCleaner> cacheCleanerProvider;

    Provider<UpdateInstaller> updateInstallerProvider;

    Provider<RecentAppsSource> recentAppsSourceProvider;

    /**
     * initialize and initialize2 only assign providers and create no objects, so their relative
     * order does not matter as long as both finish before any get(). A get() made during
     * construction would find the fields assigned in initialize2 still null.
     */
    public SingletonCImpl(ApplicationContextModule applicationContextModuleParam) {
      this.applicationContextModule = applicationContextModuleParam;
      initialize(applicationContextModuleParam);
      initialize2(applicationContextModuleParam);

    }

    /**
     * Keys are fully qualified worker class names, the form HiltWorkerFactory matches against the
     * worker class WorkManager asks for; renaming or moving a worker class requires changing its
     * key. Values are the three assisted-factory providers, cast to raw Provider to fit the
     * wildcard type.
     */
    @SuppressWarnings("unchecked")
    public Map<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOfBuilder(
        ) {
      return MapBuilder.<String, Provider<WorkerAssistedFactory<? extends ListenableWorker>>>newMapBuilder(3).put("org.evvero.updates.AppUpdateWorker", ((Provider) appUpdateWorker_AssistedFactoryProvider)).put("org.evvero.repo.RepoUpdateWorker", ((Provider) repoUpdateWorker_AssistedFactoryProvider)).put("org.evvero.install.UnarchiveWorker", ((Provider) unarchiveWorker_AssistedFactoryProvider)).build();
    }

    @Override
    public Set<Boolean> getDisableFragmentGetContextFix() {
      // An empty set contributes no value for this flag.
      return Collections.<Boolean>emptySet();
    }

    @Override
    public ActivityRetainedComponentBuilder retainedComponentBuilder() {
      // Returns a new builder per call; each retained component built from it gets its own
      // ActivityRetainedLifecycle.
      return new ActivityRetainedCBuilder(singletonCImpl);
    }

    @Override
    public ServiceComponentBuilder serviceComponentBuilder() {
      return new ServiceCBuilder(singletonCImpl);
    }

    /**
     * Entry point for injecting the App object; injectApp2 sets the members and fixes their order.
     */
    @Override
    public void injectApp(App app) {
      injectApp2(app);
    }

    @Override
    public void injectSelfUpdateReceiver(SelfUpdateReceiver selfUpdateReceiver) {
      // Entry point for the receiver; injectSelfUpdateReceiver2 does the assignment.
      injectSelfUpdateReceiver2(selfUpdateReceiver);
    }

    /**
     * These accessors, down to recentAppsSource, return the DoubleCheck-cached instance, so
     * repeated calls from anywhere in the app yield one object per SingletonCImpl; the first call
     * builds it along with whatever it depends on.
     */
    @Override
    public BackupManager backupManager() {
      return backupManagerProvider.get();
    }

    @Override
    public FavoritesManager favoritesManager() {
      return favoritesManagerProvider.get();
    }

    @Override
    public PrivilegedInstaller privilegedInstaller() {
      return privilegedInstallerProvider.get();
    }

    @Override
    public NewApps newApps() {
      return newAppsProvider.get();
    }

    @Override
    public AppUpdates appUpdates() {
      return appUpdatesProvider.get();
    }

    /**
     * Named db() but backed by provideFDroidDatabaseProvider; the first call also builds
     * RepoPreLoader and InitialData, which the database case needs.
     */
    @Override
    public FDroidDatabase db() {
      return provideFDroidDatabaseProvider.get();
    }

    @Override
    public DiscoverSnapshot discoverSnapshot() {
      return discoverSnapshotProvider.get();
    }

    @Override
    public RepoUpdateManager repoUpdateManager() {
      return repoUpdateManagerProvider.get();
    }

    @Override
    public RepoManager repoManager() {
      return provideRepoManagerProvider.get();
    }

    @Override
    public WatchAppList watchAppList() {
      return watchAppListProvider.get();
    }

    @Override
    public WatchInstaller watchInstaller() {
      return watchInstallerProvider.get();
    }

    @Override
    public WatchStore watchStore() {
      return watchStoreProvider.get();
    }

    @Override
    public WatchCatalog watchCatalog() {
      return watchCatalogProvider.get();
    }

    @Override
    public AppInstallManager appInstallManager() {
      return appInstallManagerProvider.get();
    }

    @Override
    public DbUpdateChecker dbUpdateChecker() {
      return provideDbUpdateCheckerProvider.get();
    }

    @Override
    public InstalledAppsCache installedAppsCache() {
      return installedAppsCacheProvider.get();
    }

    /**
     * Every binding in this graph that takes a CoroutineScope gets this same instance, since case
     * 17 runs at most once per SingletonCImpl.
     */
    @Override
    public CoroutineScope ioScope() {
      return providesCoroutineIoScopeProvider.get();
    }

    @Override
    public NetworkMonitor networkMonitor() {
      return networkMonitorProvider.get();
    }

    @Override
    public SettingsManager settingsManager() {
      return settingsManagerProvider.get();
    }

    @Override
    public UpdateInstaller updateInstaller() {
      return updateInstallerProvider.get();
    }

    @Override
    public UpdatesManager updatesManager() {
      return updatesManagerProvider.get();
    }

    @Override
    public RecentAppsSource recentAppsSource() {
      return recentAppsSourceProvider.get();
    }

    /**
     * Converts the dagger.internal.Provider map into the javax.inject.Provider form
     * HiltWorkerFactory takes; the cast through a raw Map relies on dagger.internal.Provider
     * extending javax.inject.Provider.
     */
    @SuppressWarnings("unchecked")
    public Map<String, javax.inject.Provider<WorkerAssistedFactory<? extends ListenableWorker>>> mapOfStringAndProviderOfWorkerAssistedFactoryOf(
        ) {
      return (Map) mapOfStringAndProviderOfWorkerAssistedFactoryOfBuilder();
    }

    /**
     * Creates a new HiltWorkerFactory over a freshly built map on each call; only the three worker
     * factories behind the map are cached.
     */
    public HiltWorkerFactory hiltWorkerFactory() {
      return WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOfStringAndProviderOfWorkerAssistedFactoryOf());
    }

    /**
     * New Factory per call, but each wraps the one shared HttpManager; the first call therefore
     * creates the HTTP stack: SettingsManager, DnsCache, DnsWithCache and
     * FDroidMirrorParameterManager.
     */
    public DownloadRequestFetcher.Factory downloadRequestFetcherFactory() {
      return new DownloadRequestFetcher.Factory(provideHttpManagerProvider.get());
    }

    /**
     * DoubleCheck caches the first result and locks, so concurrent first calls still yield one
     * instance. Field order says nothing about ids: each field's id must match the switch case
     * that builds its type, for example historyManagerProvider uses 29.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final ApplicationContextModule applicationContextModuleParam) {
      this.historyManagerProvider = DoubleCheck.provider(new SwitchingProvider<HistoryManager>(singletonCImpl, 29));
      this.installedAppsCacheProvider = DoubleCheck.provider(new SwitchingProvider<InstalledAppsCache>(singletonCImpl, 22));
      this.notificationManagerProvider = DoubleCheck.provider(new SwitchingProvider<NotificationManager>(singletonCImpl, 23));
      this.provideFDroidDatabaseProvider = DoubleCheck.provider(new SwitchingProvider<FDroidDatabase>(singletonCImpl, 1));
      this.initialDataProvider = DoubleCheck.provider(new SwitchingProvider<InitialData>(singletonCImpl, 2));
      this.repoPreLoaderProvider = DoubleCheck.provider(new SwitchingProvider<RepoPreLoader>(singletonCImpl, 3));
      this.favoritesManagerProvider = DoubleCheck.provider(new SwitchingProvider<FavoritesManager>(singletonCImpl, 14));
      this.backupManagerProvider = DoubleCheck.provider(new SwitchingProvider<BackupManager>(singletonCImpl, 0));
      this.provideRepoManagerProvider = DoubleCheck.provider(new SwitchingProvider<RepoManager>(singletonCImpl, 4));
      this.provideCompatibilityCheckerProvider = DoubleCheck.provider(new SwitchingProvider<CompatibilityChecker>(singletonCImpl, 13));
      this.downloaderFactoryImplProvider = DoubleCheck.provider(new SwitchingProvider<DownloaderFactoryImpl>(singletonCImpl, 6));
      this.provideDownloaderFactoryProvider = DoubleCheck.provider(new SwitchingProvider<DownloaderFactory>(singletonCImpl, 5));
      this.provideHttpManagerProvider = DoubleCheck.provider(new SwitchingProvider<HttpManager>(singletonCImpl, 7));
      this.settingsManagerProvider = DoubleCheck.provider(new SwitchingProvider<SettingsManager>(singletonCImpl, 8));
      this.dnsWithCacheProvider = DoubleCheck.provider(new SwitchingProvider<DnsWithCache>(singletonCImpl, 9));
      this.dnsCacheProvider = DoubleCheck.provider(new SwitchingProvider<DnsCache>(singletonCImpl, 10));
      this.fDroidMirrorParameterManagerProvider = DoubleCheck.provider(new SwitchingProvider<FDroidMirrorParameterManager>(singletonCImpl, 11));
      this.downloadRequestInterceptorProvider = DoubleCheck.provider(new SwitchingProvider<DownloadRequestInterceptor>(singletonCImpl, 12));
      this.appInstallManagerProvider = DoubleCheck.provider(new SwitchingProvider<AppInstallManager>(singletonCImpl, 25));
      this.provideUpdateCheckerProvider = DoubleCheck.provider(new SwitchingProvider<UpdateChecker>(singletonCImpl, 21));
      this.newAppsProvider = DoubleCheck.provider(new SwitchingProvider<NewApps>(singletonCImpl, 16));
      this.providesCoroutineIoScopeProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineScope>(singletonCImpl, 17));
      // Id 44 sits far from its neighbours; only the id, not the position in this method, links a
      // field to its case.
      this.networkMonitorProvider = DoubleCheck.provider(new SwitchingProvider<NetworkMonitor>(singletonCImpl, 44));
      this.privilegedInstallerProvider = DoubleCheck.provider(new SwitchingProvider<PrivilegedInstaller>(singletonCImpl, 15));
      this.provideDbAppCheckerProvider = DoubleCheck.provider(new SwitchingProvider<DbAppChecker>(singletonCImpl, 20));
      this.cacheCleanerProvider = DoubleCheck.provider(new SwitchingProvider<CacheCleaner>(singletonCImpl, 41));
    }

    @SuppressWarnings("unchecked")
    private void initialize2(final ApplicationContextModule applicationContextModuleParam) {
      this.updatesManagerProvider = DoubleCheck.provider(new SwitchingProvider<UpdatesManager>(singletonCImpl, 19));
      this.appUpdatesProvider = DoubleCheck.provider(new SwitchingProvider<AppUpdates>(singletonCImpl, 18));
      this.repoUpdateManagerProvider = DoubleCheck.provider(new SwitchingProvider<RepoUpdateManager>(singletonCImpl, 32));
      this.onboardingManagerProvider = DoubleCheck.provider(new SwitchingProvider<OnboardingManager>(singletonCImpl, 45));
      this.providesCoroutineIoDispatcherProvider = DoubleCheck.provider(new SwitchingProvider<CoroutineDispatcher>(singletonCImpl, 49));
      this.discoverSnapshotProvider = DoubleCheck.provider(new SwitchingProvider<DiscoverSnapshot>(singletonCImpl, 31));
      this.watchStoreProvider = DoubleCheck.provider(new SwitchingProvider<WatchStore>(singletonCImpl, 37));
      this.myzelWearSourceProvider = DoubleCheck.provider(new SwitchingProvider<MyzelWearSource>(singletonCImpl, 38));
      this.linkWatchBridgeProvider = DoubleCheck.provider(new SwitchingProvider<LinkWatchBridge>(singletonCImpl, 36));
      this.watchCatalogProvider = DoubleCheck.provider(new SwitchingProvider<WatchCatalog>(singletonCImpl, 34));
      this.watchInstallerProvider = DoubleCheck.provider(new SwitchingProvider<WatchInstaller>(singletonCImpl, 35));
      this.watchAppListProvider = DoubleCheck.provider(new SwitchingProvider<WatchAppList>(singletonCImpl, 33));
      // Worker factories use SingleCheck: the factory is cached without locking, so a race on
      // first use can create it twice; each anonymous factory holds only singletonCImpl, so either
      // copy builds the same workers.
      this.appUpdateWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<AppUpdateWorker_AssistedFactory>(singletonCImpl, 39));
      this.repoUpdateWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<RepoUpdateWorker_AssistedFactory>(singletonCImpl, 40));
      this.unarchiveWorker_AssistedFactoryProvider = SingleCheck.provider(new SwitchingProvider<UnarchiveWorker_AssistedFactory>(singletonCImpl, 42));
      this.provideDbUpdateCheckerProvider = DoubleCheck.provider(new SwitchingProvider<DbUpdateChecker>(singletonCImpl, 43));
      this.legacyOnboardingManagerProvider = DoubleCheck.provider(new SwitchingProvider<LegacyOnboardingManager>(singletonCImpl, 46));
      this.searchHistoryManagerProvider = DoubleCheck.provider(new SwitchingProvider<SearchHistoryManager>(singletonCImpl, 48));
      this.searchManagerProvider = DoubleCheck.provider(new SwitchingProvider<SearchManager>(singletonCImpl, 47));
      // Assigned before sessionInstallManagerProvider2, although order here is irrelevant because
      // nothing is built until get().
      this.sessionInstallManagerProvider = DoubleCheck.provider(new SwitchingProvider<org.evvero.install.SessionInstallManager>(singletonCImpl, 27));
      this.installBroadcastReceiverFactoryProvider = DoubleCheck.provider(new SwitchingProvider<InstallBroadcastReceiverFactory>(singletonCImpl, 28));
      // The imported SessionInstallManager (id 26) depends on the org.evvero one (id 27), which is
      // a separate singleton built first on demand.
      this.sessionInstallManagerProvider2 = DoubleCheck.provider(new SwitchingProvider<SessionInstallManager>(singletonCImpl, 26));
      this.installIconResolverProvider = DoubleCheck.provider(new SwitchingProvider<InstallIconResolver>(singletonCImpl, 30));
      this.updateInstallerProvider = DoubleCheck.provider(new SwitchingProvider<UpdateInstaller>(singletonCImpl, 24));
      this.recentAppsSourceProvider = DoubleCheck.provider(new SwitchingProvider<RecentAppsSource>(singletonCImpl, 50));
    }

    /**
     * Sets three members on App: the shared SettingsManager, a new HiltWorkerFactory over the
     * three worker factories, and a DownloadRequestFetcher.Factory. Building the last one creates
     * HttpManager and its dependencies, so the HTTP stack exists once injection returns.
     */
    @SuppressWarnings("unchecked")
    private App injectApp2(App instance) {
      App_MembersInjector.injectSettingsManager(instance, settingsManagerProvider.get());
      App_MembersInjector.injectWorkerFactory(instance, hiltWorkerFactory());
      App_MembersInjector.injectDownloadRequestFetcherFactory(instance, downloadRequestFetcherFactory());
      return instance;
    }

    /**
     * Gives the receiver the shared NotificationManager, creating it on first use.
     */
    @SuppressWarnings("unchecked")
    private SelfUpdateReceiver injectSelfUpdateReceiver2(SelfUpdateReceiver instance) {
      SelfUpdateReceiver_MembersInjector.injectNotificationManager(instance, notificationManagerProvider.get());
      return instance;
    }

    /**
     * Fifty-one cases, ids 0–50. Each case builds its object directly and gets dependencies through
     * the other providers. A dependency cycle between DoubleCheck providers would recurse here and
     * fail at run time, not at build.
     */
    public static final class SwitchingProvider<T> implements Provider<T> {
      /**
       * The root component; every case reaches its dependencies through this component's provider
       * fields or its ApplicationContextModule.
       */
      private final SingletonCImpl singletonCImpl;

      /**
       * Selects the switch case in get(); fixed at construction.
       */
      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Each case runs at most once per provider because its DoubleCheck or SingleCheck wrapper
        // caches the result; nested get() calls inside a case build dependencies first,
        // depth-first, in argument order.
        switch (id) {
          case 0: // de.dalbevik.myzel.backup.BackupManager 
          // Pulls in the database, RepoManager, SettingsManager and FavoritesManager, so the first
          // backupManager() call may build all four and their own dependencies.
          return (T) new BackupManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.favoritesManagerProvider.get());

          case 1: // org.evvero.database.FDroidDatabase 
          // Database creation needs InitialData, which needs RepoPreLoader: the first database
          // request builds case 3, then case 2, then this case.
          return (T) DatabaseModule_ProvideFDroidDatabaseFactory.provideFDroidDatabase(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.initialDataProvider.get());

          case 2: // org.evvero.db.InitialData 
          return (T) new InitialData(singletonCImpl.repoPreLoaderProvider.get());

          case 3: // org.evvero.repo.RepoPreLoader 
          return (T) new RepoPreLoader(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 4: // org.evvero.index.RepoManager 
          // Trace on first use: after the database, DownloaderFactory (5) builds
          // DownloaderFactoryImpl (6), which asks for HttpManager (7); HttpManager builds
          // SettingsManager (8), DnsWithCache (9, which builds DnsCache 10) and
          // FDroidMirrorParameterManager (11), then the impl adds DownloadRequestInterceptor (12).
          // The later direct HttpManager request returns the cached one, and CompatibilityChecker
          // (13) follows.
          return (T) RepositoryModule_ProvideRepoManagerFactory.provideRepoManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideDownloaderFactoryProvider.get(), singletonCImpl.provideHttpManagerProvider.get(), singletonCImpl.provideCompatibilityCheckerProvider.get());

          case 5: // org.evvero.download.DownloaderFactory 
          // DownloaderFactory and DownloaderFactoryImpl are separate bindings, but both are
          // cached, so the factory returned here wraps the single DownloaderFactoryImpl instance.
          return (T) DownloadModule_ProvideDownloaderFactoryFactory.provideDownloaderFactory(singletonCImpl.downloaderFactoryImplProvider.get());

          case 6: // org.evvero.download.DownloaderFactoryImpl 
          return (T) new DownloaderFactoryImpl(singletonCImpl.provideHttpManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.downloadRequestInterceptorProvider.get());

          case 7: // org.evvero.download.HttpManager 
          return (T) DownloadModule_ProvideHttpManagerFactory.provideHttpManager(singletonCImpl.settingsManagerProvider.get(), singletonCImpl.dnsWithCacheProvider.get(), singletonCImpl.fDroidMirrorParameterManagerProvider.get());

          case 8: // org.evvero.settings.SettingsManager 
          return (T) new SettingsManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 9: // org.evvero.download.DnsWithCache 
          // The DnsCache passed here is the same singleton that RepoDetailsViewModel receives.
          return (T) new DnsWithCache(singletonCImpl.settingsManagerProvider.get(), singletonCImpl.dnsCacheProvider.get());

          case 10: // org.evvero.download.DnsCache 
          return (T) new DnsCache(singletonCImpl.settingsManagerProvider.get());

          case 11: // org.evvero.download.FDroidMirrorParameterManager 
          return (T) new FDroidMirrorParameterManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.dnsWithCacheProvider.get());

          case 12: // org.evvero.download.DownloadRequestInterceptor 
          return (T) new DownloadRequestInterceptor();

          case 13: // org.evvero.CompatibilityChecker 
          return (T) UpdatesModule_ProvideCompatibilityCheckerFactory.provideCompatibilityChecker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 14: // de.dalbevik.myzel.favorites.FavoritesManager 
          return (T) new FavoritesManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 15: // de.dalbevik.myzel.install.PrivilegedInstaller 
          return (T) new PrivilegedInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 16: // de.dalbevik.myzel.ui.apps.NewApps 
          // The NewApps built here is shared with RecentAppsSource (case 50) and
          // DiscoverViewModel.
          return (T) new NewApps(singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 17: // CoroutineScope 
          return (T) CoroutinesScopesModule_ProvidesCoroutineIoScopeFactory.providesCoroutineIoScope();

          case 18: // de.dalbevik.myzel.ui.apps.AppUpdates 
          return (T) new AppUpdates(singletonCImpl.updatesManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 19: // org.evvero.updates.UpdatesManager 
          // Among the heaviest cases: besides DbAppChecker (20, which builds UpdateChecker 21 and
          // CompatibilityChecker 13), it needs UpdateInstaller (24), which needs AppInstallManager
          // (25) and through it both SessionInstallManagers (26, 27), PrivilegedInstaller (15),
          // HistoryManager (29) and InstallIconResolver (30). Requesting any consumer of
          // UpdatesManager can therefore build most of the install stack.
          return (T) new UpdatesManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDbAppCheckerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.installedAppsCacheProvider.get(), singletonCImpl.notificationManagerProvider.get(), singletonCImpl.updateInstallerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 20: // org.evvero.database.DbAppChecker 
          return (T) UpdatesModule_ProvideDbAppCheckerFactory.provideDbAppChecker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideUpdateCheckerProvider.get(), singletonCImpl.provideCompatibilityCheckerProvider.get());

          case 21: // org.evvero.UpdateChecker 
          // One UpdateChecker is shared by DbAppChecker, DbUpdateChecker and every
          // AppDetailsViewModel.
          return (T) UpdatesModule_ProvideUpdateCheckerFactory.provideUpdateChecker(singletonCImpl.provideCompatibilityCheckerProvider.get());

          case 22: // org.evvero.install.InstalledAppsCache 
          return (T) new InstalledAppsCache(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 23: // org.evvero.NotificationManager 
          return (T) new NotificationManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 24: // org.evvero.updates.UpdateInstaller 
          return (T) new UpdateInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.appInstallManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 25: // org.evvero.install.AppInstallManager 
          // Receives the imported SessionInstallManager through sessionInstallManagerProvider2,
          // not the org.evvero.install one; the latter reaches AppInstallManager only through case
          // 26.
          return (T) new AppInstallManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideDownloaderFactoryProvider.get(), singletonCImpl.sessionInstallManagerProvider2.get(), singletonCImpl.notificationManagerProvider.get(), singletonCImpl.historyManagerProvider.get(), singletonCImpl.installIconResolverProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 26: // de.dalbevik.myzel.install.SessionInstallManager 
          // Takes the org.evvero.install SessionInstallManager together with PrivilegedInstaller,
          // so both install routes are open to it.
          return (T) new SessionInstallManager(singletonCImpl.sessionInstallManagerProvider.get(), singletonCImpl.privilegedInstallerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 27: // org.evvero.install.SessionInstallManager 
          // Built the first time case 26 runs, together with InstallBroadcastReceiverFactory (28).
          return (T) new org.evvero.install.SessionInstallManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesCoroutineIoScopeProvider.get(), singletonCImpl.installBroadcastReceiverFactoryProvider.get());

          case 28: // org.evvero.install.InstallBroadcastReceiverFactory 
          return (T) new InstallBroadcastReceiverFactory();

          case 29: // org.evvero.history.HistoryManager 
          return (T) new HistoryManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.settingsManagerProvider.get());

          case 30: // org.evvero.install.InstallIconResolver 
          return (T) new InstallIconResolver(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 31: // de.dalbevik.myzel.ui.discover.DiscoverSnapshot 
          return (T) new DiscoverSnapshot(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.providesCoroutineIoScopeProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.installedAppsCacheProvider.get());

          case 32: // org.evvero.repo.RepoUpdateManager 
          // Depends on UpdatesManager, so the first repository-update request also builds the
          // update and install chain traced at case 19.
          return (T) new RepoUpdateManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.provideDownloaderFactoryProvider.get(), singletonCImpl.notificationManagerProvider.get());

          case 33: // de.dalbevik.myzel.watch.WatchAppList 
          // Ties together WatchCatalog (34) and WatchInstaller (35); the installer in turn needs
          // LinkWatchBridge (36), which needs WatchStore (37) and MyzelWearSource (38). These
          // watch singletons are the same ones WatchViewModel and WatchSetup receive.
          return (T) new WatchAppList(singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.watchCatalogProvider.get(), singletonCImpl.watchInstallerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 34: // de.dalbevik.myzel.watch.WatchCatalog 
          return (T) new WatchCatalog(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 35: // de.dalbevik.myzel.watch.WatchInstaller 
          return (T) new WatchInstaller(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.linkWatchBridgeProvider.get(), singletonCImpl.watchStoreProvider.get(), singletonCImpl.watchCatalogProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.provideDownloaderFactoryProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 36: // de.dalbevik.myzel.watch.LinkWatchBridge 
          return (T) new LinkWatchBridge(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.watchStoreProvider.get(), singletonCImpl.myzelWearSourceProvider.get());

          case 37: // de.dalbevik.myzel.watch.WatchStore 
          return (T) new WatchStore(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 38: // de.dalbevik.myzel.watch.MyzelWearSource 
          return (T) new MyzelWearSource(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.provideDownloaderFactoryProvider.get());

          case 39: // org.evvero.updates.AppUpdateWorker_AssistedFactory 
          return (T) new AppUpdateWorker_AssistedFactory() {
            @Override
            public AppUpdateWorker create(Context context, WorkerParameters workerParams) {
              // The factory is built once, but each create call builds a new AppUpdateWorker from
              // the Context and WorkerParameters supplied for that run, plus the shared singletons
              // fetched at that moment.
              return new AppUpdateWorker(context, workerParams, singletonCImpl.notificationManagerProvider.get(), singletonCImpl.updatesManagerProvider.get(), singletonCImpl.appInstallManagerProvider.get());
            }
          };

          case 40: // org.evvero.repo.RepoUpdateWorker_AssistedFactory 
          return (T) new RepoUpdateWorker_AssistedFactory() {
            @Override
            public RepoUpdateWorker create(Context context, WorkerParameters workerParams) {
              // RepoUpdateWorker is the one consumer of CacheCleaner (41) in this graph, so the
              // cleaner is first built when such a worker is created.
              return new RepoUpdateWorker(context, workerParams, singletonCImpl.repoUpdateManagerProvider.get(), singletonCImpl.cacheCleanerProvider.get(), singletonCImpl.historyManagerProvider.get(), singletonCImpl.notificationManagerProvider.get());
            }
          };

          case 41: // org.evvero.install.CacheCleaner 
          return (T) new CacheCleaner(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 42: // org.evvero.install.UnarchiveWorker_AssistedFactory 
          return (T) new UnarchiveWorker_AssistedFactory() {
            @Override
            public UnarchiveWorker create(Context context, WorkerParameters workerParams) {
              // A new UnarchiveWorker per create call; it reads DbUpdateChecker (43), which is
              // built from the same inputs as DbAppChecker (20) but is a separate singleton.
              return new UnarchiveWorker(context, workerParams, singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.provideDbUpdateCheckerProvider.get(), singletonCImpl.appInstallManagerProvider.get());
            }
          };

          case 43: // org.evvero.database.DbUpdateChecker 
          return (T) UpdatesModule_ProvideDbUpdateCheckerFactory.provideDbUpdateChecker(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideUpdateCheckerProvider.get(), singletonCImpl.provideCompatibilityCheckerProvider.get());

          case 44: // org.evvero.download.NetworkMonitor 
          return (T) new NetworkMonitor(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          case 45: // org.evvero.settings.OnboardingManager 
          // Builds LegacyOnboardingManager (46) on first use; both are singletons.
          return (T) new OnboardingManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule), singletonCImpl.legacyOnboardingManagerProvider.get());

          case 46: // org.evvero.ui.settings.LegacyOnboardingManager 
          return (T) new LegacyOnboardingManager();

          case 47: // org.evvero.search.SearchManager 
          // Besides AppDetailsViewModel, SearchManager is the one binding that takes the IO
          // CoroutineDispatcher (49) instead of the shared scope.
          return (T) new SearchManager(singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.provideRepoManagerProvider.get(), singletonCImpl.settingsManagerProvider.get(), singletonCImpl.installedAppsCacheProvider.get(), singletonCImpl.searchHistoryManagerProvider.get(), singletonCImpl.providesCoroutineIoDispatcherProvider.get());

          case 48: // org.evvero.search.SearchHistoryManager 
          return (T) new SearchHistoryManager(ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule));

          case 49: // CoroutineDispatcher 
          return (T) CoroutinesScopesModule_ProvidesCoroutineIoDispatcherFactory.providesCoroutineIoDispatcher();

          case 50: // de.dalbevik.myzel.recent.RecentAppsSource 
          // Shares NewApps (16) and WatchCatalog (34) with the view models that use them, so all
          // see the same instances.
          return (T) new RecentAppsSource(singletonCImpl.provideFDroidDatabaseProvider.get(), singletonCImpl.newAppsProvider.get(), singletonCImpl.watchCatalogProvider.get(), singletonCImpl.providesCoroutineIoScopeProvider.get());

          // Thrown only for an id outside 0–50, which would mean initialize and this switch
          // disagree.
          default: throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Component that outlives configuration changes of one activity; it holds the
   * ActivityRetainedLifecycle and creates activity components beneath itself.
   */
  public static final class ActivityRetainedCImpl extends App_HiltComponents.ActivityRetainedC {
    private final SingletonCImpl singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    /**
     * Wrapped in DoubleCheck, so every caller of getActivityRetainedLifecycle on this component
     * gets the same lifecycle object.
     */
    Provider<ActivityRetainedLifecycle> provideActivityRetainedLifecycleProvider;

    public ActivityRetainedCImpl(SingletonCImpl singletonCImpl,
        SavedStateHandleHolder savedStateHandleHolderParam) {
      this.singletonCImpl = singletonCImpl;

      initialize(savedStateHandleHolderParam);

    }

    /**
     * Sets this component's single provider; id 0 is its one switch case.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final SavedStateHandleHolder savedStateHandleHolderParam) {
      this.provideActivityRetainedLifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      // Each call gives a new builder; the activity components it builds share this retained
      // component and its lifecycle.
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return provideActivityRetainedLifecycleProvider.get();
    }

    public static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonCImpl singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      public SwitchingProvider(SingletonCImpl singletonCImpl, ActivityRetainedCImpl activityRetainedCImpl,
          int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // One case only: it asks the lifecycle module for a new ActivityRetainedLifecycle, which
        // the DoubleCheck wrapper then keeps for this component.
        switch (id) {
          case 0: // dagger.hilt.android.ActivityRetainedLifecycle 
          return (T) ActivityRetainedComponentManager_LifecycleModule_ProvideActivityRetainedLifecycleFactory.provideActivityRetainedLifecycle();

          // Any id but 0 is rejected, with the id carried in the AssertionError.
          default: throw new AssertionError(id);
        }
      }
    }
  }
}
