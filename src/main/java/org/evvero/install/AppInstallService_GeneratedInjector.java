package org.evvero.install;

/** Lets the service component inject an {@link AppInstallService}. */
public interface AppInstallService_GeneratedInjector {
  void injectAppInstallService(AppInstallService appInstallService);
}
