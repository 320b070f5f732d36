/*
 * Shows a list of calendar events for a home-screen widget: it reads that widget's saved settings,
 * loads events for today or for today and tomorrow, and displays only events whose calendarId is
 * in the widget's account list. On create, init reads the widget row from the database and parses
 * its JSON into selectedDays and syncAccountIds. It then builds the adapter over eventList, loads
 * events and filters them into filteredEventList, which the adapter finally shows. The refresh
 * icon repeats the load and asks AppWidgetManager to redraw the widget's list; tapping a row opens
 * a detail screen with the event's fields as extras.
 */
package com.lorronia.calendarwidget.activities

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.common.module.view.CustomRecyclerView
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.EventWidgetModel
import com.lorronia.calendarwidget.datalayers.database.WidgetTableModel
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel

import adapters.EventPreviewAdapter
import app.calendar.callbacks.CalendarEventListener
import app.calendar.callbacks.CompletionListener
import app.ads.banner.*
import app.ads.banner.IntentKeys.eventIdKey
import app.ads.banner.IntentKeys.calendarIdKey
import app.ads.banner.IntentKeys.dateKey
import app.ads.banner.IntentKeys.descriptionKey
import app.ads.banner.IntentKeys.reminderMinutesKey
import app.ads.banner.IntentKeys.syncAccountNameKey
import app.ads.banner.IntentKeys.timeKey
import app.ads.banner.IntentKeys.titleKey
import app.ads.banner.IntentKeys.widgetIdKey
import app.ads.banner.DateUtils.formatTwelveHour
import app.ads.banner.DateUtils.formatWithPattern
import app.ads.banner.DateUtils.julianDayNumber
import app.ads.banner.DateUtils.julianDayToMillis

import java.util.ArrayList
import java.util.Calendar

class PreviewEventOfEventWidgetActivity : BaseActivity(), CompletionListener, View.OnClickListener,
    CalendarEventListener {

    private var eventAdapter: EventPreviewAdapter? = null
    /**
     * Raw events for the chosen day range; filteredEventList holds the subset that the adapter
     * ends up showing.
     */
    private var eventList: ArrayList<CalendarEventModel> = arrayListOf()
    /**
     * Compared with each event's calendarId during filtering, so an empty list leaves the screen
     * showing no events.
     */
    private var syncAccountIds: ArrayList<Int> = arrayListOf()
    /**
     * Matched against two string resources. Any other value, including this empty default when no
     * widget row is found, loads no events.
     */
    private var selectedDays = ""
    private var filteredEventList: ArrayList<CalendarEventModel> = arrayListOf()


    override fun getLayoutId(): Int? {
        return R.layout.activity_preview_event_of_event_widget
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * The order is required: loadWidgetConfig must set selectedDays and syncAccountIds before the
     * load reads them, and setupRecyclerView must create eventAdapter first, or the null-safe
     * setEvents calls do nothing.
     */
    fun init() {
        BaseActivity.setAppStopped(false)
        setUpToolbar()
        setClickListeners()
        loadWidgetConfig()
        setupRecyclerView()
        loadEventsForSelectedDays()
        showBanner(findViewById<RelativeLayout>(R.id.rlAds))
    }


    /**
     * Turns the selected range into start and end Julian day numbers, hands them to
     * loadMonthEvents with eventList, and then filters by account.
     */
    fun loadEventsForSelectedDays() {
        if (selectedDays == getString(R.string.todays_event)) {
            val calendar = Calendar.getInstance()
            // Both bounds come from the same unchanged calendar, so the range covers today only.
            val startJulianDay = julianDayNumber(calendar)
            val endJulianDay = julianDayNumber(calendar)
            loadMonthEvents(
                startJulianDay.toInt(),
                endJulianDay.toInt(),
                eventList
            )
            eventAdapter?.setEvents(eventList)
        } else if (selectedDays == getString(R.string.today_and_tomorrow_event)) {
            val calendar = Calendar.getInstance()
            val startJulianDay = julianDayNumber(calendar)
            // Calendar is lenient by default, so adding one to the last day of a month rolls it
            // into the first day of the next month rather than failing.
            calendar[Calendar.DAY_OF_MONTH] = calendar[Calendar.DAY_OF_MONTH] + 1
            val endJulianDay = julianDayNumber(calendar)
            loadMonthEvents(
                startJulianDay.toInt(),
                endJulianDay.toInt(),
                eventList
            )
            eventAdapter?.setEvents(eventList)
        }
        // This runs after either branch and also when neither matches. Its setEvents call replaces
        // the unfiltered list passed to the adapter just above.
        filterEventsBySyncAccount()

    }

    private fun setUpToolbar() {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.tbCustomMain)
        applyEdgeToEdge(this, toolbar)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility =
            View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
            getString(R.string.event_list)
        findViewById<AppCompatImageView>(R.id.ivWidgetInfo).visibility =
            View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivWidgetInfo).setImageDrawable(
            ContextCompat.getDrawable(this, R.drawable.ic_refresh_icon)
        )
    }

    private fun refreshWidget() {
        // If the launching intent lacks the extra, this is INVALID_APPWIDGET_ID and the widget
        // notification below targets no real widget.
        val widgetId = intent.getIntExtra(widgetIdKey(), AppWidgetManager.INVALID_APPWIDGET_ID)

        loadEventsForSelectedDays()

        eventAdapter?.notifyDataSetChanged()
        val appWidgetManager = AppWidgetManager.getInstance(this)
        // Marks the collection view lvWidget_list inside that widget as stale, so its remote list
        // reloads its data.
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetId, R.id.lvWidget_list)
    }
    private fun setupRecyclerView() {
        // Set empty view for RecyclerView
        findViewById<CustomRecyclerView>(R.id.rvShowPreviewEvent)?.setEmptyView(
            findViewById<LinearLayout>(
                R.id.llEmptyViewMain
            )
        )
        findViewById<CustomRecyclerView>(R.id.rvShowPreviewEvent)?.setEmptyData(
            getString(R.string.no_data_found_),
            R.drawable.img_empty_countdown, false
        )
        // The adapter receives this activity both as its context and as the CalendarEventListener
        // whose onEventSelected handles row taps.
        eventAdapter = EventPreviewAdapter(this, eventList, this)
        findViewById<CustomRecyclerView>(R.id.rvShowPreviewEvent).adapter = eventAdapter
    }

    fun loadWidgetConfig() {
        // Each null-safe step yields null if the database, DAO or row is missing. In that case the
        // settings keep their empty defaults.
        val widgetTableModel: WidgetTableModel? =
            CountDownDatabase.getInstance(this)?.countDownDao()
                ?.getWidgetDetailFromId(
                    intent.getIntExtra(
                        widgetIdKey(), AppWidgetManager.INVALID_APPWIDGET_ID
                    )
                )
        widgetTableModel?.let {
            // The stored JSON string is parsed into EventWidgetModel, and only its day choice and
            // sync-account id list are used.
            val eventWidgetModel =
                Gson().fromJson(it.jsonString, EventWidgetModel::class.java)
            setSelectedDays(eventWidgetModel.selectDaysForEvent)
            setSyncAccountIds(eventWidgetModel.lstSyncAccId)
        }
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBackArrow).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivWidgetInfo).setOnClickListener(this)
    }

    /**
     * The list is cleared first, so repeated refreshes do not stack results. An event is added
     * once for each matching id, so a repeated id in syncAccountIds adds that event twice.
     */
    fun filterEventsBySyncAccount() {
        filteredEventList.clear()
        for (event in eventList) {
            for (syncAccountId in syncAccountIds) {
                if (event.calendarId == syncAccountId) {
                    filteredEventList.add(event)
                }
            }
        }
        eventAdapter?.setEvents(filteredEventList)
    }


    fun setSyncAccountIds(syncAccountIds: ArrayList<Int>) {
        this.syncAccountIds = syncAccountIds
    }

    fun setSelectedDays(selectDaysForEvent: String) {
        this.selectedDays = selectDaysForEvent
    }

    override fun onComplete() {

    }

    override fun getCallback(): CompletionListener = this

    /**
     * MainActivity is started before the superclass call closes this screen, so leaving always
     * lands on the main screen.
     */
    override fun onBackPressed() {
        startScreen(Intent(this, MainActivity::class.java))
        super.onBackPressed()
    }

    override fun onEventSelected(calenderEvent: CalendarEventModel) {
        val intent = Intent(this, DetailScreenOfPreviewActivityOfWidget::class.java)
        intent.putExtra(titleKey(), calenderEvent.title)
        intent.putExtra(
            dateKey(),
            formatWithPattern(julianDayToMillis(calenderEvent.julianStartDay), "dd, MMMM yyyy")
        )
        intent.putExtra(eventIdKey(), calenderEvent.calendarEventId)
        intent.putExtra(
            timeKey(),
            formatTwelveHour(calenderEvent.startDate, calenderEvent.timeZone)
        )
        intent.putExtra(syncAccountNameKey(), calenderEvent.syncAccountName)
        intent.putExtra(reminderMinutesKey(), calenderEvent.reminderTime)
        intent.putExtra(descriptionKey(), calenderEvent.description)
        intent.putExtra(calendarIdKey(), calenderEvent.calendarId)
        startScreen(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBackArrow -> onBackPressed()
            // The info icon is re-imaged as a refresh icon in setUpToolbar, so a tap here reloads
            // the list and the widget.
            R.id.ivWidgetInfo -> refreshWidget()
        }
    }
}
