/*
 * Posts one notification for an event described by the worker's input data. The title is
 * eventTitle, and the text is the eventTime millis formatted in eventTimeZone. On Android O and
 * later it first creates the WORK_MANAGER_CHANNEL_ID channel. Tapping the notification starts
 * CountDownTimerService through a PendingIntent whose flags depend on the SDK level.
 */
package com.lorronia.calendarwidget.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.application.BaseApplication
import com.lorronia.calendarwidget.notification.service.CountDownTimerService
import app.ads.banner.DateUtils

class WorkerSeconds(private val context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    override fun doWork(): Result {
        val eventTitle = inputData.getString("eventTitle")
        // A missing eventTime reads as 0L.
        val eventStartTime = inputData.getLong("eventTime", 0L)
        val eventTimeZone = inputData.getString("eventTimeZone")

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "WORK_MANAGER_CHANNEL_ID",
                "Event's notification",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            // Creating a channel whose id already exists does not change its importance, so
            // running this on every job is allowed.
            notificationManager.createNotificationChannel(channel)
        }

        val notification =
            NotificationCompat.Builder(applicationContext, "WORK_MANAGER_CHANNEL_ID")
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentTitle(eventTitle)
                .setContentText(DateUtils.formatTwelveHour(eventStartTime,eventTimeZone.toString()))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The request code comes from its own generateUniqueId call, separate from
                        // the one that supplies the notification id.
                        PendingIntent.getService(
                            applicationContext,
                            BaseApplication.instance.generateUniqueId(),
                            Intent(applicationContext, CountDownTimerService::class.java),
                            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                        )
                    } else
                        PendingIntent.getService(
                            applicationContext,
                            BaseApplication.instance.generateUniqueId(),
                            Intent(applicationContext, CountDownTimerService::class.java),
                            PendingIntent.FLAG_ONE_SHOT
                        )
                )

        // The notification id comes from a further generateUniqueId call on applicationContext
        // cast to BaseApplication.
        notificationManager.notify((applicationContext as BaseApplication).generateUniqueId(), notification.build())
        return Result.success()
    }
}
