package org.evvero.repo

import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import org.evvero.NotificationManager
import org.evvero.history.HistoryManager
import org.evvero.install.CacheCleaner
import org.evvero.settings.SettingsConstants.AutoUpdateValues
import org.evvero.utils.scheduleDailyOrCancel

/** Runs the update of all repositories, now or on the schedule that the repo update setting picks. */
class RepoUpdateWorker(
    appContext: Context,
    workerParams: WorkerParameters,
    private val repoUpdateManager: RepoUpdateManager,
    private val cacheCleaner: CacheCleaner,
    private val historyManager: HistoryManager,
    private val nm: NotificationManager,
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        repoUpdateManager.updateRepos()
        cacheCleaner.clean()
        return Result.success()
    }

    companion object {
        private const val UNIQUE_NOW = "repoUpdateNow"
        private const val UNIQUE_PERIODIC = "repoUpdatePeriodic"

        /** Updates the repositories at once; [manual] when the user asked for it. */
        fun updateNow(context: Context, manual: Boolean = false) {
            val request = OneTimeWorkRequestBuilder<RepoUpdateWorker>()
                .setConstraints(Constraints(requiredNetworkType = NetworkType.CONNECTED))
                .setInputData(workDataOf("manual" to manual))
                .build()
            WorkManager.getInstance(context).enqueueUniqueWork(UNIQUE_NOW, ExistingWorkPolicy.KEEP, request)
        }

        /** Schedules the daily update for [value], or cancels it when the repositories update only by hand. */
        fun scheduleOrCancel(context: Context, value: AutoUpdateValues) =
            scheduleDailyOrCancel<RepoUpdateWorker>(context, UNIQUE_PERIODIC, value)
    }
}
