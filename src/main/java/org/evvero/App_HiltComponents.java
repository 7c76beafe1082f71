/*
 * Declares the Dagger component hierarchy that Hilt uses for this app, as abstract classes plus
 * binding interfaces. SingletonC sits at the top and hands out builders for ActivityRetainedC and
 * ServiceC. ActivityRetainedC hands out the ActivityC builder, ActivityC hands out the FragmentC
 * and ViewC builders, and FragmentC hands out the ViewWithFragmentC builder, so each narrower
 * component is built from an accessor on its parent. Each *CBuilderModule maps a component's own
 * Builder onto the library's generic builder type, which is the type the library's component
 * managers ask for. Android classes and non-injected code reach their dependencies by casting a
 * component to an injector or entry-point interface it implements.
 */
package org.evvero;

import android.app.Activity;
import android.app.Service;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.ViewModelLifecycle;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.SavedStateHandleHolder;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.internal.GeneratedComponent;

import de.dalbevik.myzel.backup.BackupEntryPoint;
import de.dalbevik.myzel.backup.BackupManager;
import de.dalbevik.myzel.diagnose.DiagnosisEntryPoint;
import de.dalbevik.myzel.favorites.FavoritesEntryPoint;
import de.dalbevik.myzel.favorites.FavoritesManager;
import de.dalbevik.myzel.install.InstallEntryPoint;
import de.dalbevik.myzel.install.PrivilegedInstaller;
import de.dalbevik.myzel.recent.RecentAppsEntryPoint;
import de.dalbevik.myzel.recent.RecentAppsSource;
import de.dalbevik.myzel.ui.apps.AppPanelEntryPoint;
import de.dalbevik.myzel.ui.apps.AppBadgesEntryPoint;
import de.dalbevik.myzel.ui.apps.AppUpdates;
import de.dalbevik.myzel.ui.apps.NewApps;
import de.dalbevik.myzel.ui.discover.DatabaseEntryPoint;
import de.dalbevik.myzel.ui.discover.DiscoverSnapshot;
import de.dalbevik.myzel.ui.discover.DiscoverSnapshotEntryPoint;
import de.dalbevik.myzel.ui.discover.RepoUpdateEntryPoint;
import de.dalbevik.myzel.ui.nav.RepoIssuesEntryPoint;
import de.dalbevik.myzel.watch.WatchAppList;
import de.dalbevik.myzel.watch.WatchAppListEntryPoint;
import de.dalbevik.myzel.watch.WatchCatalog;
import de.dalbevik.myzel.watch.WatchCatalogEntryPoint;
import de.dalbevik.myzel.watch.WatchInstaller;
import de.dalbevik.myzel.watch.WatchInstallerEntryPoint;
import de.dalbevik.myzel.watch.WatchStore;

import java.util.Map;
import java.util.Set;

import kotlinx.coroutines.CoroutineScope;

import org.evvero.database.DbUpdateChecker;
import org.evvero.database.FDroidDatabase;
import org.evvero.download.NetworkMonitor;
import org.evvero.index.RepoManager;
import org.evvero.install.AppInstallManager;
import org.evvero.install.AppInstallService_GeneratedInjector;
import org.evvero.install.InstalledAppsCache;
import org.evvero.repo.RepoUpdateManager;
import org.evvero.settings.SettingsManager;
import org.evvero.updates.SelfUpdateReceiver_GeneratedInjector;
import org.evvero.updates.UpdateInstaller;
import org.evvero.updates.UpdatesManager;

public final class App_HiltComponents {
  /**
   * Private, so the class only serves as a namespace for the nested component types and is never
   * instantiated.
   */
  private App_HiltComponents() {
  }

  /**
   * A dependency on the generic ServiceComponentBuilder resolves to ServiceC.Builder through this
   * binding, and the six interfaces after it do the same for their own components.
   */
  public interface ServiceCBuilderModule {
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  public interface ActivityRetainedCBuilderModule {
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  public interface ActivityCBuilderModule {
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  public interface ViewModelCBuilderModule {
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  public interface ViewCBuilderModule {
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  public interface FragmentCBuilderModule {
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  public interface ViewWithFragmentCBuilderModule {
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  /**
   * Component that outlives activity recreation across configuration changes; it is the parent of
   * ActivityC and exposes the retained lifecycle.
   */
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,
      GeneratedComponent {
    /**
     * ActivityComponentManager calls this through ActivityComponentBuilderEntryPoint when an
     * activity's component is first requested.
     */
    @Override
    public abstract ActivityComponentBuilder activityComponentBuilder();

    @Override
    public abstract ActivityRetainedLifecycle getActivityRetainedLifecycle();

    /**
     * Receives the activity's SavedStateHandleHolder before build(), so retained-scope bindings
     * can reach saved state.
     */
    public interface Builder extends ActivityRetainedComponentBuilder {
      @Override
      ActivityRetainedComponent build();

      @Override
      ActivityRetainedComponentBuilder savedStateHandleHolder(SavedStateHandleHolder holder);
    }
  }

  /**
   * Per-fragment component built from ActivityC.fragmentComponentBuilder(), with the Fragment
   * instance bound in through fragment(...).
   */
  public abstract static class FragmentC implements FragmentComponent,
      GeneratedComponent {
    /**
     * Serves fragment ViewModel factories the same way ActivityC's accessor serves activities.
     */
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    /**
     * Child builder for views created under this fragment.
     */
    public abstract ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder();

    public interface Builder extends FragmentComponentBuilder {
      @Override
      FragmentComponent build();

      @Override
      FragmentComponentBuilder fragment(Fragment fragment);
    }
  }

  /**
   * Per-view component for views whose parent is the activity component; it is built from
   * ActivityC.viewComponentBuilder().
   */
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    public interface Builder extends ViewComponentBuilder {
      @Override
      ViewComponent build();

      @Override
      ViewComponentBuilder view(View view);
    }
  }

  /**
   * Like ViewC, but parented to FragmentC, so fragment-level bindings are visible to the view.
   */
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    public interface Builder extends ViewWithFragmentComponentBuilder {
      @Override
      ViewWithFragmentComponent build();

      @Override
      ViewWithFragmentComponentBuilder view(View view);
    }
  }

  /**
   * Because it implements MainActivity_GeneratedInjector, Hilt_MainActivity.inject() can cast
   * generatedComponent() to that interface and inject MainActivity; removing it would make that
   * cast fail.
   */
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint,
      HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      GeneratedComponent, MainActivity_GeneratedInjector {
    /**
     * DefaultViewModelFactories.getActivityFactory, called from
     * Hilt_MainActivity.getDefaultViewModelProviderFactory(), reaches the ViewModel factory wiring
     * through this accessor.
     */
    @Override
    public abstract DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory();

    public abstract FragmentComponentBuilder fragmentComponentBuilder();

    public abstract ViewComponentBuilder viewComponentBuilder();

    /**
     * The Activity instance is bound through activity(...) before build().
     */
    public interface Builder extends ActivityComponentBuilder {
      @Override
      ActivityComponentBuilder activity(Activity activity);

      @Override
      ActivityComponent build();
    }
  }

  /**
   * Implementing AppInstallService_GeneratedInjector lets AppInstallService be field-injected once
   * ServiceComponentManager builds this component for it.
   */
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent,
      AppInstallService_GeneratedInjector {
    public interface Builder extends ServiceComponentBuilder {
      @Override
      ServiceComponent build();

      @Override
      ServiceComponentBuilder service(Service service);
    }
  }

  /**
   * ViewModel-level component created by HiltViewModelFactory. The two raw Maps it exposes let
   * that factory look up how to construct a requested ViewModel, with and without assisted
   * arguments.
   */
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint,
      GeneratedComponent {
    @Override
    public abstract Map getHiltViewModelAssistedMap();

    @Override
    public abstract Map getHiltViewModelMap();

    /**
     * Receives the ViewModel's SavedStateHandle and ViewModelLifecycle before build().
     */
    public interface Builder extends ViewModelComponentBuilder {
      @Override
      ViewModelComponent build();

      @Override
      ViewModelComponentBuilder savedStateHandle(SavedStateHandle handle);

      @Override
      ViewModelComponentBuilder viewModelLifecycle(ViewModelLifecycle viewModelLifecycle);
    }
  }

  /**
   * Application-wide component, created once by Hilt_App's component manager. It serves as the
   * injector for App and SelfUpdateReceiver and implements each listed entry point, so code that
   * holds the application context can fetch the objects below without field injection.
   */
  public abstract static class SingletonC implements App_GeneratedInjector,
      SelfUpdateReceiver_GeneratedInjector,
      BackupEntryPoint,
      FavoritesEntryPoint,
      InstallEntryPoint,
      AppBadgesEntryPoint,
      DatabaseEntryPoint,
      DiscoverSnapshotEntryPoint,
      RepoUpdateEntryPoint,
      RepoIssuesEntryPoint,
      WatchAppListEntryPoint,
      WatchCatalogEntryPoint,
      WatchInstallerEntryPoint,
      AppPanelEntryPoint,
      RecentAppsEntryPoint,
      DiagnosisEntryPoint,
      GeneratedComponent,
      HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      ServiceComponentManager.ServiceComponentBuilderEntryPoint {
    public abstract Set getDisableFragmentGetContextFix();

    @Override
    public abstract RepoUpdateManager repoUpdateManager();

    @Override
    public abstract AppUpdates appUpdates();

    @Override
    public abstract PrivilegedInstaller privilegedInstaller();

    /**
     * ActivityRetainedComponentManager uses this to create ActivityRetainedC, which starts the
     * chain down to the activity, fragment and view components.
     */
    @Override
    public abstract ActivityRetainedComponentBuilder retainedComponentBuilder();

    @Override
    public abstract FDroidDatabase db();

    @Override
    public abstract RepoManager repoManager();

    /**
     * ServiceComponentManager calls this to build a ServiceC for each injected service.
     */
    @Override
    public abstract ServiceComponentBuilder serviceComponentBuilder();

    @Override
    public abstract BackupManager backupManager();

    @Override
    public abstract FavoritesManager favoritesManager();

    @Override
    public abstract DiscoverSnapshot discoverSnapshot();

    @Override
    public abstract WatchAppList watchAppList();

    @Override
    public abstract WatchStore watchStore();

    @Override
    public abstract WatchCatalog watchCatalog();

    @Override
    public abstract NewApps newApps();

    @Override
    public abstract WatchInstaller watchInstaller();

    @Override
    public abstract AppInstallManager appInstallManager();

    @Override
    public abstract DbUpdateChecker dbUpdateChecker();

    @Override
    public abstract InstalledAppsCache installedAppsCache();

    /**
     * A CoroutineScope that any caller holding the singleton component can reach.
     */
    @Override
    public abstract CoroutineScope ioScope();

    @Override
    public abstract NetworkMonitor networkMonitor();

    @Override
    public abstract SettingsManager settingsManager();

    @Override
    public abstract UpdateInstaller updateInstaller();

    @Override
    public abstract UpdatesManager updatesManager();

    @Override
    public abstract RecentAppsSource recentAppsSource();
  }
}
