/*
 * A one-shot worker whose only job is to enqueue NotificationWorkManager as periodic work every 12
 * hours, allowed to run only while a network is connected.
 */
package com.lorronia.calendarwidget.notification.workmanager

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import java.util.concurrent.TimeUnit

class NotificationWorkStart(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {
    override fun doWork(): Result {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        val workRequest =
            PeriodicWorkRequest.Builder(NotificationWorkManager::class.java, 12, TimeUnit.HOURS)
            .addTag(NotificationWorkManager::class.java.name)
            .setConstraints(constraints)
            .build()
        // The unique name is the worker's class name and the policy is KEEP. Running this worker
        // again leaves an already enqueued schedule and its timing unchanged instead of replacing
        // it.
        WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
            NotificationWorkManager::class.java.name,ExistingPeriodicWorkPolicy.KEEP,workRequest
        )
        // Success is returned right after enqueueing; the periodic work runs on its own schedule.
        return Result.success()
    }
}
