/*
 * Builds RepoPreLoader objects for Dagger: create wraps a Context provider, and each get call asks
 * that provider for a Context and passes it to the static newInstance, which runs the
 * RepoPreLoader constructor.
 */
package org.evvero.repo;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class RepoPreLoader_Factory implements Factory<RepoPreLoader> {
  private final Provider<Context> contextProvider;

  private RepoPreLoader_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public RepoPreLoader get() {
    // A new RepoPreLoader is built on every call; any sharing of one instance has to come from
    // whatever wraps this factory.
    return newInstance(contextProvider.get());
  }

  public static RepoPreLoader_Factory create(Provider<Context> contextProvider) {
    return new RepoPreLoader_Factory(contextProvider);
  }

  public static RepoPreLoader newInstance(Context context) {
    return new RepoPreLoader(context);
  }
}
