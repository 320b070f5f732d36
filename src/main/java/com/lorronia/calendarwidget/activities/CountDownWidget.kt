/*
 * Renders a home-screen countdown widget from settings stored per widget id in a local database as
 * JSON. The refresh path goes from refreshWidget, which loads and decodes the row and applies the
 * colours, to updateDaysRemaining, which picks whole days or a clock-style view, and on the final
 * day to updateTimeRemaining for hours, minutes and seconds. All three write into one RemoteViews,
 * and it is pushed to the AppWidgetManager only after the others finish. Update and receive
 * broadcasts trigger refreshes, and deletion removes the stored rows.
 */
package com.lorronia.calendarwidget.activities

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils.DAY_IN_MILLIS
import android.text.format.DateUtils.HOUR_IN_MILLIS
import android.text.format.DateUtils.MINUTE_IN_MILLIS
import android.text.format.DateUtils.SECOND_IN_MILLIS
import android.view.View
import android.widget.RemoteViews

import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.CountDownModel

import app.ads.banner.DateUtils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class CountDownWidget : AppWidgetProvider() {

    /**
     * Pads values below 10 with a leading zero, so 7 becomes "07" and 12 stays "12".
     */
    private fun Long.createDigit(): String {
        return if (this < 10) "0${this}" else "$this"
    }

    /**
     * Picks between a day count and an hour/minute/second view. The day count comes from
     * dateInMillis; the two date strings are only parsed for the null check.
     */
    fun updateDaysRemaining(firstDateValue: String, secondDateValue: String, format: String, dateInMillis: Long, remoteViews: RemoteViews, context: Context) {
        val dateFormat = SimpleDateFormat(format, Locale.getDefault())
        val firstDate = dateFormat.parse(firstDateValue)
        val secondDate = dateFormat.parse(secondDateValue)
        // When either parse yields null, the day count is set to "0", but execution continues, so
        // the branches below still decide what is shown.
        if (firstDate == null || secondDate == null) {
            remoteViews.setViewVisibility(R.id.tvNumberOfDays, View.VISIBLE)
            remoteViews.setTextViewText(R.id.tvNumberOfDays,"0")
        }

        // Whole days left until the target time, less than one day counts as zero
        val diff = dateInMillis - System.currentTimeMillis()
        // Integer division floors the value, so 36 hours left gives 1 day and 23 hours gives 0. A
        // target in the past gives a negative diff and also lands on 0.
        val days = if (diff >= DAY_IN_MILLIS) diff / DAY_IN_MILLIS else 0L


        // Zero days means the target is either already past or less than 24 hours away.
        if (days <= 0) {
            val currentTimeOfDay = DateUtils.formatTime(System.currentTimeMillis(), "HH:mm:ss")
            val targetTimeOfDay = DateUtils.formatTime(dateInMillis, "HH:mm:ss")
            // A target that has passed shows every time field with the zero string instead of
            // counting back up.
            if (dateInMillis < System.currentTimeMillis()) {
                remoteViews.setViewVisibility(R.id.llTime, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.tvHourCount, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.tvMinCount, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.tvSecCount, View.VISIBLE)
                remoteViews.setTextViewText(R.id.tvHourCount,context.getString(R.string.zero))
                remoteViews.setTextViewText(R.id.tvMinCount,context.getString(R.string.zero))
                remoteViews.setTextViewText(R.id.tvSecCount,context.getString(R.string.zero))

                remoteViews.setViewVisibility(R.id.llTimeText, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.tvHourText, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.tvMinText, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.tvSecText, View.VISIBLE)
            } else {
                // The target is under 24 hours ahead, so the gap between the two times of day is
                // enough to recover it. updateTimeRemaining handles the case where the target
                // falls after midnight.
                updateTimeRemaining(currentTimeOfDay.toString(), targetTimeOfDay.toString(), "HH:mm:ss",remoteViews)
            }
        } else if (days == 1L) {
            // INVISIBLE hides the clock rows but keeps their space, so the layout does not shift
            // when switching modes.
            remoteViews.setViewVisibility(R.id.llTime, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.llTimeText, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.tvNumberOfDays, View.VISIBLE)
            remoteViews.setTextViewText(R.id.tvNumberOfDays,"$days")

            remoteViews.setViewVisibility(R.id.tvDaysToGo, View.VISIBLE)
            val daysText = context.getString(R.string.days_to_go)
            remoteViews.setTextViewText(R.id.tvDaysToGo,daysText)
        } else {
            remoteViews.setViewVisibility(R.id.llTime, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.llTimeText, View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.tvNumberOfDays, View.VISIBLE)
            remoteViews.setTextViewText(R.id.tvNumberOfDays,"$days")

            remoteViews.setViewVisibility(R.id.tvDaysToGo, View.VISIBLE)
            val daysText = context.getString(R.string.days_to_go)
            remoteViews.setTextViewText(R.id.tvDaysToGo,daysText)
        }
    }

    /**
     * Parsing malformed input raises ParseException to the caller, which refreshWidget does not
     * catch.
     */
    @Throws(ParseException::class)
    fun updateTimeRemaining(firstDateValue: String, secondDateValue: String, format: String, remoteViews: RemoteViews) {
        // Both times are parsed onto the same reference day with this pattern, so their difference
        // is a pure time-of-day gap.
        val sdf = SimpleDateFormat(format)
        //Dates to compare
        val startTime = sdf.parse(firstDateValue)
        val endTime = sdf.parse(secondDateValue)

        //Get the time difference in milliseconds
        var timeDiff = endTime.time - startTime.time

        //If times have passed midnight
        if (timeDiff < 0) {
            // The default lenient parsing rolls hour 24 over to 00:00 of the following day. For
            // example, start 23:30:00 and end 00:15:00 give 30 minutes plus 15 minutes, which is
            // 45 minutes.
            val midnight = sdf.parse("24:00:00")
            val zeroTime = sdf.parse("00:00:00")
            val timeDiffStartToMid = midnight.time - startTime.time
            val timeDiffMidToEnd = endTime.time - zeroTime.time
            timeDiff = timeDiffStartToMid + timeDiffMidToEnd
        }

        //Convert milliseconds to hours, minutes and seconds
        timeDiff -= DAY_IN_MILLIS * (timeDiff / DAY_IN_MILLIS)

        // Successive division and subtraction split the remainder; for example, 3,723,000 ms
        // becomes 1 hour, 2 minutes and 3 seconds.
        val hours = timeDiff / HOUR_IN_MILLIS
        timeDiff -= HOUR_IN_MILLIS * hours

        val minutes = timeDiff / MINUTE_IN_MILLIS
        timeDiff -= MINUTE_IN_MILLIS * minutes

        val seconds = timeDiff / SECOND_IN_MILLIS

        // Hides the day-mode views because this method always shows the clock layout.
        remoteViews.setViewVisibility(R.id.tvNumberOfDays, View.INVISIBLE)
        remoteViews.setViewVisibility(R.id.tvDaysToGo, View.INVISIBLE)
        if (hours != 0L) {
            remoteViews.setViewVisibility(R.id.llTime, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvHourCount, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvMinCount, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvSecCount, View.VISIBLE)
            remoteViews.setTextViewText(R.id.tvHourCount,hours.createDigit())
            remoteViews.setTextViewText(R.id.tvMinCount,minutes.createDigit())
            remoteViews.setTextViewText(R.id.tvSecCount,seconds.createDigit())

            remoteViews.setViewVisibility(R.id.llTimeText, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvHourText, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvMinText, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvSecText, View.VISIBLE)

        } else if (minutes != 0L) {
            remoteViews.setViewVisibility(R.id.llTime, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvHourCount, View.GONE)
            remoteViews.setViewVisibility(R.id.tvMinCount, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvSecCount, View.VISIBLE)
            remoteViews.setTextViewText(R.id.tvMinCount,minutes.createDigit())
            remoteViews.setTextViewText(R.id.tvSecCount,seconds.createDigit())

            remoteViews.setViewVisibility(R.id.llTimeText, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvHourText, View.GONE)
            remoteViews.setViewVisibility(R.id.tvMinText, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvSecText, View.VISIBLE)

        } else {
            remoteViews.setViewVisibility(R.id.llTime, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvHourCount, View.GONE)
            remoteViews.setViewVisibility(R.id.tvMinCount, View.GONE)
            remoteViews.setViewVisibility(R.id.tvSecCount, View.VISIBLE)
            remoteViews.setTextViewText(R.id.tvSecCount,seconds.createDigit())

            remoteViews.setViewVisibility(R.id.llTimeText, View.VISIBLE)
            remoteViews.setViewVisibility(R.id.tvHourText, View.GONE)
            remoteViews.setViewVisibility(R.id.tvMinText, View.GONE)
            remoteViews.setViewVisibility(R.id.tvSecText, View.VISIBLE)
        }
    }

    /**
     * Rebuilds the full view from scratch on every call, so any setting not applied here falls
     * back to the layout defaults.
     */
    fun refreshWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

        val updateViews = RemoteViews(context.packageName, R.layout.count_down_widget)

        // The database instance and the row can both be null; without a row only the bare layout
        // is pushed.
        val widgetTableModel = CountDownDatabase.getInstance(context)?.countDownDao()?.getWidgetDetailFromId(appWidgetId)

        widgetTableModel?.let {

            // The stored row keeps the whole model as a JSON string, which Gson decodes into
            // CountDownModel.
            val countDownModel = Gson().fromJson(it.jsonString, CountDownModel::class.java)

            updateViews.setTextViewText(R.id.tvAppwidget_text,countDownModel.name)
            updateViews.setTextColor(R.id.tvAppwidget_text,countDownModel.textColor)
            updateViews.setTextColor(R.id.tvNumberOfDays,countDownModel.textColor)
            updateViews.setTextColor(R.id.tvDaysToGo,countDownModel.textColor)
            updateViews.setTextColor(R.id.tvHourCount,countDownModel.textColor)
            updateViews.setTextColor(R.id.tvMinCount,countDownModel.textColor)
            updateViews.setTextColor(R.id.tvSecCount,countDownModel.textColor)
            updateViews.setTextColor(R.id.tvHourText,countDownModel.textColor)
            updateViews.setTextColor(R.id.tvMinText,countDownModel.textColor)
            updateViews.setTextColor(R.id.tvSecText,countDownModel.textColor)

            // The background image is tinted with the chosen colour through its color filter.
            updateViews.setInt(R.id.ivBg,"setColorFilter",countDownModel.backgroundColor)
            // Converts a 0–100 opacity percentage to a 0–255 alpha with integer arithmetic, so 50
            // becomes 127.
            updateViews.setInt(R.id.ivBg,"setImageAlpha",(countDownModel.opacityOfBackgroundColor*255)/100)

            // Both dates use the same dd-MM-yyyy pattern that is passed on for parsing. The raw
            // dateTime millis travel alongside for the actual countdown.
            val currentDate = DateUtils.formatTime(System.currentTimeMillis(), "dd-MM-yyyy")
            val futureDate = DateUtils.formatTime(countDownModel.dateTime, "dd-MM-yyyy")
            updateDaysRemaining(currentDate.toString(), futureDate.toString(), "dd-MM-yyyy",countDownModel.dateTime, updateViews, context)

        }

        // Runs whether or not a row was found, so the widget is always redrawn.
        appWidgetManager.updateAppWidget(appWidgetId, updateViews)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Removes the stored settings for every deleted widget id; a null context or id array
        // throws here.
        CountDownDatabase.getInstance(context!!)?.countDownDao()?.deleteWidget(ids = appWidgetIds!!)

    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)

    }


    /**
     * Refreshes each requested widget id independently.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        for (appWidgetId in appWidgetIds) {
            refreshWidget(context, appWidgetManager, appWidgetId)
        }
    }

    /**
     * The base class first dispatches the standard widget actions to the matching callbacks. Every
     * broadcast then also refreshes the single id named in the "appWidgetId" extra.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)


        val appWidgetManager = AppWidgetManager.getInstance(context)
        // A missing extra falls back to INVALID_APPWIDGET_ID, which is then passed to
        // refreshWidget as an ordinary id.
        val appWidgetId = intent?.getIntExtra("appWidgetId", AppWidgetManager.INVALID_APPWIDGET_ID)

        refreshWidget(context!!, appWidgetManager, appWidgetId!!)

    }

}
