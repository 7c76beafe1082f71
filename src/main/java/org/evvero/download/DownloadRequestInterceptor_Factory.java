/*
 * Makes DownloadRequestInterceptor instances, which take no dependencies, so one shared factory
 * object is enough.
 */
package org.evvero.download;

import dagger.internal.Factory;

public final class DownloadRequestInterceptor_Factory implements Factory<DownloadRequestInterceptor> {
  @Override
  public DownloadRequestInterceptor get() {
    return newInstance();
  }

  public static DownloadRequestInterceptor_Factory create() {
    // Every create() returns the same factory, held by InstanceHolder, yet each get() still builds
    // a new interceptor.
    return InstanceHolder.INSTANCE;
  }

  public static DownloadRequestInterceptor newInstance() {
    return new DownloadRequestInterceptor();
  }

  public static final class InstanceHolder {
    static final DownloadRequestInterceptor_Factory INSTANCE = new DownloadRequestInterceptor_Factory();

    private InstanceHolder() {
    }
  }
}
