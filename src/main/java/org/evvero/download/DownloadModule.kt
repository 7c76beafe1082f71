package org.evvero.download

import org.evvero.settings.SettingsManager

/** The download classes that the checked-in Dagger component gets through this module. */
object DownloadModule {
    fun provideDownloaderFactory(downloaderFactoryImpl: DownloaderFactoryImpl): DownloaderFactory =
        downloaderFactoryImpl

    fun provideHttpManager(
        settingsManager: SettingsManager,
        dns: DnsWithCache,
        manager: FDroidMirrorParameterManager,
    ): HttpManager = HttpManager(dns, manager)
}
