/*
 * Exposes a DownloaderFactoryImpl under the DownloaderFactory type: get() obtains the
 * implementation from its provider and passes it through the module's provideDownloaderFactory,
 * which decides which instance is returned.
 */
package org.evvero.download;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class DownloadModule_ProvideDownloaderFactoryFactory implements Factory<DownloaderFactory> {
  private final Provider<DownloaderFactoryImpl> downloaderFactoryImplProvider;

  private DownloadModule_ProvideDownloaderFactoryFactory(Provider<DownloaderFactoryImpl> downloaderFactoryImplProvider) {
    this.downloaderFactoryImplProvider = downloaderFactoryImplProvider;
  }

  @Override
  public DownloaderFactory get() {
    return provideDownloaderFactory(downloaderFactoryImplProvider.get());
  }

  public static DownloadModule_ProvideDownloaderFactoryFactory create(
      Provider<DownloaderFactoryImpl> downloaderFactoryImplProvider) {
    return new DownloadModule_ProvideDownloaderFactoryFactory(downloaderFactoryImplProvider);
  }

  public static DownloaderFactory provideDownloaderFactory(DownloaderFactoryImpl downloaderFactoryImpl) {
    // If the module method returns null, checkNotNullFromProvides throws a NullPointerException
    // instead of handing null to code that asked for a DownloaderFactory.
    return Preconditions.checkNotNullFromProvides(DownloadModule.INSTANCE.provideDownloaderFactory(downloaderFactoryImpl));
  }
}
