/*
 * Draws a month-grid calendar widget on the home screen and moves it one month back or forward
 * when an arrow is tapped. Each widget's settings and shown month are stored as a JSON
 * CalendarWidgetModel in a database row keyed by widget id. updateWidget reads that row and styles
 * the header. It then calls bindCalendarGrid, which lays 42 dates into the day_0 to day_41 cells,
 * filters the month's events by account, and marks event dots and week numbers. After that,
 * bindClickIntents wires the arrows and the settings button. Arrow taps come back into onReceive
 * as broadcasts; they are throttled, write the shifted month back to the row and redraw. The cells
 * and event lists are scratch state refilled on every draw, so the shown month is kept only in the
 * stored JSON.
 */
package com.lorronia.calendarwidget.activities

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import androidx.core.content.ContextCompat
import app.ads.banner.*
import app.ads.banner.DateUtils
import app.ads.banner.IntentKeys
import app.calendar.callbacks.SettingChangeListener
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CalendarWidgetModel
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.WidgetTableModel
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel
import com.lorronia.calendarwidget.datalayers.model.CalenderDateModel
import java.text.SimpleDateFormat
import java.util.Calendar

//widget provider class
class CustomCalendarWidget : AppWidgetProvider(), SettingChangeListener {

    /**
     * Grid dates for the shown month, refilled by fillCells and read by bindDayCells; index i maps
     * to view day_i, row i / 7, column i % 7.
     */
    private val cells = ArrayList<CalenderDateModel>()
    /**
     * Six rows of seven days fit any month: a 31-day month whose 1st lands in column 6 ends at
     * index 36.
     */
    private var cellCount = 42
    /**
     * Set from the stored month in bindCalendarGrid; fillCells works on a clone, so filling the
     * grid never moves this date.
     */
    val displayCalendar: Calendar = Calendar.getInstance()
    /**
     * Scratch calendar that onReceive loads with the stored month before shifting it by one.
     */
    val navCalendar :Calendar =  Calendar.getInstance()
    /**
     * Timestamp of cells[0], written in bindDayCells and read after it by bindCalendarGrid for the
     * first week label.
     */
    var firstCellMillis: Long = 0L
        private set
    /**
     * Android 12 and later require a mutability flag on PendingIntents; FLAG_CANCEL_CURRENT
     * replaces any matching PendingIntent from an earlier draw.
     */
    private val pendingFlags = PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
    /**
     * Set in bindDayCells when cells[35], the first cell of row 5, falls in the shown month;
     * bindCalendarGrid reads it afterwards for the sixth week label.
     */
    var hasSixthWeek: Boolean = false
        private set //use for 5 or 6 ui update

    /**
     * allEvents is the list handed to loadMonthEvents; filteredEvents keeps only events whose
     * calendarId is among the widget's chosen account ids, and it is the list markEventDot checks.
     */
    private val allEvents = ArrayList<CalendarEventModel>()
    private val filteredEvents = ArrayList<CalendarEventModel>()

    /**
     * Hides the dot first, then shows it if any filtered event starts on the given day; month is
     * 1-based, matching how bindDayCells passes it.
     */
    private fun markEventDot(month: Int, date: Int, year: Int, eventCalendar: Calendar, remoteViews: RemoteViews) {
        remoteViews.setViewVisibility(R.id.ivEventDot, View.GONE)
        for (event in filteredEvents) {
            // eventCalendar is the caller's cell calendar and is overwritten here, so the caller
            // must read the cell's fields before passing it.
            eventCalendar.timeInMillis =
                DateUtils.julianDayToMillis(event.julianStartDay)
            val eventMonth = eventCalendar.get(Calendar.MONTH) + 1
            val eventDate = eventCalendar.get(Calendar.DATE)
            val eventYear = eventCalendar.get(Calendar.YEAR)

            // Only the start day is compared, so a multi-day event is dotted on its first day
            // alone; once a match shows the dot, later non-matching events never hide it.
            if (month == eventMonth && date == eventDate && year == eventYear) {
                remoteViews.setViewVisibility(R.id.ivEventDot, View.VISIBLE)
            }
        }
    }

    /**
     * Action strings put on the arrow broadcasts in bindClickIntents and matched in onReceive;
     * both sides must use the same values.
     */
    val prevAction = "prev_btn_action"
    val nextAction = "next_btn_action"

    /**
     * Does nothing when no row exists. Otherwise the order matters: the month is set, cells are
     * filled, events are loaded and filtered, and the day cells are bound before the week labels,
     * which depend on values that bindDayCells sets.
     */
    private fun bindCalendarGrid(context: Context, remoteViews: RemoteViews, widgetDetails: WidgetTableModel?){
        widgetDetails?.let {
            val calendarWidgetModel = Gson().fromJson(
                widgetDetails.jsonString,
                CalendarWidgetModel::class.java
            )
            displayCalendar.timeInMillis = calendarWidgetModel.currDateForMonthAndYear
            setMonthTitle(displayCalendar, remoteViews)
            onMonthChanged(displayCalendar.get(Calendar.MONTH))

            // Works on a clone so displayCalendar keeps the stored date while the month's first
            // and last days are found.
            val monthFirstDate = displayCalendar.clone() as Calendar
            monthFirstDate.set(Calendar.DATE, 1)
            val startMonthDay = DateUtils.julianDayNumber(monthFirstDate)

            fillCells(displayCalendar)
            // The same clone is moved to the last day; for February in a leap year
            // getActualMaximum gives 29.
            monthFirstDate.set(
                Calendar.DATE,
                monthFirstDate.getActualMaximum(Calendar.DATE)
            )
            val endMonthDay = DateUtils.julianDayNumber(monthFirstDate)
            // Must run before filterEventsByAccounts, which reads only allEvents; toInt narrows
            // the Long Julian day numbers.
            context.loadMonthEvents(
                startMonthDay.toInt(),
                endMonthDay.toInt(),
                allEvents
            )
            remoteViews.setViewVisibility(R.id.pbDataLoader, View.GONE)
            // Must come after the event load and before bindDayCells, whose markEventDot calls
            // read filteredEvents.
            filterEventsByAccounts(calendarWidgetModel.lstSyncAccId)

            bindDayCells(context, remoteViews, calendarWidgetModel)

            // Follows bindDayCells because firstCellMillis is set there; WEEK_OF_YEAR follows the
            // default locale's week rules.
            val weekNum = weekOfYear(firstCellMillis)

            // Each row's label adds its row index to the first row's week: a first row in week 14
            // gives 14 through 19.
            remoteViews.setTextViewText(R.id.week_num_0, weekNum.toString())
            remoteViews.setTextViewText(R.id.week_num_1, (weekNum + 1).toString())
            remoteViews.setTextViewText(R.id.week_num_2, (weekNum + 2).toString())
            remoteViews.setTextViewText(R.id.week_num_3, (weekNum + 3).toString())
            remoteViews.setTextViewText(R.id.week_num_4, (weekNum + 4).toString())
            remoteViews.setTextViewText(R.id.week_num_5, (weekNum + 5).toString())

            if (calendarWidgetModel.weekNum) {// for show hide week
                remoteViews.setViewVisibility(R.id.tvweekNumHeading, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_0, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_1, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_2, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_3, View.VISIBLE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_4, View.VISIBLE)

                // The row 5 label appears only when the sixth grid row holds days of the shown
                // month.
                if (hasSixthWeek)
                    remoteViews.setViewVisibility(R.id.rlWeek_num_5, View.VISIBLE)
                else
                    remoteViews.setViewVisibility(R.id.rlWeek_num_5, View.GONE)
            } else {

                // Turning week numbers off hides the heading and all six labels whatever
                // hasSixthWeek says.
                remoteViews.setViewVisibility(R.id.rlWeek_num_0, View.GONE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_1, View.GONE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_2, View.GONE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_3, View.GONE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_4, View.GONE)
                remoteViews.setViewVisibility(R.id.rlWeek_num_5, View.GONE)
                remoteViews.setViewVisibility(R.id.tvweekNumHeading, View.GONE)
            }

        }

    }

    /**
     * Rebuilds filteredEvents from scratch, keeping events whose calendarId equals any of the
     * given account ids.
     */
    fun filterEventsByAccounts(lstSyncAccId: ArrayList<Int>) {
        filteredEvents.clear()
        for (event in allEvents) {

            // An event is added once per matching id, so a repeated account id adds it twice; an
            // empty id list leaves no events and so no dots.
            for (id in lstSyncAccId) {
                if (id != null && event.calendarId == id) {
                    filteredEvents.add(event)
                }
            }
        }
    }


    /**
     * Uses a calendar in the default locale, so the same timestamp can give a different week
     * number under another locale's first day of week.
     */
    public fun  weekOfYear( timeInMillis: Long):Int{
        val calendar: Calendar = Calendar.getInstance()
        calendar.timeInMillis = timeInMillis
        return calendar.get(Calendar.WEEK_OF_YEAR)
    }

    fun  setMonthTitle(calendar:Calendar ,remoteViews: RemoteViews){

        // MMM in the default locale gives a short month name such as Mar.
        val month = SimpleDateFormat("MMM").format(calendar.time)
        remoteViews.setTextViewText(R.id.tvCurrentMonth,month)
    }

    /**
     * Expects fillCells to have run. For each of the 42 cells it builds a date view, places it in
     * container day_i, sets its dot, visibility, highlight, color and size, and updates the arrows
     * and hasSixthWeek.
     */
    fun bindDayCells(context: Context, remoteViews: RemoteViews,calendarWidgetModel: CalendarWidgetModel) {

        for (i in cells.indices) {
            val cellDate = cells[i]
            // A fresh child view per cell: per-date settings go on it, while the container's
            // visibility goes on the parent remoteViews.
            val cellRemoteViews = RemoteViews(context.packageName, R.layout.item_date)
            cellRemoteViews.setTextViewText(
                R.id.tvCalenderDate,
                cellDate.date.date.toString()
            )


            // Finds container ids day_0 to day_41 by name; a missing name yields 0.
            val cellViewID = context.resources.getIdentifier(
                "day_$i", "id", context.packageName
            )

            // Clearing first keeps repeated draws from stacking a second date view into the same
            // container.
            remoteViews.removeAllViews(cellViewID)
            remoteViews.addView(cellViewID, cellRemoteViews)


            val dateCalendar = Calendar.getInstance()
            dateCalendar.time = cellDate.date

            val dayOfYear = dateCalendar[Calendar.DAY_OF_YEAR]
            val dayOfMonth = dateCalendar[Calendar.DATE]
            val month = dateCalendar[Calendar.MONTH] + 1
            val year = dateCalendar[Calendar.YEAR]
            // dateCalendar is passed last because markEventDot overwrites it.
            markEventDot(month, dayOfMonth, year, dateCalendar, cellRemoteViews)

            val currCalendar = Calendar.getInstance()
            currCalendar.timeInMillis = calendarWidgetModel.currDateForMonthAndYear
            val displayMonth = currCalendar[Calendar.MONTH] + 1
            // The same cells[0] value is written on every pass.
            firstCellMillis= cells[0].date.time
            if (month == displayMonth) {
                //only the displayed month's dates are shown
                remoteViews.setViewVisibility(cellViewID,View.VISIBLE)

            } else {
              // INVISIBLE rather than GONE keeps the cell's space, so the remaining dates stay in
              // their weekday columns.
              remoteViews.setViewVisibility(cellViewID,View.INVISIBLE)
            }


            //highlighting today's date

            val currDateCal = Calendar.getInstance()
            // Today is matched by day of year plus year, so the cell for today's date is
            // highlighted wherever it sits in the grid.
            currDateCal.timeInMillis = System.currentTimeMillis()

            val currentDayOfYear = currDateCal[Calendar.DAY_OF_YEAR]
            val currYear = currDateCal[Calendar.YEAR]
            if (currentDayOfYear == dayOfYear && year == currYear) cellRemoteViews.setInt(
                R.id.ivCustomCalender,
                "setBackgroundResource",
                R.drawable.drawable_date_rounded_black_bg
            )
            else{
                cellRemoteViews.setInt(
                    R.id.ivCustomCalender,
                    "setBackgroundResource",
                    R.drawable.drawable_date_not_selected
                )
            }

            // getActualMaximum(MONTH) + 1 is 12 in a Gregorian calendar, so December hides next
            // and January hides prev. In December prev is not set here and keeps the fresh
            // layout's state. The check does not depend on i, so every pass repeats it.
            if (displayMonth == currCalendar.getActualMaximum(Calendar.MONTH) + 1){
                remoteViews.setViewVisibility(R.id.ivNextBtn,View.GONE) //hide arrow btn on last month


            }else if(displayMonth == currCalendar.getActualMinimum(Calendar.MONTH) + 1){

                remoteViews.setViewVisibility(R.id.ivPrevBtn,View.GONE) //hide arrow btn on first month

            }else{
                remoteViews.setViewVisibility(R.id.ivNextBtn,View.VISIBLE)

                remoteViews.setViewVisibility(R.id.ivPrevBtn,View.VISIBLE)
            }

            // The listed indices all fall in columns 0 and 6 (i % 7 of 0 or 6); fillCells starts
            // each row on Sunday, so those are Sunday and Saturday. Any index not listed gets the
            // configured text color.
            if(!(i == 0 || i == 6 || i==7 || i==13 || i==14 || i==20 || i==21  || i==27  || i==28  || i==34  || i==35 )){
                cellRemoteViews.setTextColor(R.id.tvCalenderDate,calendarWidgetModel.textColor)
            }else{
                //weekend default color
                cellRemoteViews.setTextColor(R.id.tvCalenderDate,ContextCompat.getColor(context, R.color.color_yellow))
            }

            // Maps the stored size string to sp: "08" and "10" give 10, "12" gives 11, "14" gives
            // 12 and "16" gives 14. Any other value leaves the layout's size.
            when (calendarWidgetModel.textSize) {
                "08" -> cellRemoteViews.setTextViewTextSize(
                    R.id.tvCalenderDate,
                    TypedValue.COMPLEX_UNIT_SP,
                    10f
                )

                "10" -> cellRemoteViews.setTextViewTextSize(
                    R.id.tvCalenderDate,
                    TypedValue.COMPLEX_UNIT_SP,
                    10f
                )

                "12" -> cellRemoteViews.setTextViewTextSize(
                    R.id.tvCalenderDate,
                    TypedValue.COMPLEX_UNIT_SP,
                    11f
                )

                "14" -> cellRemoteViews.setTextViewTextSize(
                    R.id.tvCalenderDate,
                    TypedValue.COMPLEX_UNIT_SP,
                    12f
                )

                "16" -> cellRemoteViews.setTextViewTextSize(
                    R.id.tvCalenderDate,
                    TypedValue.COMPLEX_UNIT_SP,
                    14f
                )
            }

            // Cell 35 opens row 5. A 31-day month starting on Saturday puts its 30th there, so
            // hasSixthWeek is true; a 28-day February starting on Sunday puts March 8th there, so
            // it is false.
            val sixthRowStartCal = Calendar.getInstance()
            sixthRowStartCal.timeInMillis = cells.get(35).date.time
            val sixthRowStartMonth = sixthRowStartCal[Calendar.MONTH] + 1

            hasSixthWeek = displayMonth == sixthRowStartMonth
        }
    }

    /**
     * Starts the grid on the Sunday on or before the 1st and walks forward day by day until
     * cellCount dates are stored.
     */
    fun fillCells(calendarNew: Calendar) {//filling the grid cells for current month
        cells.clear()

        val nCal = calendarNew.clone() as Calendar
        nCal.set(Calendar.DATE, 1)
        // DAY_OF_WEEK counts Sunday as 1, so a 1st falling on Wednesday (4) steps back 3 days to
        // Sunday.
        nCal.add(Calendar.DATE, -(nCal[Calendar.DAY_OF_WEEK] - 1))

        // The walk runs past the month's end into the next month; the clone keeps the stored time
        // of day on every cell.
        while (cells.size < cellCount) {
            val model = CalenderDateModel(nCal.time, false, false)
            cells.add(model)
            nCal.add(Calendar.DATE, 1)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)

        // Removes the stored rows for the deleted widget ids; a null context or id array throws at
        // the !! operator.
        CountDownDatabase.getInstance(context!!)?.countDownDao()?.deleteWidget(appWidgetIds!!)

    }

    fun onMonthChanged(month: Int) {
    }

    /**
     * Handles arrow broadcasts by shifting the stored month one step, then redraws the widget
     * named in the intent.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // super passes the standard widget broadcasts on to onUpdate and onDeleted before the
        // arrow handling below.
        super.onReceive(context, intent)

        val appWidgetManager = AppWidgetManager.getInstance(context)
        // Arrow broadcasts carry one widget id; a broadcast without it yields
        // INVALID_APPWIDGET_ID.
        val widgetId = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)

        val db = context?.let { CountDownDatabase.getInstance(it) }

        // With no stored row, navigation is skipped, but the final updateWidget still runs.
        val widgetDetailFromId = db?.countDownDao()?.getWidgetDetailFromId(widgetId!!)

        widgetDetailFromId?.let {
            val gson = Gson()
            val modelFromJson: CalendarWidgetModel = gson.fromJson(it.jsonString, CalendarWidgetModel::class.java)

          if (intent?.action == prevAction) {
                // A tap less than 800 ms after the last accepted one is dropped; because let is
                // inline, this return leaves onReceive and also skips the final updateWidget.
                val waitDuration = System.currentTimeMillis() - ClickThrottle.getStartTime()
                if (waitDuration < 800) {
                    // can not update the widget
                    return
                } else {
                    // can update the widget
                    ClickThrottle.setStartTime(System.currentTimeMillis())
                }

                // Handle previous button click logic
                if (!ClickThrottle.getEnabled()) {
                    // Navigation starts only while the flag is clear; updateWidget clears it after
                    // pushing the views.
                    ClickThrottle.setEnabled(true)
                    navCalendar.timeInMillis = modelFromJson.currDateForMonthAndYear
                    // Calendar.add clamps the day: a stored March 31 becomes February 28, or 29 in
                    // a leap year.
                    navCalendar.add(Calendar.MONTH,-1)
                    val currentMonthTime = navCalendar.timeInMillis

                    // Only the listed fields are carried into the rewritten JSON, with the shifted
                    // month replacing currDateForMonthAndYear.
                    val prevModel = CalendarWidgetModel(
                        backgroundColor = modelFromJson.backgroundColor,
                        textColor = modelFromJson.textColor,
                        opacityOfBackgroundColor = modelFromJson.opacityOfBackgroundColor,
                        opacityOfTextColor = modelFromJson.opacityOfTextColor,
                        currDateForMonthAndYear = currentMonthTime,
                        lstSyncAccId = modelFromJson.lstSyncAccId,
                        textSize = modelFromJson.textSize,
                        weekNum = modelFromJson.weekNum
                    )

                    val newJson = gson.toJson(prevModel)
                    db?.countDownDao()?.updateMonth(newJson, widgetId!!)
                    // Prev redraws here and again at the end of onReceive; next relies on the
                    // final call alone.
                    updateWidget(context!!, appWidgetManager, widgetId!!)
                }
            } else if (intent?.action == nextAction) {
              val waitDuration = System.currentTimeMillis() - ClickThrottle.getStartTime()
              if (waitDuration < 800) {
                  // can not update the widget
                  return
              } else {
                  // can update the widget
                  ClickThrottle.setStartTime(System.currentTimeMillis())
              }

                if (!ClickThrottle.getEnabled()) {
                    ClickThrottle.setEnabled(true)
                    navCalendar.timeInMillis = modelFromJson.currDateForMonthAndYear
                    // Clamps the same way: January 31 becomes February 28 or 29.
                    navCalendar.add(Calendar.MONTH, 1)
                    val currentMonthTime = navCalendar.timeInMillis

                    val nextModel = CalendarWidgetModel(
                        backgroundColor = modelFromJson.backgroundColor,
                        textColor = modelFromJson.textColor,
                        opacityOfBackgroundColor = modelFromJson.opacityOfBackgroundColor,
                        opacityOfTextColor = modelFromJson.opacityOfTextColor,
                        currDateForMonthAndYear = currentMonthTime,
                        lstSyncAccId = modelFromJson.lstSyncAccId,
                        textSize = modelFromJson.textSize,
                        weekNum = modelFromJson.weekNum
                    )

                    val newNextJson = gson.toJson(nextModel)
                    db?.countDownDao()?.updateMonth(newNextJson, widgetId!!)
                }
            }
        }

            // Runs for every broadcast that gets this far, standard ones included, and throws if
            // the context or intent is null.
            updateWidget(context!!, appWidgetManager, widgetId!!)
        }



    /**
     * Redraws each listed widget separately from its own stored row.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {

        appWidgetIds.forEach { appWidgetId ->
            updateWidget(context,appWidgetManager,appWidgetId)
        }
    }

    /**
     * Builds the whole widget from the stored row for appWidgetId, or a no-data view when there is
     * none, then pushes it in one updateAppWidget call.
     */
    fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {

        // A new RemoteViews for each draw, so any view this draw leaves alone shows its layout
        // default.
        val remoteViews: RemoteViews = RemoteViews(context.packageName, R.layout.custom_calendar_widget)

        val dbInstance: CountDownDatabase? = CountDownDatabase.getInstance(context)

        val widgetDetails =  dbInstance?.countDownDao()?.getWidgetDetailFromId(appWidgetId)


        if(widgetDetails == null){
            // show when no widget data is stored
            remoteViews.setViewVisibility(R.id.tvNoDataFound,View.VISIBLE)

            // Header, grid and loader are made INVISIBLE so only the no-data message shows.
            remoteViews.setViewVisibility(R.id.llCalHeader,View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.table_holder,View.INVISIBLE)
            remoteViews.setViewVisibility(R.id.pbDataLoader,View.INVISIBLE)

        }else{
            remoteViews.setViewVisibility(R.id.tvNoDataFound,View.GONE)

            remoteViews.setViewVisibility(R.id.llCalHeader,View.VISIBLE)
            remoteViews.setViewVisibility(R.id.table_holder,View.VISIBLE)
            // The loader is turned on here and off in bindCalendarGrid on this same RemoteViews
            // before it is pushed, so the pushed state leaves it hidden.
            remoteViews.setViewVisibility(R.id.pbDataLoader,View.VISIBLE)

            val gson = Gson()
            var modelFromJson = gson.fromJson(widgetDetails.jsonString, CalendarWidgetModel::class.java)
            remoteViews.setInt(R.id.ivBgColor, "setColorFilter", modelFromJson.backgroundColor)
            // Opacity is stored as a percentage: 50 gives 50 * 255 / 100 = 127 in integer math.
            remoteViews.setInt(
                R.id.ivBgColor,
                "setImageAlpha", modelFromJson.opacityOfBackgroundColor * 255 / 100
            )
            remoteViews.setInt(R.id.ivSettingBtn, "setColorFilter", modelFromJson.textColor)
            remoteViews.setTextColor(R.id.tvCurrentMonth, modelFromJson.textColor)

            remoteViews.setTextColor(R.id.tvweekNumHeading, modelFromJson.textColor)
            // Only the Monday to Friday headings are recolored here.
            remoteViews.setTextColor(R.id.tvMon, modelFromJson.textColor) //week name
            remoteViews.setTextColor(R.id.tvTue, modelFromJson.textColor)
            remoteViews.setTextColor(R.id.tvWed, modelFromJson.textColor)
            remoteViews.setTextColor(R.id.tvThu, modelFromJson.textColor)
            remoteViews.setTextColor(R.id.tvFri, modelFromJson.textColor)

            // The grid is bound before the click wiring; each step parses the stored JSON again.
            bindCalendarGrid(context, remoteViews, widgetDetails)
            bindClickIntents(context,remoteViews,appWidgetId,widgetDetails)
        }
        appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        // Clears the flag that onReceive sets, even when no row was found, so the next accepted
        // tap can navigate.
        ClickThrottle.setEnabled(false)
    }



    /**
     * Parses the stored month again and chooses, by its 1-based number, which arrows carry real
     * navigation broadcasts; the settings button is wired the same way in every case.
     */
    fun bindClickIntents(context: Context,remoteViews: RemoteViews,widgetID:Int,widgetDetails: WidgetTableModel) {

        val gson = Gson()
        val modelFromJson = gson.fromJson(widgetDetails.jsonString, CalendarWidgetModel::class.java)
        val displayMinAndMaxMonth = Calendar.getInstance().apply {
            timeInMillis = modelFromJson.currDateForMonthAndYear
        }
        val displayMonth =  displayMinAndMaxMonth[Calendar.MONTH] + 1

        // On the year's last month the next button gets an empty intent, and on its first month
        // the prev button does. Clicks there never reach onReceive's navigation actions. The
        // widget id is each arrow's request code, so one widget's update keeps another's arrows.
        when(displayMonth){
            // These branch values are 12 and 1 in a Gregorian calendar; when tests them in order.
            displayMinAndMaxMonth.getActualMaximum(Calendar.MONTH)+1 -> {
                val prevIntent = Intent(context,CustomCalendarWidget::class.java)
                prevIntent.action = prevAction
                prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
                // Prev and next share request code widgetID but differ in action, so they remain
                // separate PendingIntents.
                val prevPendingIntent =
                    PendingIntent.getBroadcast(context, widgetID, prevIntent, pendingFlags)
                remoteViews.setOnClickPendingIntent(R.id.ivPrevBtn, prevPendingIntent)
                val nextIntent = Intent()
                val nextPendingIntent =
                    PendingIntent.getBroadcast(context, widgetID, nextIntent, pendingFlags)
                remoteViews.setOnClickPendingIntent(R.id.ivNextBtn, nextPendingIntent)
            }
            displayMinAndMaxMonth.getActualMinimum(Calendar.MONTH)+1 ->{
                val prevIntent = Intent()
                val prevPendingIntent =
                    PendingIntent.getBroadcast(context, widgetID, prevIntent, pendingFlags)
                remoteViews.setOnClickPendingIntent(R.id.ivPrevBtn, prevPendingIntent)

                val nextIntent = Intent(context,CustomCalendarWidget::class.java)
                nextIntent.action = nextAction
                nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
                val nextPendingIntent =
                    PendingIntent.getBroadcast(context, widgetID, nextIntent, pendingFlags)
                remoteViews.setOnClickPendingIntent(R.id.ivNextBtn, nextPendingIntent)
            }
            else ->{
                val prevIntent = Intent(context,CustomCalendarWidget::class.java)
                prevIntent.action = prevAction
                prevIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
                val prevPendingIntent =
                    PendingIntent.getBroadcast(context, widgetID, prevIntent, pendingFlags)
                remoteViews.setOnClickPendingIntent(R.id.ivPrevBtn, prevPendingIntent)

                val nextIntent = Intent(context,CustomCalendarWidget::class.java)
                nextIntent.action = nextAction
                nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID)
                val nextPendingIntent =
                    PendingIntent.getBroadcast(context, widgetID, nextIntent, pendingFlags)
                remoteViews.setOnClickPendingIntent(R.id.ivNextBtn, nextPendingIntent)
            }
        }



        val openSettingsIntent = Intent(context, CalenderWidgetSettingActivity::class.java)
        openSettingsIntent.putExtra(IntentKeys.isUpdateWidgetKey(), true)
        openSettingsIntent.putExtra(IntentKeys.widgetIdKey(), widgetID)


         // This is an activity PendingIntent, so sharing request code widgetID with the arrow
         // broadcasts does not make them clash.
         val launchSettingsIntent = PendingIntent.getActivity(
            context,
            widgetID,
            openSettingsIntent,
            pendingFlags)

        remoteViews.setOnClickPendingIntent(R.id.ivSettingBtn, launchSettingsIntent)

    }



    override fun onValueChanged(date: String, value: Boolean) {
    }
}
