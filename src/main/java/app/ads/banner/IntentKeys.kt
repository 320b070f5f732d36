/*
 * Every key and fixed value comes from a function rather than a constant, so each call evaluates
 * its body, and only calendarPermissions builds a new object per call. Changing any returned
 * string breaks the match between the code that writes that extra, argument or file and the code
 * that reads it.
 */
package app.ads.banner

import android.Manifest

/** Intent-extra, argument and file keys: the screen that sends an extra and the one that reads it use the same key. */
object IntentKeys {
    /**
     * A new array is built on each call, so a caller may change its copy. BaseActivity's default
     * requiredPermissions asks for read and write calendar together.
     */
    fun calendarPermissions() = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)

    /** Hour of the day at which the daily notification window opens; the second one is 12 hours later. */
    fun getNotificationHour() = 9

    fun getSplashExtraKey() = "fromNotification"
    fun fileName() = "ad_data.json"

    fun modelKey() = "model"
    fun positionKey() = "position"

    // Events and birthdays
    fun editModeKey() = "isEditMode"
    fun birthdayKey() = "isBirthday"
    fun createModeKey() = "isCreateMode"
    fun titleKey() = "title"
    fun dateKey() = "date"
    fun timeKey() = "time"
    fun eventIdKey() = "eventId"
    fun syncAccountNameKey() = "syncAccountName"
    fun reminderMinutesKey() = "reminderMinutes"
    fun descriptionKey() = "description"
    fun calendarIdKey() = "calendarId"
    fun calendarDisplayNameKey() = "calendarDisplayName"
    fun eventColorKey() = "eventColor"

    // Countdowns
    fun countDownIdKey() = "countDownId"
    fun countDownNameKey() = "countDownName"
    fun targetTimeKey() = "targetTime"
    fun backgroundColorKey() = "backgroundColor"
    fun textColorKey() = "textColor"
    fun opacityKey() = "opacity"
    fun textOpacityKey() = "textOpacity"
    /**
     * The test starts CountDownActivity with this extra set to true.
     */
    fun openedFromMainKey() = "openedFromMain"

    // CountDownTimerService's start message
    fun serviceMessageKey() = "serviceMessage"

    // Widgets
    fun widgetIdKey() = "widgetId"
    fun isUpdateWidgetKey() = "isUpdateWidget"
}
