/*
 * Adapts RepoUpdateWorker_Factory to the RepoUpdateWorker_AssistedFactory interface, so a caller
 * passes only the per-run Context and WorkerParameters while the injected dependencies come from
 * the wrapped factory.
 */
package org.evvero.repo;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class RepoUpdateWorker_AssistedFactory_Impl implements RepoUpdateWorker_AssistedFactory {
  private final RepoUpdateWorker_Factory delegateFactory;

  public RepoUpdateWorker_AssistedFactory_Impl(RepoUpdateWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public RepoUpdateWorker create(Context context, WorkerParameters parameters) {
    // Every call builds a new worker through the delegate.
    return delegateFactory.get(context, parameters);
  }

  /**
   * Both static methods wrap one new adapter in an InstanceFactory, so the returned provider hands
   * back that same adapter every time; they differ only in which Provider type they return.
   */
  public static Provider<RepoUpdateWorker_AssistedFactory> create(
      RepoUpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RepoUpdateWorker_AssistedFactory_Impl(delegateFactory));
  }

  public static dagger.internal.Provider<RepoUpdateWorker_AssistedFactory> createFactoryProvider(
      RepoUpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new RepoUpdateWorker_AssistedFactory_Impl(delegateFactory));
  }
}
