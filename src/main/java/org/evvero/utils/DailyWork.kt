package org.evvero.utils

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ListenableWorker
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import org.evvero.settings.SettingsConstants.AutoUpdateValues

/**
 * Schedules [W] once a day as the unique work [name], on the network that [value] allows, or
 * cancels it when [value] runs updates only in the open app or never.
 */
internal inline fun <reified W : ListenableWorker> scheduleDailyOrCancel(context: Context, name: String, value: AutoUpdateValues) {
    val workManager = WorkManager.getInstance(context)
    val network = when (value) {
        AutoUpdateValues.OnlyWifi -> NetworkType.UNMETERED
        AutoUpdateValues.Always -> NetworkType.CONNECTED
        AutoUpdateValues.OnlyWhenOpenApp, AutoUpdateValues.Never -> {
            workManager.cancelUniqueWork(name)
            return
        }
    }
    val request = PeriodicWorkRequestBuilder<W>(1, TimeUnit.DAYS)
        .setConstraints(Constraints(requiredNetworkType = network))
        .build()
    workManager.enqueueUniquePeriodicWork(name, ExistingPeriodicWorkPolicy.UPDATE, request)
}
