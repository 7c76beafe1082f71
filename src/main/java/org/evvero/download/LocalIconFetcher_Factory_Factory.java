/*
 * Builds a LocalIconFetcher.Factory for Dagger: get() takes a Context and a
 * DownloadRequestFetcher.Factory from their providers. newInstance passes them to the nested
 * class's constructor, so every call returns a new instance.
 */
package org.evvero.download;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.evvero.download.coil.DownloadRequestFetcher;

public final class LocalIconFetcher_Factory_Factory implements Factory<LocalIconFetcher.Factory> {
  private final Provider<Context> contextProvider;

  /**
   * Supplies the fetcher factory from the coil subpackage, handed on as the second constructor
   * argument.
   */
  private final Provider<DownloadRequestFetcher.Factory> downloadRequestFetcherFactoryProvider;

  private LocalIconFetcher_Factory_Factory(Provider<Context> contextProvider,
      Provider<DownloadRequestFetcher.Factory> downloadRequestFetcherFactoryProvider) {
    this.contextProvider = contextProvider;
    this.downloadRequestFetcherFactoryProvider = downloadRequestFetcherFactoryProvider;
  }

  @Override
  public LocalIconFetcher.Factory get() {
    // Context is resolved before the fetcher factory, since arguments are evaluated left to right.
    return newInstance(contextProvider.get(), downloadRequestFetcherFactoryProvider.get());
  }

  public static LocalIconFetcher_Factory_Factory create(Provider<Context> contextProvider,
      Provider<DownloadRequestFetcher.Factory> downloadRequestFetcherFactoryProvider) {
    return new LocalIconFetcher_Factory_Factory(contextProvider, downloadRequestFetcherFactoryProvider);
  }

  public static LocalIconFetcher.Factory newInstance(Context context,
      DownloadRequestFetcher.Factory downloadRequestFetcherFactory) {
    return new LocalIconFetcher.Factory(context, downloadRequestFetcherFactory);
  }
}
