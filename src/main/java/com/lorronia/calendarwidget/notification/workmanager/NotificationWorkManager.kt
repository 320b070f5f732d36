/*
 * A WorkManager job that posts a notification titled with the app name, carrying the
 * notification_description text and the intent from createSplashIntent. It does this only while
 * the REMOVE_ADS_KEY preference is false.
 */
package com.lorronia.calendarwidget.notification.workmanager

import android.content.Context
import android.content.Intent
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.common.module.storage.AppPref
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.application.BaseApplication
import app.ads.banner.*

class NotificationWorkManager(val context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {

    override fun doWork(): Result {
        // The channel id is derived from the package name plus a fixed suffix.
        val channelId = context.packageName + "ANDROID"
        val notificationIntent: Intent = context.createSplashIntent()
        val title: String = context.resources.getString(R.string.app_name)
        val message: String = context.resources.getString(R.string.notification_description)
        val isRemoveAds: Boolean =
            AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)
        if (!isRemoveAds) {
            // Each run asks BaseApplication for a new id, which requires applicationContext to be
            // a BaseApplication for the cast to succeed.
            context.showNotification(
                channelId,
                (applicationContext as BaseApplication).generateUniqueId(),
                title,
                message,
                notificationIntent
            )
        }
        // Success is returned whether or not a notification was posted, so a skipped run is not
        // retried.
        return Result.success()
    }
}
