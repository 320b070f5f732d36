/*
 * Supplies the rows of a home-screen widget's scrolling event list to Android's
 * RemoteViewsService. Each time the host asks for a refresh through onDataSetChanged, the widget
 * id from the launching Intent selects a stored JSON record of settings. That record is parsed
 * with Gson and copied into this factory's fields, then events are loaded for the chosen day range
 * and narrowed to the selected calendar accounts. getCount and getViewAt read only that narrowed
 * list, so they reflect the most recent refresh.
 */
package com.lorronia.calendarwidget.activities

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.EventWidgetModel
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel
import app.ads.banner.*
import app.ads.banner.DateUtils
import app.ads.banner.IntentKeys
import java.util.ArrayList
import java.util.Calendar

class EventListWidgetFactory(
    private val context: Context,
    private val intentIn: Intent
) : RemoteViewsService.RemoteViewsFactory {

    /**
     * events holds every event loaded for the chosen range; filteredEvents is the subset backing
     * getCount and getViewAt, rebuilt by filterEvents after each load.
     */
    private var events: ArrayList<CalendarEventModel> = ArrayList()
    private var filteredEvents: ArrayList<CalendarEventModel> = ArrayList()
    /**
     * An event is kept only if its calendarId equals one of these ids, so an empty list shows no
     * rows.
     */
    private var syncAccountIds: ArrayList<Int> = ArrayList()
    private var showWeekNumber = false

    private var textColor: Int = 0
    private var selectDays = ""
    /**
     * A two-character key such as "10", turned into an sp size in getViewAt.
     */
    private var textSize = ""

    override fun onCreate() {
    }

    /**
     * Called by the widget host on refresh; all settings are reread from the database here, so
     * changes saved for this widget appear after the next refresh.
     */
    override fun onDataSetChanged() {
        // The id falls back to 0 when the Intent carries no widget id extra.
        val id = intentIn.getIntExtra(
            IntentKeys.widgetIdKey(), 0
        )
        val dbInstance = CountDownDatabase.getInstance(context)
        val details = dbInstance?.countDownDao()?.getWidgetDetailFromId(id)
        val data = details?.jsonString
        val widgetModel: EventWidgetModel = Gson().fromJson(
            data, EventWidgetModel::class.java
        )

        // The setters run before loadEvents because filterEvents reads syncAccountIds and
        // loadEvents branches on selectDays.
        setTextColor(widgetModel.textColor)
        setSyncAccountIds(widgetModel.lstSyncAccId)
        setSelectDays(widgetModel.selectDaysForEvent)
        setShowWeekNumber(widgetModel.weekNum)
        setTextSize(widgetModel.textSize)
        loadEvents()
    }

    override fun onDestroy() {
    }

    /**
     * The count comes from the filtered list, matching the list getViewAt indexes.
     */
    override fun getCount() = filteredEvents.size

    override fun getViewAt(position: Int): RemoteViews {
        val remoteView = RemoteViews(
            context.packageName, R.layout.item_widget_event_list
        )
        val event = filteredEvents[position]

        // Event details
        remoteView.setTextViewText(R.id.tvEventsName, event.title)
        // The date and weekday columns come from the Julian start day, while the time column comes
        // from startDate in the event's own time zone.
        val timeInMillis = DateUtils.julianDayToMillis(event.julianStartDay)
        remoteView.setTextViewText(
            R.id.tvDate, DateUtils.formatWithPattern(
                timeInMillis, "dd"
            )
        )
        remoteView.setTextViewText(
            R.id.tvDays, DateUtils.formatWithPattern(
                timeInMillis, "EEE"
            )
        )
        remoteView.setTextViewText(
            R.id.tvEventsTime, DateUtils.formatTwelveHour(
                event.startDate, event.timeZone
            )
        )
        // The week text is set on every row and only its visibility changes with the setting.
        remoteView.setTextViewText(R.id.tvWeekNumber, formatWeekNumber(timeInMillis))
        remoteView.setTextColor(R.id.tvEventsName, textColor)

        // INVISIBLE rather than GONE keeps the column's space, so rows stay aligned whether or not
        // week numbers show.
        if (showWeekNumber) {
            remoteView.setViewVisibility(R.id.tvWeekNumber, View.VISIBLE)
        } else {
            remoteView.setViewVisibility(R.id.tvWeekNumber, View.INVISIBLE)
        }

        // Maps the stored key to an sp size for the event name only; for example "10" gives 14sp.
        // Any other value leaves the layout's own size.
        when (textSize) {
            "08" -> remoteView.setTextViewTextSize(
                R.id.tvEventsName, TypedValue.COMPLEX_UNIT_SP, 12f
            )

            "10" -> remoteView.setTextViewTextSize(
                R.id.tvEventsName, TypedValue.COMPLEX_UNIT_SP, 14f
            )

            "12" -> remoteView.setTextViewTextSize(
                R.id.tvEventsName, TypedValue.COMPLEX_UNIT_SP, 15f
            )

            "14" -> remoteView.setTextViewTextSize(
                R.id.tvEventsName, TypedValue.COMPLEX_UNIT_SP, 17f
            )

            "16" -> remoteView.setTextViewTextSize(
                R.id.tvEventsName, TypedValue.COMPLEX_UNIT_SP, 18f
            )
        }

        return remoteView
    }

    override fun getLoadingView(): RemoteViews? {
        // Returning null lets the host use its default loading view.
        return null
    }

    override fun getViewTypeCount(): Int {
        return 1
    }

    override fun getItemId(position: Int): Long {
        // Ids are row positions, so an id names a slot in the list rather than a particular event.
        return position.toLong()
    }

    override fun hasStableIds(): Boolean {
        return true
    }

    /**
     * Sets the list of sync account IDs to filter the events.
     *
     * @param ids The list of sync account IDs.
     */
    fun setSyncAccountIds(ids: ArrayList<Int>): Unit {
        syncAccountIds = ids
    }

    /**
     * Sets the selected days for matching events.
     *
     * @param days The selected days.
     */
    fun setSelectDays(days: String): Unit {
        selectDays = days
    }

    fun setShowWeekNumber(show: Boolean): Unit {
        showWeekNumber = show
    }

    /**
     * Sets the text size for the event names.
     *
     * @param size The text size to set.
     */
    fun setTextSize(size: String): Unit {
        textSize = size
    }

    /**
     * Sets the text color for the event names.
     *
     * @param color The text color to set.
     */
    fun setTextColor(color: Int): Unit {
        this.textColor = color
    }

    /**
     * Gives the week of the year over the number of weeks that year has, for example "12/52",
     * using the device's default Calendar locale rules.
     */
    private fun formatWeekNumber(time: Long): String {
        val calendar = Calendar.getInstance().apply { timeInMillis = time }
        val weekOfYear = calendar[Calendar.WEEK_OF_YEAR]
        return "$weekOfYear/${calendar.getActualMaximum(Calendar.WEEK_OF_YEAR)}"
    }

    private fun loadEvents() {
        // Only two settings load anything; when selectDays matches neither string resource, no
        // load happens and filtering runs over whatever events already holds.
        if (selectDays == context.getString(R.string.today_event)) {
            val startCalendar = Calendar.getInstance()
            // The range start and end are the same Julian day, so only today is requested.
            val startJulianDay = DateUtils.julianDayNumber(startCalendar)
            context.loadMonthEvents(startJulianDay.toInt(), DateUtils.julianDayNumber(
                    startCalendar
                ).toInt(), events
            )
        } else if (selectDays == context.getString(R.string.today_and_tomorrow_event)) {
            val startCalendar = Calendar.getInstance()
            val startJulianDay = DateUtils.julianDayNumber(startCalendar)
            // The calendar rolls past month ends, so on the last day of a month the end day is the
            // first of the next month; a start Julian day N gives the range N to N+1.
            startCalendar[Calendar.DAY_OF_MONTH] = startCalendar[Calendar.DAY_OF_MONTH] + 1
            context.loadMonthEvents(startJulianDay.toInt(), DateUtils.julianDayNumber(
                    startCalendar
                ).toInt(), events
            )
        }
        filterEvents()
    }

    private fun filterEvents() {
        // The filtered list is cleared first so rows from an earlier refresh do not remain.
        filteredEvents.clear()
        for (event in events) {
            // Every matching id adds the event once, so an id listed twice in syncAccountIds shows
            // that event twice; event order follows the events list.
            for (id in syncAccountIds) {
                if (event.calendarId == id) {
                    filteredEvents.add(event)
                }
            }
        }
    }
}
