/*
 * Builds OnboardingManager objects from a Context and a LegacyOnboardingManager. The factory keeps
 * a provider for each; get resolves both, Context first, and passes them to newInstance, which
 * calls the constructor.
 */
package org.evvero.settings;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.evvero.ui.settings.LegacyOnboardingManager;

public final class OnboardingManager_Factory implements Factory<OnboardingManager> {
  private final Provider<Context> contextProvider;

  /**
   * The legacy manager is fetched from this provider on each get, so whether separate
   * OnboardingManagers share one depends on that provider's scope.
   */
  private final Provider<LegacyOnboardingManager> legacyOnboardingManagerProvider;

  private OnboardingManager_Factory(Provider<Context> contextProvider,
      Provider<LegacyOnboardingManager> legacyOnboardingManagerProvider) {
    this.contextProvider = contextProvider;
    this.legacyOnboardingManagerProvider = legacyOnboardingManagerProvider;
  }

  @Override
  public OnboardingManager get() {
    return newInstance(contextProvider.get(), legacyOnboardingManagerProvider.get());
  }

  public static OnboardingManager_Factory create(Provider<Context> contextProvider,
      Provider<LegacyOnboardingManager> legacyOnboardingManagerProvider) {
    return new OnboardingManager_Factory(contextProvider, legacyOnboardingManagerProvider);
  }

  public static OnboardingManager newInstance(Context context,
      LegacyOnboardingManager legacyOnboardingManager) {
    return new OnboardingManager(context, legacyOnboardingManager);
  }
}
