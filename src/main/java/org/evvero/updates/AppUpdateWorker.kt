package org.evvero.updates

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import org.evvero.NotificationManager
import org.evvero.install.AppInstallManager
import org.evvero.settings.SettingsConstants.AutoUpdateValues
import org.evvero.utils.scheduleDailyOrCancel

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
        fun scheduleOrCancel(context: Context, value: AutoUpdateValues) =
            scheduleDailyOrCancel<AppUpdateWorker>(context, WORK_NAME, value)
    }
}
