/*
 * Gathers top-level and extension helpers for the calendar app. It reads visible event instances
 * and their reminders from the calendar provider into CalendarEventModel lists, refreshes the two
 * widget classes it knows, posts notifications, and builds window, network, settings and store
 * intents. The event loader shares module-level state with the query helpers. buildInstancesUri
 * makes the by-day Instances URI, which loadMonthEvents stores in instancesUri and queries with
 * eventProjection and sortOrder. The column indexes read in its loop therefore depend on that
 * projection's order. The other functions do not share state and take their Context as a receiver
 * or an argument.
 */
package app.ads.banner

import android.annotation.TargetApi
import android.app.Activity
import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Color
import android.graphics.Point
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.provider.CalendarContract
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.appcompat.widget.Toolbar
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentActivity

import com.common.module.storage.AppPref
import com.google.firebase.messaging.FirebaseMessaging
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.activities.CustomCalendarWidget
import com.lorronia.calendarwidget.activities.EventsListWidget
import com.lorronia.calendarwidget.activities.SplashActivity
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel

import app.log.Logger

import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * Appends startDay and then endDay to CONTENT_BY_DAY_URI, and the provider reads them as the first
 * and last Julian day of the range, so the order of the two calls matters.
 */
private fun buildInstancesUri(startDay: Int, endDay: Int): Uri {
    val builder: Uri.Builder =
        CalendarContract.Instances.CONTENT_BY_DAY_URI.buildUpon()
    ContentUris.appendId(builder, startDay.toLong())
    ContentUris.appendId(builder, endDay.toLong())
    return builder.build()
}

/**
 * NEW_TASK lets this intent start from a non-Activity context, and combined with CLEAR_TASK it
 * wipes the existing task, so SplashActivity becomes the only activity. The boolean extra marks
 * this launch for the receiving activity.
 */
fun Context.createSplashIntent(): Intent {
    return Intent(this, SplashActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        putExtra(IntentKeys.getSplashExtraKey(), true)
    }
}

/**
 * Deletes the messaging token only when REMOVE_ADS_KEY is true; a missing key reads as false, so
 * by default nothing happens. The deletion runs asynchronously and its result is not observed.
 */
fun clearTokenIfAdsRemoved() {
    if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) { FirebaseMessaging.getInstance().deleteToken() }
}

/**
 * Returns whole minutes from now to the configured hour today, or to 12 hours after it once that
 * hour has passed, or to the configured hour tomorrow once both have. For example, with hour 9 at
 * 10:30 the 09:00 target has passed, so the result is 21:00 minus 10:30, which is 630. Milliseconds of now are kept, so partial minutes are truncated:
 * 08:15:30 gives 44.
 */
fun minutesUntilNextWindow(): Long {
    val now = Calendar.getInstance()
    val start = Calendar.getInstance()
    val end = Calendar.getInstance()
    start[Calendar.HOUR_OF_DAY] = IntentKeys.getNotificationHour()
    start[Calendar.MINUTE] = 0
    start[Calendar.SECOND] = 0
    // Adding 12 can give an hour above 23. Calendar is lenient by default, so hour 15 plus 12 = 27
    // rolls over to 03:00 the next day, and at 16:00 the result is then 660 minutes.
    end[Calendar.HOUR_OF_DAY] = IntentKeys.getNotificationHour() + 12
    end[Calendar.MINUTE] = 0
    end[Calendar.SECOND] = 0
    val nowTime = now.time
    val startTime = start.time
    val endTime = end.time
    var diff: Long

    diff = startTime.time - nowTime.time
    if (diff <= 0) {
        diff = endTime.time - nowTime.time
    }
    // Reached when both targets are at or before now. For example, with hour 9 at 22:00, 09:00 and
    // 21:00 have both passed, so the result runs to 09:00 tomorrow, which is 660 minutes.
    if (diff <= 0) diff = startTime.time + TimeUnit.DAYS.toMillis(1) - nowTime.time

    return TimeUnit.MILLISECONDS.toMinutes(diff)
}   // minutes until the configured hour, or until 12 hours after it, or until the hour tomorrow

/**
 * Holds the last URI built by loadMonthEvents; each call overwrites it, and in this file it is
 * read only there.
 */
private var instancesUri: Uri? = null
/**
 * Sorts by Julian start day, then begin time, then title, all ascending. The same-title filter in
 * loadMonthEvents relies on this order to decide which row survives.
 */
private const val sortOrder = CalendarContract.Instances.START_DAY + " ASC, " +
        CalendarContract.Instances.BEGIN + " ASC, " +
        CalendarContract.Instances.TITLE + " ASC"

/**
 * The position of each entry is the numeric index read in loadMonthEvents, for example TITLE at 1,
 * DTSTART at 5, DTEND at 21 and OWNER_ACCOUNT at 29. Inserting or reordering an entry shifts every
 * later index.
 */
private val eventProjection: Array<String> = arrayOf(
    CalendarContract.Instances._ID,
    CalendarContract.Instances.TITLE,
    CalendarContract.Instances.RRULE,
    CalendarContract.Instances.ALL_DAY,
    CalendarContract.Instances.CALENDAR_ID,
    CalendarContract.Instances.DTSTART,
    CalendarContract.Events._SYNC_ID,
    CalendarContract.Instances.EVENT_TIMEZONE,
    CalendarContract.Instances.DESCRIPTION,
    CalendarContract.Instances.EVENT_LOCATION,
    CalendarContract.Instances.START_DAY,
    CalendarContract.Instances.CALENDAR_COLOR,
    CalendarContract.Instances.EVENT_COLOR,
    CalendarContract.Instances.STATUS,
    CalendarContract.Instances.HAS_ATTENDEE_DATA,
    CalendarContract.Instances.ORGANIZER,
    CalendarContract.Instances.HAS_ALARM,
    CalendarContract.Instances.MAX_REMINDERS,
    CalendarContract.Instances.ALLOWED_REMINDERS,
    CalendarContract.Instances.CUSTOM_APP_PACKAGE,
    CalendarContract.Instances.CUSTOM_APP_URI,
    CalendarContract.Instances.DTEND,
    CalendarContract.Instances.DURATION,
    CalendarContract.Instances.ORIGINAL_SYNC_ID,
    CalendarContract.Instances.GUESTS_CAN_MODIFY,
    CalendarContract.Instances.EVENT_ID,
    CalendarContract.Instances.CALENDAR_DISPLAY_NAME,
    CalendarContract.Instances.ORIGINAL_INSTANCE_TIME,
    CalendarContract.Events.DELETED,
    CalendarContract.Instances.OWNER_ACCOUNT
)

/**
 * Clears the list first, so a failed query leaves it empty or holding only the rows read before
 * the failure. A null cursor throws inside the try and is swallowed the same way; the cursor is
 * closed on both paths.
 */
fun Context.loadMonthEvents(startDay: Int,endDay: Int,lstMonthlyData: ArrayList<CalendarEventModel>) {
    lstMonthlyData.clear()

    instancesUri = buildInstancesUri(startDay, endDay)
     val cr = contentResolver
     // The query runs outside the try, so an exception thrown by the provider call itself reaches
     // the caller instead of being swallowed. Only rows from visible calendars are returned.
     val cursor: Cursor? = cr.query(
            instancesUri!!,
            eventProjection,
            CalendarContract.Instances.VISIBLE + "=1", null,
            sortOrder
        )
    try {
        // A result with no rows skips the loop entirely and leaves the list empty.
        if (cursor!!.count > 0) {
             var calendarEventModel: CalendarEventModel
             var titleName: String?
             val listTitle = ArrayList<String?>()
             val listDate = ArrayList<Long>()
            while (cursor.moveToNext()) {
                calendarEventModel = CalendarEventModel()

                titleName = cursor.getString(1)
                // This is the instance row's _ID. The event's own id comes from EVENT_ID at index
                // 25 and is stored in calendarEventId, which the reminder query uses.
                calendarEventModel.eventId = cursor.getInt(0)
                calendarEventModel.title = titleName
                calendarEventModel.description = cursor.getString(8)
                calendarEventModel.location = cursor.getString(9)
                // Flag columns come back as integers, and any non-zero value maps to true.
                calendarEventModel.isAllDay = cursor.getInt(3) != 0
                calendarEventModel.isHasAlarm = cursor.getInt(16) != 0

                calendarEventModel.calendarId = cursor.getInt(4)
                calendarEventModel.startDate = cursor.getLong(5)
                calendarEventModel.endDate = cursor.getLong(21)
                calendarEventModel.duration = cursor.getString(22)
                calendarEventModel.recurrence = cursor.getString(2)
                calendarEventModel.syncId = cursor.getString(6)
                calendarEventModel.timeZone = cursor.getString(7)
                calendarEventModel.ownerAccount = cursor.getString(29)
                calendarEventModel.isHasAttendeeData = cursor.getInt(14) != 0
                calendarEventModel.organizer = cursor.getString(15)
                calendarEventModel.originalId = cursor.getLong(23)
                calendarEventModel.status = cursor.getInt(13)
                calendarEventModel.calendarColor = cursor.getInt(11)
                calendarEventModel.color = cursor.getInt(12)
                // The Julian day on which the instance starts, the same unit as the startDay and
                // endDay range.
                calendarEventModel.julianStartDay = cursor.getInt(10)
                calendarEventModel.isGuestsCanModify = cursor.getInt(24) != 0
                calendarEventModel.calendarEventId = cursor.getInt(25)
                calendarEventModel.calendarDisplayName = cursor.getString(26)
                calendarEventModel.originalInstanceTime = cursor.getLong(27)
                // DELETED is kept as the raw integer rather than converted to a boolean.
                calendarEventModel.isDeleted = cursor.getInt(28)

                // Reminders belong to the event, not the instance, so every instance of one
                // recurring event gets the same reminder rows.
                val curReminder = contentResolver.query(
                    CalendarContract.Reminders.CONTENT_URI,
                    arrayOf(
                        CalendarContract.Reminders.EVENT_ID,
                        CalendarContract.Reminders.METHOD,
                        CalendarContract.Reminders.MINUTES
                    ),
                    CalendarContract.Reminders.EVENT_ID + " = ?",
                    arrayOf(calendarEventModel.calendarEventId.toString()),
                    null
                )
                val listReminder = ArrayList<Long>()
                // A null reminder cursor throws here and ends the whole load through the outer
                // catch, keeping the rows added so far. After the loop, reminderTime holds the
                // minutes of the last reminder row, or keeps its previous value when there are no
                // rows.
                while (curReminder!!.moveToNext()) {
                    calendarEventModel.reminderTime = curReminder
                        .getLong(curReminder.getColumnIndex(CalendarContract.Reminders.MINUTES))
                    listReminder.add(curReminder.getLong(curReminder.getColumnIndex(CalendarContract.Reminders.MINUTES)))
                }
                curReminder.close()

                // Rows arrive sorted by start day, begin time, then title. A non-recurring event
                // is therefore kept only for the first row with its title (a missing title counts
                // as one title), and later same-titled ones are dropped. Recurring instances are
                // always kept.
                if (!listTitle.contains(calendarEventModel.title) && calendarEventModel.recurrence == null) {
                    listTitle.add(calendarEventModel.title)
                    lstMonthlyData.add(calendarEventModel)
                } else if (calendarEventModel.recurrence != null) {
                    lstMonthlyData.add(calendarEventModel)
                }
            }
        }
        // The success path closes the cursor here and the catch closes it on failure, so each path
        // closes it once.
        cursor.close()
    } catch (e: Exception) {
        e.printStackTrace()
        cursor?.close()
    }
}   // loads the visible event instances between the two Julian days

/**
 * Looks up ConnectivityManager through the application context and retries on this context if that
 * throws. If both lookups fail, conManager stays null and the function falls through to false.
 */
fun Context.isInternetAvailable(): Boolean {
    var conManager: ConnectivityManager? = null
    try {
        conManager =
            applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    } catch (e: Exception) {
        try {
            e.printStackTrace()
            try {
                conManager =
                    getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            } catch (e2: Exception) {
                e2.printStackTrace()
            }
        } catch (e1: Exception) {
            e1.printStackTrace()
            return false
        }
    }

    try {

        if (conManager != null) {
            // On API 21 and later only the active network is checked, and a connecting state
            // already counts. Older versions scan every network, need a fully CONNECTED one, and
            // log the type name of the first match.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                val networkInfo: NetworkInfo? = conManager.activeNetworkInfo
                return networkInfo != null && networkInfo.isConnectedOrConnecting
            } else {
                val netInfo = conManager.allNetworkInfo
                for (ni in netInfo) {
                    if (ni.state == NetworkInfo.State.CONNECTED) {
                        Logger.logInfo(
                            "Utils",
                            "isConnectingToInternet: NETWORKNAME=" + ni.typeName
                        )
                        return true
                    }
                }
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        // Any exception while reading the network state yields false.
        return false
    }

    return false
}    // check whether a network connection is available


/**
 * Matches the fully qualified class name against the services the system reports. Int.MAX_VALUE
 * removes the cap on that list. Since API 26 the system reports only the caller's own services.
 */
fun Context.isServiceRunning(serviceClass: Class<*>): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    for (service in manager.getRunningServices(Int.MAX_VALUE)) {
        if (serviceClass.name == service.service.className) {
            return true
        }
    }
    return false
}

/**
 * Sends the standard widget-update broadcast directly to CustomCalendarWidget with the ids of
 * every placed instance; when none is placed, the array is empty.
 */
fun Context.updateCalendarWidget() {
    val intent = Intent(applicationContext, CustomCalendarWidget::class.java)
    intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    val ids: IntArray = AppWidgetManager.getInstance(this)
        .getAppWidgetIds(ComponentName(this, CustomCalendarWidget::class.java))
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
    sendBroadcast(intent)
}

/**
 * Before broadcasting the update, marks the collection data of each placed EventsListWidget as
 * changed for the view android.R.id.list, which makes its remote adapter reload its items.
 */
fun Context.updateEventsListWidget() {

    val intent = Intent(applicationContext, EventsListWidget::class.java)
    intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
    val appWidgetMgr = AppWidgetManager.getInstance(this)
    val ids: IntArray = appWidgetMgr
        .getAppWidgetIds(ComponentName(this, EventsListWidget::class.java))
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        appWidgetMgr.notifyAppWidgetViewDataChanged(ids, android.R.id.list)
    }
    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
    sendBroadcast(intent)


}

/**
 * A positive requestCode starts the screen for a result, so the caller's onActivityResult runs on
 * return; zero or a negative value starts it without a result.
 */
fun Activity.openAppSettings(requestCode: Int) {

    val myAppSettings = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
    myAppSettings.data = Uri.fromParts("package", packageName, null)
    if(requestCode>0){
        startActivityForResult(myAppSettings, requestCode)
    }else{
        startActivity(myAppSettings)
    }
}    //this function opens this app's details page in the system settings

/**
 * Tries the market: scheme first and falls back to the web page if no activity handles it. The
 * fallback call is not wrapped, so an ActivityNotFoundException there reaches the caller.
 * NO_HISTORY keeps the store out of the back stack, and MULTIPLE_TASK with NEW_TASK, plus
 * NEW_DOCUMENT on API 21+, opens it as a separate task.
 */
fun Context.openPlayStore(){
    val uri = Uri.parse("market://details?id=" + packageName)
    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
    } else {
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
    }


    try {
        startActivity(goToMarket)
    } catch (e: ActivityNotFoundException) {
        startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
            )
        )
    }
}    //this function is use for redirect to play store

/**
 * getSize reports the area available to the app in pixels rather than the full panel, and those
 * two values are what ScreenUtils keeps.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
fun Context.saveScreenSize(){
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val display = wm.defaultDisplay
    val point = Point()

    val width: Int
    val height: Int
    display.getSize(point)
    width = point.x
    height = point.y


    ScreenUtils.setScreenWidth(width)
    ScreenUtils.setScreenHeight(height)
}     //this function stores the screen width & height

/**
 * Copies the window attributes, sets the bits with OR or clears them with AND-NOT, then writes the
 * attributes back; the write-back is what applies the change.
 */
private fun setWindowFlag(activity: Activity, bits: Int, on: Boolean) {
    val window: Window = activity.window
    val layoutParams: WindowManager.LayoutParams = window.attributes
    if (on) {
        layoutParams.flags = layoutParams.flags or bits
    } else {
        layoutParams.flags = layoutParams.flags and bits.inv()
    }
    window.attributes = layoutParams
}    //this method sets or clears the given window flags

/**
 * Lets content draw under the status bar, then on API 21+ clears TRANSLUCENT_STATUS, because the
 * platform ignores statusBarColor while that flag is set. It also turns tbMain's top margin into
 * the status-bar height whenever insets arrive. Below 21 it hides the status bar with
 * FLAG_FULLSCREEN instead.
 */
fun applyEdgeToEdge(context: Activity, tbMain: Toolbar) {
    context.window.decorView.systemUiVisibility =
        (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        setWindowFlag(context, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        context.window.statusBarColor = Color.TRANSPARENT
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        ViewCompat.setOnApplyWindowInsetsListener(tbMain) { v, insets -> applyTopInset(v, insets) }
    } else {
        context.window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}

/**
 * The cast throws unless tbMain's layout params are MarginLayoutParams. The insets are returned
 * marked as consumed once the margin is set.
 */
private fun applyTopInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
    val lp: ViewGroup.MarginLayoutParams = v.layoutParams as ViewGroup.MarginLayoutParams
    lp.topMargin = insets.systemWindowInsetTop
    return insets.consumeSystemWindowInsets()
}   //moves the view below the status bar inset, used by @applyEdgeToEdge

/**
 * Adds two newlines and the app's store-page link after the given text, then always shows the
 * system chooser titled Share.
 */
fun Context.shareText(shareText:String){
    val sharingIntent = Intent()
    sharingIntent.action = Intent.ACTION_SEND
    sharingIntent.putExtra(
        Intent.EXTRA_TEXT,
        shareText +
                "\n\n" + "https://play.google.com/store/apps/details?id=" + packageName
    )
    sharingIntent.type = "text/plain"
    startActivity(Intent.createChooser(sharingIntent, "Share"))
}

/**
 * SHOW_FORCED toggling opens the keyboard when hidden and closes it when shown, using the given
 * view's window token.
 */
fun toggleKeyboard(activity: FragmentActivity?, view: View?) {
    val inputMethodManager = activity?.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.toggleSoftInputFromWindow(view?.windowToken, InputMethodManager.SHOW_FORCED, 0)
}

/**
 * Every call uses request code 0. On Android 12+, FLAG_UPDATE_CURRENT therefore replaces the
 * extras of a pending intent made by an earlier call, and FLAG_IMMUTABLE supplies the mutability
 * flag that version requires. Older versions use FLAG_ONE_SHOT, so the intent can fire once.
 */
fun Context.showNotification(
    channelId: String,
    notificationId: Int,
    title: String,
    message: String,
    intent: Intent
) {
    val pendingIntent: PendingIntent
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12+
        pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    } else {
        pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_ONE_SHOT
        )
    }

    val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    val color = ContextCompat.getColor(this, R.color.colorPrimary)
    // Creating a channel that already exists updates only its name and description. Importance,
    // lights and vibration set here therefore take effect only when a channelId is first created.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //for channel
        val name: CharSequence = getString(R.string.scheduled_notification)
        val importance = NotificationManager.IMPORTANCE_DEFAULT
        val notificationChannel = NotificationChannel(channelId, name, importance)

        notificationChannel.description = getString(R.string.scheduled_notification)
        notificationChannel.enableLights(true)
        notificationChannel.lightColor = Color.BLUE
        notificationChannel.enableVibration(true)
        notificationChannel.setShowBadge(true)
        notificationManager.createNotificationChannel(notificationChannel)
    }

    val notificationBuilder: NotificationCompat.Builder = NotificationCompat.Builder(this, channelId)
    notificationBuilder.setSmallIcon(R.mipmap.ic_launcher_round)
    notificationBuilder.setContentTitle(title)
    notificationBuilder.setContentText(message)
    val bigTextStyle: NotificationCompat.BigTextStyle = NotificationCompat.BigTextStyle()
    bigTextStyle.bigText(message)
    notificationBuilder.setStyle(bigTextStyle)
    notificationBuilder.setAutoCancel(true)
    notificationBuilder.setSound(defaultSoundUri)
    // On API 26+ the channel's settings decide sound, vibration and lights, so these defaults
    // matter only on older versions.
    notificationBuilder.setDefaults(Notification.DEFAULT_ALL)
    notificationBuilder.setColor(color)
    notificationBuilder.setContentIntent(pendingIntent)

    // Posting with an id that is already shown replaces that notification.
    notificationManager.notify(notificationId, notificationBuilder.build())
}     // when notification using follow android oreo, use notification channel

/**
 * Marks the calendar with this _ID as synced and visible, so its events pass the VISIBLE=1 filter
 * in loadMonthEvents. The returned row count is ignored, so an unknown id simply changes nothing.
 */
fun setCalendarVisible(context: Context, id: Long) {
    val cr = context.contentResolver
    val values = ContentValues()
    values.put(CalendarContract.Calendars.SYNC_EVENTS, 1)
    values.put(CalendarContract.Calendars.VISIBLE, 1)
    val calendarUri = Uri.parse("content://com.android.calendar/calendars")
    val uri: Uri = ContentUris.withAppendedId(calendarUri, id)
    cr.update(uri, values, null, null)
}

/**
 * Reads the package that started the install, or the recorded installer before Android 11. Returns
 * true when that name contains any listed entry as a substring, so a short entry matches any
 * package name that includes it. A null installer, or NameNotFoundException, gives false.
 */
@Suppress("DEPRECATION")
fun Context.isFromTrustedStore(): Boolean {
    var installer: String? = null
    val trustedStores = ArrayList(
        listOf(
            "com.android.vending",
            "com.google.android.feedback",
            "com.sec.android.app.samsungapps",
            "com.realmestore.app",
            "com.amazon.venezia",
            "vivo",
            "xiaomi",
            "com.heytap.market"
        )
    )

    try {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Android 11+
            installer = packageManager?.getInstallSourceInfo(packageName)?.initiatingPackageName
        } else {
            // Older versions
            installer = packageManager?.getInstallerPackageName(packageName)
        }

        if (installer != null) {
            for (store in trustedStores) {
                if (installer.contains(store)) return true
            }
        }
    } catch (e: PackageManager.NameNotFoundException) {
        // installer not found
    }
    return false
}
