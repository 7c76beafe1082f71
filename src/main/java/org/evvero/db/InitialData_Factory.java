/*
 * Builds InitialData for Dagger: get() takes a RepoPreLoader from its provider and passes it to
 * newInstance, which constructs a new InitialData on every call.
 */
package org.evvero.db;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.evvero.repo.RepoPreLoader;

public final class InitialData_Factory implements Factory<InitialData> {
  private final Provider<RepoPreLoader> repoPreLoaderProvider;

  private InitialData_Factory(Provider<RepoPreLoader> repoPreLoaderProvider) {
    this.repoPreLoaderProvider = repoPreLoaderProvider;
  }

  @Override
  public InitialData get() {
    return newInstance(repoPreLoaderProvider.get());
  }

  public static InitialData_Factory create(Provider<RepoPreLoader> repoPreLoaderProvider) {
    return new InitialData_Factory(repoPreLoaderProvider);
  }

  /**
   * Being static, this lets code that already holds a RepoPreLoader build InitialData without
   * going through a Provider.
   */
  public static InitialData newInstance(RepoPreLoader repoPreLoader) {
    return new InitialData(repoPreLoader);
  }
}
