package org.evvero.updates

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit
import org.evvero.NotificationManager
import org.evvero.install.AppInstallManager
import org.evvero.settings.SettingsConstants.AutoUpdateValues

/** Installs the apps' updates in the background, once a day while its network condition holds. */
class AppUpdateWorker(
    context: Context,
    params: WorkerParameters,
    @Suppress("unused") private val nm: NotificationManager,
    private val updatesManager: UpdatesManager,
    @Suppress("unused") private val appInstallManager: AppInstallManager,
) : CoroutineWorker(context, params) {
    override suspend fun doWork(): Result {
        updatesManager.updateAll()
        return Result.success()
    }

    companion object {
        private const val WORK_NAME = "appUpdate"

        /** Schedules the daily work for [value], or cancels it when updates run only in the open app or never. */
        fun scheduleOrCancel(context: Context, value: AutoUpdateValues) {
            val workManager = WorkManager.getInstance(context)
            val network = when (value) {
                AutoUpdateValues.OnlyWifi -> NetworkType.UNMETERED
                AutoUpdateValues.Always -> NetworkType.CONNECTED
                AutoUpdateValues.OnlyWhenOpenApp, AutoUpdateValues.Never -> {
                    workManager.cancelUniqueWork(WORK_NAME)
                    return
                }
            }
            val request = PeriodicWorkRequestBuilder<AppUpdateWorker>(1, TimeUnit.DAYS)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(network).build())
                .build()
            workManager.enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.UPDATE, request)
        }
    }
}
