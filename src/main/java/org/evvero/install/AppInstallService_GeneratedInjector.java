package org.evvero.install;

/**
 * Written by hand in place of Hilt's generated interface: the component that AppInstallService belongs to
 * injects its fields through this method.
 */
public interface AppInstallService_GeneratedInjector {
  void injectAppInstallService(AppInstallService appInstallService);
}
