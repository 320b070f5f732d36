package app.ads.banner

import android.Manifest

/**
 * Intent-extra, argument and file keys. A screen that sends an extra and the screen that reads it
 * may name the key differently; both names return the same key so the value arrives.
 */
object IntentKeys {
    private const val EDIT_MODE = "isEditMode"
    private const val BIRTHDAY = "isBirthday"
    private const val CREATE_MODE = "isCreateMode"
    private const val TITLE = "title"
    private const val DATE = "date"
    private const val TIME = "time"
    private const val EVENT = "eventId"
    private const val ACCOUNT = "syncAccountName"
    private const val REMINDER = "reminderMinutes"
    private const val NOTE = "description"
    private const val CALENDAR = "calendarId"
    private const val CALENDAR_NAME = "calendarDisplayName"
    private const val SERVICE_MESSAGE = "serviceMessage"
    private const val WIDGET_ID = "widgetId"
    private const val UPDATE_WIDGET = "isUpdateWidget"
    private const val OPENED_FROM_MAIN = "openedFromMain"

    // Month view -> preview and add screens
    const val IS_BIRTHDAY = BIRTHDAY
    const val IS_FROM_CALENDAR = CREATE_MODE
    const val EVENT_TITLE = TITLE
    const val EVENT_ID = EVENT
    const val EVENT_DATE = DATE
    const val EVENT_TIME = TIME
    const val SYNC_ACCOUNT_NAME = ACCOUNT
    const val REMINDER_TIME = REMINDER
    const val EVENT_DESCRIPTION = NOTE
    const val CALENDAR_ID = CALENDAR
    const val CALENDAR_EVENT_ID = EVENT
    const val CALENDAR_DISPLAY_NAME = CALENDAR_NAME

    // Main screen
    const val CountDown = SERVICE_MESSAGE
    const val CountDownScreen = OPENED_FROM_MAIN
    const val CustomCalendar = BIRTHDAY
    val calendarPermissions: Array<String>
        get() = calendarPermissions()

    private var screenWidth = 0
    private var screenHeight = 0

    fun calendarPermissions() = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /** Hour of the day at which the daily notification window opens; the second one is 12 hours later. */
    fun getNotificationHour() = 9

    fun getSplashExtraKey() = "fromNotification"
    fun fileName() = "ad_data.json"
    fun setScreenWidth(width: Int) { screenWidth = width }
    fun setScreenHeight(height: Int) { screenHeight = height }
    fun screenWidth() = screenWidth
    fun screenHeight() = screenHeight

    fun modelKey() = "model"
    fun positionKey() = "position"

    fun editModeKey() = EDIT_MODE
    fun isUpdateKey() = EDIT_MODE
    fun updateKey() = BIRTHDAY
    fun birthdayKey() = BIRTHDAY
    fun isBirthdayKey() = BIRTHDAY
    fun addBirthdayKey() = BIRTHDAY
    fun createModeKey() = CREATE_MODE
    fun titleKey() = TITLE
    fun addTitleKey() = TITLE
    fun eventNameKey() = TITLE
    fun dateKey() = DATE
    fun addDateKey() = DATE
    fun eventDateKey() = DATE
    fun timeKey() = TIME
    fun addTimeKey() = TIME
    fun eventTimeKey() = TIME
    fun eventIdKey() = EVENT
    fun calendarEventIdKey() = EVENT
    fun addCalendarEventIdKey() = EVENT
    fun accountKey() = ACCOUNT
    fun syncAccountNameKey() = ACCOUNT
    fun addSyncAccountKey() = ACCOUNT
    fun reminderKey() = REMINDER
    fun reminderMinutesKey() = REMINDER
    fun addReminderKey() = REMINDER
    fun noteKey() = NOTE
    fun descriptionKey() = NOTE
    fun eventDescriptionKey() = NOTE
    fun addDescriptionKey() = NOTE
    fun calendarIdKey() = CALENDAR
    fun addCalendarIdKey() = CALENDAR
    fun eventTypeKey() = CALENDAR_NAME
    fun eventColorKey() = "eventColor"

    // Countdowns
    fun countDownIdKey() = "countDownId"
    fun countDownNameKey() = "countDownName"
    fun countDownDateTimeKey() = "targetTime"
    fun targetTimeKey() = "targetTime"
    fun backgroundColorKey() = "backgroundColor"
    fun initialBackgroundColorKey() = "backgroundColor"
    fun textColorKey() = "textColor"
    fun initialTextColorKey() = "textColor"
    fun opacityKey() = "opacity"
    fun initialBackgroundTransparencyKey() = "opacity"
    fun textOpacityKey() = "textOpacity"
    fun openedFromMainKey() = OPENED_FROM_MAIN

    // CountDownTimerService's start message
    fun extraKey() = SERVICE_MESSAGE
    fun reminderMessageKey() = SERVICE_MESSAGE
    fun notificationMessageKey() = SERVICE_MESSAGE
    fun serviceMessageKey() = SERVICE_MESSAGE

    // Widgets
    fun widgetIdKey() = WIDGET_ID
    fun appWidgetIdKey() = WIDGET_ID
    fun widgetIdExtraKey() = WIDGET_ID
    fun previewWidgetIdKey() = WIDGET_ID
    fun fromWidgetKey() = UPDATE_WIDGET
    fun editWidgetExtraKey() = UPDATE_WIDGET
    fun openSettingsKey() = UPDATE_WIDGET
    fun isUpdateWidgetKey() = UPDATE_WIDGET
}
