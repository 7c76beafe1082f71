/*
 * Builds a DownloaderFactoryImpl for Dagger from an HttpManager, the SettingsManager and a
 * DownloadRequestInterceptor. get() pulls one value from each of the three providers and hands
 * them to newInstance. newInstance calls the constructor with them in the same order, so every
 * call yields a new DownloaderFactoryImpl.
 */
package org.evvero.download;

import dagger.internal.Factory;
import dagger.internal.Provider;

import org.evvero.settings.SettingsManager;

public final class DownloaderFactoryImpl_Factory implements Factory<DownloaderFactoryImpl> {
  private final Provider<HttpManager> httpManagerProvider;

  private final Provider<SettingsManager> settingsManagerProvider;

  private final Provider<DownloadRequestInterceptor> interceptorProvider;

  private DownloaderFactoryImpl_Factory(Provider<HttpManager> httpManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<DownloadRequestInterceptor> interceptorProvider) {
    this.httpManagerProvider = httpManagerProvider;
    this.settingsManagerProvider = settingsManagerProvider;
    this.interceptorProvider = interceptorProvider;
  }

  @Override
  public DownloaderFactoryImpl get() {
    // Java evaluates arguments left to right, so the HttpManager is resolved first; if that
    // provider throws, the settings and interceptor providers are never asked.
    return newInstance(httpManagerProvider.get(), settingsManagerProvider.get(), interceptorProvider.get());
  }

  public static DownloaderFactoryImpl_Factory create(Provider<HttpManager> httpManagerProvider,
      Provider<SettingsManager> settingsManagerProvider,
      Provider<DownloadRequestInterceptor> interceptorProvider) {
    return new DownloaderFactoryImpl_Factory(httpManagerProvider, settingsManagerProvider, interceptorProvider);
  }

  public static DownloaderFactoryImpl newInstance(HttpManager httpManager,
      SettingsManager settingsManager, DownloadRequestInterceptor interceptor) {
    return new DownloaderFactoryImpl(httpManager, settingsManager, interceptor);
  }
}
