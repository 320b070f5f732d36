/*
 * Turns incoming Firebase push messages into notifications. onMessageReceived sets a channel id
 * from the package name and a per-message id, then calls sendOtherNotification, which passes the
 * title and body to showNotification. Nothing is shown if the message has no notification part,
 * title or body, or if the stored REMOVE_ADS_KEY flag is true.
 */
package com.lorronia.calendarwidget.notification.push.service

import android.content.Intent
import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorronia.calendarwidget.activities.SplashActivity
import com.lorronia.calendarwidget.application.BaseApplication
import app.ads.banner.*
import java.util.Date
import java.util.Random

class FCMIntentService: FirebaseMessagingService() {
    private var channelId: String?=null
    private var notificationId: Int = 0

    /**
     * channelId must already be set, as onMessageReceived does first; otherwise this returns
     * without showing anything.
     */
    private fun sendOtherNotification(message: RemoteMessage) {
        val notification = message.notification ?: return
        val title = notification.title
        val body = notification.body
        val context = applicationContext
        // Starts as true, so if reading the application's session flag throws, the notification
        // still targets SplashActivity.
        var isSessionActive = true
        try {
            isSessionActive = BaseApplication.sessionActive
        } catch (e: ExceptionInInitializerError) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        } catch (e: NoClassDefFoundError) {
            e.printStackTrace()
        }
        val nextIntent: Intent?
        nextIntent =
            if (isSessionActive) Intent(context, SplashActivity::class.java) else null
        val appPref = AppPref.getInstance()
        val sh = appPref.sharedPreferences
        val removeAds = sh.getBoolean("REMOVE_ADS_KEY", false)
        if (!removeAds) {
            if (channelId != null) {
                // With no active session, an empty Intent takes the place of the null one.
                if (title != null && body != null) showNotification(
                    channelId!!, notificationId, title, body, nextIntent ?: Intent()
                )
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        channelId=packageName+"PUSH"
        // Uses seconds since the epoch, wrapped below Int.MAX_VALUE: 1,700,000,000,000 ms gives
        // 1,700,000,000. The fallback range is 10 to 9008.
        notificationId = try {
            (Date().time / 1000L % Int.MAX_VALUE).toInt()
        } catch (e: Exception) {
            e.printStackTrace()
            Random().nextInt(8999) + 10
        }
        sendOtherNotification(message)
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
