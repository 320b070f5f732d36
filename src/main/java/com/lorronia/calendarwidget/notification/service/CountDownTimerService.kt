/*
 * Runs as a foreground service that, once started, ticks every second on the main thread until it
 * is destroyed. Each tick compares the day of the stored "EVENT_TIME" with today. On a new day it
 * loads today's calendar events, enqueues one delayed WorkManager request per upcoming event, and
 * stamps "EVENT_TIME" again. Each tick also reads every stored widget row and sends refresh
 * broadcasts. Countdown widgets are refreshed on every tick. Event-list and custom-calendar
 * widgets are refreshed only when their saved date differs from today, after that date is written
 * back.
 */
package com.lorronia.calendarwidget.notification.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.common.module.storage.AppPref
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.activities.CountDownWidget
import com.lorronia.calendarwidget.activities.CustomCalendarWidget
import com.lorronia.calendarwidget.activities.EventsListWidget
import com.lorronia.calendarwidget.activities.SplashActivity
import com.lorronia.calendarwidget.application.BaseApplication
import com.lorronia.calendarwidget.datalayers.database.CalendarWidgetModel
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.WidgetTableModel
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel
import com.lorronia.calendarwidget.worker.WorkerSeconds
import app.ads.banner.*
import app.ads.banner.DateUtils
import app.ads.banner.IntentKeys
import app.ads.banner.PermissionUtils
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class CountDownTimerService : Service() {
    private var queryUri: Uri? = null
    val CHANNEL_ID = "CountdownServiceChannel"
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    /**
     * Called on every onStartCommand with the same id. The channel exists only on API 26+, where
     * startForeground needs one. IMPORTANCE_NONE and no badge keep the ongoing notification out of
     * sight.
     */
    private fun createNotificationChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "CountDownService Channel",
                NotificationManager.IMPORTANCE_NONE
            )
            val manager = getSystemService(NotificationManager::class.java)
            serviceChannel.setShowBadge(false)
            manager.createNotificationChannel(serviceChannel)
        }
    }

    override fun onCreate() {

    }

    var handler: Handler = Handler()
    val handlerForCountDown = Handler(Looper.getMainLooper())
    var number = 1
    /**
     * Receives the events loaded by loadMonthEvents. The scheduling loop below reads it.
     */
    private val lstEventData: ArrayList<CalendarEventModel> = ArrayList()

    /**
     * Start and end are the same Julian day, so the query covers only today. Without calendar
     * permission nothing is loaded, and the loop only sees what the list already holds.
     */
    fun getOneDayEventsAndSendNotification() {
        val today: Calendar = Calendar.getInstance()
        val startingDay = DateUtils.julianDayNumber(today)
        val endingDay = DateUtils.julianDayNumber(today)
        if (PermissionUtils.hasPermissions(
                this,
                IntentKeys.calendarPermissions()
            )
        ) applicationContext.loadMonthEvents(
            startingDay.toInt(),
            endingDay.toInt(),
            lstEventData
        )
        val calendar = Calendar.getInstance()
        for (calendarEventModel in lstEventData) {
            // For recurring events, startDate is rewritten to today's date at the event's hour and
            // minute. The delay is then measured to today's occurrence, not to the first date of
            // the series. Seconds and milliseconds keep the current clock's values.
            if (calendarEventModel.recurrence!=null){
                val todayAtEventTime = Calendar.getInstance()
                todayAtEventTime.set(Calendar.HOUR_OF_DAY,DateUtils.formatHour(calendarEventModel.startDate).toInt())
                todayAtEventTime.set(Calendar.MINUTE,DateUtils.formatMinute(calendarEventModel.startDate).toInt())
                calendarEventModel.startDate = todayAtEventTime.timeInMillis
            }
            calendar.setTimeInMillis(calendarEventModel.startDate)
            // The reminder fires reminderTime minutes before the start. For example, an event at
            // 10:00 with reminderTime 15, computed at 09:00, gives 60 − 15 = 45 minutes =
            // 2,700,000 ms.
            val delay =
                calendar.timeInMillis - calendarEventModel.reminderTime * MINUTE_IN_MILLIS - Calendar.getInstance().timeInMillis
            // The tag joins title and eventId, so requests for the same event share one tag.
            val tag = calendarEventModel.title + calendarEventModel.eventId

            val data: Data.Builder = Data.Builder()
            data.putString("eventTitle", calendarEventModel.title)
            data.putLong("eventTime", calendarEventModel.startDate)
            data.putString("eventTimeZone", calendarEventModel.timeZone)
            // Only the start time is tested, so an event whose reminder moment has passed but
            // whose start has not is still enqueued, with a delay of zero or less.
            if (calendarEventModel.startDate >= System.currentTimeMillis()) {


                val workRequest: OneTimeWorkRequest =
                    OneTimeWorkRequest.Builder(WorkerSeconds::class.java)
                        .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                        .addTag(tag)
                        .setInputData(data.build())
                        .build()
                WorkManager.getInstance(this).enqueue(workRequest)
            }
        }
        // Stamped even when no events were loaded, so the day check skips rescheduling until the
        // date changes.
        AppPref.getInstance().setValue("EVENT_TIME",System.currentTimeMillis())

    }

    fun getQueryUri(): Uri? {
        return queryUri


    }

    fun setQueryUri(queryUri: Uri?) {
        this.queryUri = queryUri
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val input = intent?.getStringExtra(IntentKeys.serviceMessageKey())
        createNotificationChannel()
        // Masking with 0xfffffff keeps the low 28 bits, so the Int is never negative.
        var requestCode = (System.currentTimeMillis() and 0xfffffff).toInt()
        val notificationIntent = Intent(this, SplashActivity::class.java)
        // On API 26+ the intent is immutable and updates any matching one. Older versions use a
        // one-shot intent. Tapping opens SplashActivity.
        val pendingIntent: PendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PendingIntent.getActivity(
                this, requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                this,
                requestCode,
                notificationIntent,
                PendingIntent.FLAG_ONE_SHOT
            )
        }
        val notification =
            NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setColor(ContextCompat.getColor(this, R.color.blue))
                .setContentIntent(pendingIntent)
                .build()
        // The notification carries only an icon, a color and the tap intent, under a freshly
        // generated id.
        startForeground(BaseApplication.instance.generateUniqueId(), notification)
        handler.removeCallbacksAndMessages(null)
        handler= Handler(Looper.getMainLooper())
        // The runnable reposts itself every 1000 ms on the main looper, so widget checks run on
        // the main thread. A repeated start first drops the loop posted before, so one loop runs.
        handler.postDelayed(object : Runnable {
            override fun run() {
                saveAndCompareDateForNotification()
                updateAllWidgets()
                handler.postDelayed(this, 1000)
            }
        }, 1000)

        // With START_STICKY the system may restart the service with a null intent, which the safe
        // call on intent tolerates.
        return START_STICKY
    }

    /**
     * Dates are compared as formatted strings, so scheduling runs once per calendar day, not once
     * per 24 hours. The default 0 is formatted too. Unless it matches today, the first tick
     * schedules.
     */
    fun saveAndCompareDateForNotification() {
         var previousTime=AppPref.getInstance().sharedPreferences.getLong("EVENT_TIME",0L)
        if (DateUtils.formatDate(previousTime)!=DateUtils.formatDate(System.currentTimeMillis())){
            getOneDayEventsAndSendNotification()
        }
    }

    override fun stopService(name: Intent?): Boolean {
        return super.stopService(name)
    }

    override fun onDestroy() {
        // Removing the callbacks stops the self-reposting loop, which would otherwise keep running
        // after the service is destroyed.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Runs once per second from the tick.
     */
    fun updateAllWidgets() {
        var countDownDatabase = CountDownDatabase.getInstance(this)
        val listAllWidgets = countDownDatabase?.countDownDao()?.getAllWidgetData() as ArrayList<WidgetTableModel>

        for (widget in listAllWidgets) {
            // Countdown widgets get a broadcast with their id on every tick, so their display
            // advances each second.
            if (widget.type == getString(R.string.countDownTimerWidget)) {
                val intent = Intent(this, CountDownWidget::class.java)
                intent.putExtra(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    widget.widgettId
                )
                sendBroadcast(intent)
            } else if (widget.type == getString(R.string.event_list_widget)) {
                // The date is formatted as "dd-MM-yyyy" in the default locale and compared with
                // the stored datee string.
                val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                val currentDate = sdf.format(Date())
                if (widget.datee != currentDate) {
                    // The new date is stored before broadcasting, so later ticks on the same day
                    // send nothing for this widget.
                    countDownDatabase.countDownDao().updateDate(currentDate, widget.widgettId!!)

                    val intent = Intent(this, EventsListWidget::class.java)
                    intent.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        widget.widgettId
                    )
                    sendBroadcast(intent)
                }
            } else if (widget.type == getString(R.string.custom_calendar_widget)) {
                //updating Date change for calendar widget
                val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())
                val currentDate = sdf.format(Date())
                if (widget.datee != currentDate) {
                    countDownDatabase.countDownDao().updateDate(currentDate, widget.widgettId!!)
                    // The saved settings are decoded, then re-saved with every field copied except
                    // the time, which is set to now. This moves the calendar widget to the current
                    // month. The JSON is stored through updateMonth before the widget is told to
                    // redraw.
                    var calendarData = Gson().fromJson(widget.jsonString, CalendarWidgetModel::class.java)

                    val calendar = Calendar.getInstance()
                    calendar.setTimeInMillis(System.currentTimeMillis())
                    val timeInMillis = calendar.getTimeInMillis()
                    val calendarWidgetData = CalendarWidgetModel( calendarData.backgroundColor,calendarData.textColor,calendarData.opacityOfBackgroundColor,calendarData.opacityOfTextColor, timeInMillis, calendarData.lstSyncAccId,calendarData.textSize,calendarData.weekNum)
                    val jsonString = Gson().toJson(calendarWidgetData)
                    countDownDatabase.countDownDao().updateMonth(jsonString,widget.widgettId!!)
                    val intent = Intent(this, CustomCalendarWidget::class.java)
                    intent.putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        widget.widgettId
                    )
                    sendBroadcast(intent)
                }
            }
        }
    }

}
