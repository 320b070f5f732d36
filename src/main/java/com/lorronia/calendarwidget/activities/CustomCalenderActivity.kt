/*
 * Shows one month as a 42-cell date grid, with that month's device-calendar events listed below
 * it, filtered by which sync accounts and event kinds are selected. init wires the views, reads
 * the visible calendars from CalendarContract and merges them per account name, then
 * setCurrentMonth builds the grid and starts a load. Each navigation (previous, next, year popup,
 * today, or an OK result from the add and preview screens) changes displayedMonth, rebuilds
 * dateList, computes a Julian-day range and calls loadMonthEvents on an IO coroutine. On Main the
 * result replaces eventsOfMonth, filterEvents narrows it into filteredEvents and updateDateMarkers
 * redraws the dots; tapping a day narrows filteredEvents again to that day.
 */
package com.lorronia.calendarwidget.activities

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.common.module.view.CustomRecyclerView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel
import com.lorronia.calendarwidget.datalayers.model.CalenderDateModel
import com.lorronia.calendarwidget.datalayers.model.SyncAccountsModel
import adapters.CalendarDateAdapter
import adapters.MonthlyEventsAdapter
import adapters.SyncAccountsAdapter
import adapters.YearListAdapter
import app.calendar.callbacks.CalendarDateListener
import app.calendar.callbacks.CalendarEventListener
import app.calendar.callbacks.CompletionListener
import app.calendar.callbacks.SettingChangeListener
import app.calendar.callbacks.SyncAccountsListener
import app.ads.banner.*
import app.ads.banner.DateUtils
import app.ads.banner.IntentKeys
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * Acts as its own listener for the grid adapter, the event list, the account dialog and every
 * clickable toolbar and grid control, so all callbacks land in the methods below and share the
 * fields declared here.
 */
class CustomCalenderActivity : BaseActivity(), CompletionListener,
    CalendarDateListener, View.OnClickListener, SettingChangeListener, SyncAccountsListener,
    CalendarEventListener {
    private var monthlyEventsAdapter: MonthlyEventsAdapter? = null
    private var syncAccountsAdapter: SyncAccountsAdapter? = null
    /**
     * Seeds every SyncAccountsModel built in loadCalendarAccounts and is forwarded to the add and
     * preview screens; readIntentFlags always makes this and openedForEvents opposites.
     */
    private var openedForBirthdays = false
    private var openedForEvents = false
    private var isLoading = false
    /**
     * Full grid height saved by expandGrid before it shrinks the grid. collapseGrid restores it,
     * so it holds a real height only after expandGrid has run once.
     */
    private var gridHeight = 0
    private var initialSelectedPosition = 0
    /**
     * Year and month of maxCalendar. The next arrow is hidden while displayedMonth is in that
     * month.
     */
    private var maxYear = 0
    private var maxMonth = 0
    /**
     * Written only by handleYearSelected.
     */
    private var year = 0
    /**
     * These hold Julian day numbers, not milliseconds. They are exposed through
     * getStartJulianDay and getEndJulianDay.
     */
    private var startJulianDay = 0L
    private var endJulianDay = 0L
    /**
     * Month of currentMonth as set by setCurrentMonth. It is still 0 when setupGridAdapter builds
     * the adapter, and later reaches the adapter through updateDates.
     */
    private var monthIndex = 0
    /**
     * Told about displayedMonth after navigation loads; while it is null, those null-safe calls do
     * nothing.
     */
    private var dateListener: CalendarDateListener? = null
    private var calendarAdapter: CalendarDateAdapter? = null
    /**
     * Six rows of seven days, enough for any month once the grid starts on the Sunday on or before
     * the 1st.
     */
    private val dayCount = 42
    /**
     * Captured once when the activity is created, so setCurrentMonth returns to that month, not to
     * the month current at the time of the tap.
     */
    private var currentMonth: Calendar = Calendar.getInstance()
    /**
     * The same list object is handed to CalendarDateAdapter and later to updateDates.
     * updateCalendarRange clears and refills it in place, and updateDateMarkers sets its dot
     * flags.
     */
    private var dateList: ArrayList<CalenderDateModel> = ArrayList()
    private var today: Calendar = Calendar.getInstance()
    /**
     * Each finished load replaces this reference rather than filling the list in place, so the
     * list MonthlyEventsAdapter got at construction stays empty and new data reaches the adapter
     * only through setEvents.
     */
    private var eventsOfMonth: ArrayList<CalendarEventModel> = ArrayList()
    /**
     * One entry per visible calendar, each with a single calendar ID; groupAccounts merges these
     * into syncAccountList.
     */
    private var calendarAccounts: ArrayList<SyncAccountsModel> = ArrayList()
    /**
     * Filled by filterEventsForDate and cleared on navigation. getSelectedDayEvents hands out this
     * same instance.
     */
    private var selectedDayEvents: ArrayList<CalendarEventModel> = ArrayList()
    /**
     * Fifteen year strings starting at the current year, shown by the year popup.
     */
    private var yearList: ArrayList<String> = ArrayList()
    /**
     * Changed in place by navigation. After handleYearSelected, setDataForResultLauncher or either
     * arrow it is left on the last day of the shown month, which is why each arrow step moves the
     * day back to the 1st after adding a month.
     */
    private var displayedMonth: Calendar = Calendar.getInstance()
    /**
     * One entry per account name, holding the IDs of all its calendars. The account adapter and
     * the dialog get this instance, and filterEvents matches events against it.
     */
    private val syncAccountList = ArrayList<SyncAccountsModel>()
    /**
     * Output of filterEvents or onAccountsLoaded, and the only input of filterEventsForDate.
     */
    private var filteredEvents: ArrayList<CalendarEventModel> = ArrayList()
    /**
     * IO scope from which every load path in this class launches; onDestroy cancels it.
     */
    private var scope = CoroutineScope(Dispatchers.IO)
    /**
     * Each load fills its own list and hands it to eventsOfMonth on Main. The navigation and
     * reload loads take this lock in turn, so a month requested during a load is loaded after it.
     */
    private val loadMutex = Mutex()
    /**
     * Text of the last tapped day, passed to AddEventsActivity. setCurrentMonth and the arrows
     * reset it to empty, so after navigation no day is passed until one is tapped.
     */
    private var selectedDateString = ""

    /**
     * Moved by computeMaxDate to December, fourteen years ahead.
     */
    private val maxCalendar = Calendar.getInstance()

    override fun getLayoutId() = R.layout.activity_custom_calender


    /**
     * Reached through the listener returned by getCallback; it reloads the banner and the
     * interstitial.
     */
    override fun onComplete() {
        setupAds()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * Order matters. The flags must be read before loadCalendarAccounts seeds the accounts, and
     * both adapters must exist before setCurrentMonth's load updates them. setCurrentMonth's Main
     * block cannot run until onCreate returns, so loadCalendarAccounts has already filled
     * syncAccountList when that block calls filterEvents. The filterEvents call here runs on
     * whatever eventsOfMonth holds at that moment.
     */
    private fun init() {
        computeMaxDate()
        readIntentFlags()
        setClickListeners()
        setupGridAdapter()
        setUpToolbar()
        setupSyncAccountAdapter()
        setupEventList()
        setCurrentMonth()
        populateYears()
        loadCalendarAccounts()
        filterEvents()
        setupAds()
    }

    /**
     * Stays true unless the add or preview screen returns RESULT_OK; onBackPressed shows the
     * interstitial only while it is true.
     */
    private var shouldRefresh = true

    /**
     * Registered in a property initializer, so during construction and before the activity is
     * started, as the Activity Result API requires. An OK result reloads the shown month.
     */
    private val addEventLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            shouldRefresh = false
            setDataForResultLauncher()
        }
    }

    /**
     * Called from init and again from onComplete.
     */
    private fun setupAds() {
        showBanner(findViewById<RelativeLayout>(R.id.rlAds))
        loadInterstitial()
    }

    /**
     * selectedDateString is empty unless a day was tapped since the last navigation or today tap.
     */
    private fun openAddEvent() {
        val intent = Intent(this, AddEventsActivity::class.java)
        if (openedForBirthdays) {
            intent.putExtra(IntentKeys.birthdayKey(), true)
        }
        intent.putExtra(IntentKeys.createModeKey(), true)
        intent.putExtra("selectedDateInString", selectedDateString)

        addEventLauncher.launch(intent)
    }


    override fun onDestroy() {
        // Cancelling the scope first stops loads that have not yet reached their Main block from
        // updating views while the activity is torn down.
        scope.cancel()
        super.onDestroy()
    }


    /**
     * The popup is anchored under the toolbar year text; its width and height are in pixels.
     * Picking a row goes to handleYearSelected, which dismisses the popup.
     */
    private fun showYearPopup() {
        val popUpWindow = PopupWindow(this@CustomCalenderActivity)
        val adapter = YearListAdapter(this@CustomCalenderActivity, yearList)
        val drawable = ContextCompat.getDrawable(
            this@CustomCalenderActivity,
            R.drawable.drawable_calendar_year_background
        )
        popUpWindow.setBackgroundDrawable(drawable)

        val listview = ListView(this@CustomCalenderActivity)
        listview.dividerHeight = 3
        listview.adapter = adapter
        listview.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                handleYearSelected(this, popUpWindow, parent, view, position, id)
            }
        popUpWindow.isFocusable = true
        popUpWindow.setOnDismissListener {
        }
        popUpWindow.width = 230
        popUpWindow.height = 500
        popUpWindow.contentView = listview
        popUpWindow.showAsDropDown(
            findViewById<AppCompatTextView>(R.id.tvToolbarText),
            0,
            0
        )

    }

    /**
     * Keeps the shown month, switches to the picked year, rebuilds the grid and reloads the
     * events. Only position is used from the click arguments. Unlike the arrow paths, this load
     * does not take loadMutex.
     */
    private fun handleYearSelected(
        activity: CustomCalenderActivity,
        popUpWindow: PopupWindow,
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long

    ) {

        // This Calendar only serves to read the picked year back into year.
        val calendar: Calendar = Calendar.getInstance()
        calendar.set(Calendar.YEAR, yearList[position].toInt())
        year = calendar.get(Calendar.YEAR)
        selectedDayEvents.clear()
        // Moves to the 1st of the same month in the chosen year.
        displayedMonth.set(Calendar.YEAR, yearList[position].toInt())
        // Both sets happen before any field is read, so the day is the 1st when the fields are
        // next recomputed.
        displayedMonth.set(Calendar.DATE, 1)
        activity.findViewById<AppCompatTextView>(R.id.tvToolbarText).text = yearList[position]
        updateCalendarRange(displayedMonth)
        showMonthName(displayedMonth)

        // startJulianDay and endJulianDay hold Julian day numbers, not milliseconds. The range runs
        // from the 1st to the last day of the month.
        startJulianDay = DateUtils.julianDayNumber(displayedMonth).toLong()
        // Moves to the last day so its Julian number closes the range; displayedMonth stays on
        // that day afterwards.
        displayedMonth.set(Calendar.DAY_OF_MONTH, displayedMonth.getActualMaximum(Calendar.DATE))
        endJulianDay = DateUtils.julianDayNumber(displayedMonth).toLong()

        // launch returns at once, so this catch only sees failures in starting the coroutine; an
        // exception thrown inside loadMonthEvents is not caught here.
        try {
            activity.scope.launch {
                val loaded = ArrayList<CalendarEventModel>()
                this@CustomCalenderActivity.loadMonthEvents(
                    startJulianDay.toInt(),
                    endJulianDay.toInt(),
                    loaded
                )
                // Views are touched only on the main thread. updateEventList first shows the whole
                // month, then filterEvents replaces it with the filtered list and calls
                // updateDateMarkers again, so the dots end up matching the filtered events.
                withContext(Dispatchers.Main) {
                    eventsOfMonth = loaded
                    findViewById<LottieAnimationView>(R.id.lavGetEvents).visibility =
                        View.GONE
                    updateEventList(eventsOfMonth)
                    activity.dateListener?.onDateSelected(displayedMonth)
                    updateDateMarkers()
                    filterEvents()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            activity.showMessage(getString(R.string.something_went_wrong), true)
        }

        // displayedMonth now sits on its last day, which leaves its month and year unchanged. The
        // year list ends in maxCalendar's year and maxMonth is December, so the arrow hides only
        // for December of the last listed year.
        if (maxMonth == displayedMonth.get(Calendar.MONTH) && maxYear == displayedMonth.get(
                Calendar.YEAR
            )
        ) {
            findViewById<AppCompatImageView>(R.id.ivNextButtonn).visibility = View.INVISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivNextButtonn).visibility = View.VISIBLE
        }
        popUpWindow.dismiss()
    }


    /**
     * Keeps the first model seen for each account name and appends the single ID of each later
     * calendar with the same name to it. accountNames and syncAccountList grow together, so an
     * index into one is an index into the other. Example: calendars 3 and 7 under account A and 5
     * under B give A with [3, 7] and B with [5]. The kept model is the same object as in
     * calendarAccounts, so its ID list grows there too.
     */
    private fun groupAccounts() {
        syncAccountList.clear()
        val accountNames = ArrayList<String>()
        for (i in calendarAccounts.indices) {
            if (!accountNames.contains(calendarAccounts[i].accountName)) {
                accountNames.add(calendarAccounts[i].accountName)
                syncAccountList.add(calendarAccounts[i])

            } else {
                syncAccountList[accountNames.indexOf(calendarAccounts[i].accountName)].lstCalenderId.add(
                    calendarAccounts[i].lstCalenderId.first()
                )
            }
        }
    }


    /**
     * Built before setCurrentMonth, so it starts with an empty dateList and month index 0; the
     * real cells reach it through updateDates.
     */
    private fun setupGridAdapter() {
        calendarAdapter = CalendarDateAdapter(
            this,
            dateList,
            monthIndex,
            0,
            0,
            0,
            initialSelectedPosition,
            this
        )
        findViewById<CustomRecyclerView>(R.id.rvGridCustomCalender)?.let { grid ->
            grid.adapter = calendarAdapter
        }
    }


    /**
     * Unlike the arrow paths, displayedMonth keeps the creation day of the month here and
     * selectedDayEvents is not cleared. tempCalendar supplies the 1st and the last day for the
     * Julian range.
     */
    private fun setCurrentMonth() {
        selectedDateString = ""
        monthIndex = currentMonth.get(Calendar.MONTH)
        val tempCalendar = currentMonth.clone() as Calendar
        displayedMonth = currentMonth.clone() as Calendar

        tempCalendar.set(Calendar.DATE, 1)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
            tempCalendar.get(Calendar.YEAR).toString()
        showMonthName(currentMonth)
        updateCalendarRange(currentMonth)
        // The current month is before the last allowed one, so the next arrow shows again.
        findViewById<AppCompatImageView>(R.id.ivNextButtonn).visibility = View.VISIBLE
        startJulianDay = DateUtils.julianDayNumber(tempCalendar).toLong()
        tempCalendar.set(
            Calendar.DAY_OF_MONTH, tempCalendar.getActualMaximum(
                Calendar.DATE
            )
        )
        endJulianDay = DateUtils.julianDayNumber(tempCalendar).toLong()
        try {
            scope.launch {
                // Disabling the today button stops repeated taps from starting more loads. It is
                // disabled and re-enabled on Main, around the load.
                withContext(Dispatchers.Main) {
                    findViewById<AppCompatImageView>(R.id.ivCurrentDate).isEnabled = false
                }
                // Set from the IO thread before the load and cleared on Main after it.
                isLoading = true

                val loaded = ArrayList<CalendarEventModel>()
                this@CustomCalenderActivity.loadMonthEvents(
                    startJulianDay.toInt(),
                    endJulianDay.toInt(),
                    loaded
                )
                withContext(Dispatchers.Main) {
                    eventsOfMonth = loaded
                    findViewById<LottieAnimationView>(R.id.lavGetEvents).visibility =
                        View.GONE
                    updateEventList(eventsOfMonth)
                    updateDateMarkers()
                    filterEvents()
                    // Cleared only after the UI update.
                    isLoading = false
                    findViewById<AppCompatImageView>(R.id.ivCurrentDate).isEnabled = true
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
            showMessage(getString(R.string.something_went_wrong), true)
        }
    }

    /**
     * Reloads the shown month after the add or preview screen reports a change. temp is cloned
     * before the day moves to the 1st, but updateCalendarRange moves to the 1st itself, so the
     * grid comes out the same either way.
     */
    private fun setDataForResultLauncher() {
        selectedDayEvents.clear()
        val temp = displayedMonth.clone() as Calendar
        displayedMonth.set(Calendar.DAY_OF_MONTH, 1)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
            displayedMonth.get(Calendar.YEAR).toString()
        showMonthName(displayedMonth)
        updateCalendarRange(temp)
        startJulianDay = DateUtils.julianDayNumber(displayedMonth).toLong()
        displayedMonth.set(
            Calendar.DAY_OF_MONTH, displayedMonth.getActualMaximum(
                Calendar.DATE
            )
        )
        endJulianDay = DateUtils.julianDayNumber(displayedMonth).toLong()

        try {
            scope.launch {
                // If a load is already running, this one waits for it, so the reload is queued
                // rather than dropped.
                loadMutex.withLock {
                    isLoading = true

                    val loaded = ArrayList<CalendarEventModel>()
                    this@CustomCalenderActivity.loadMonthEvents(
                        startJulianDay.toInt(),
                        endJulianDay.toInt(),
                        loaded
                    )
                    withContext(Dispatchers.Main) {
                        eventsOfMonth = loaded
                        findViewById<LottieAnimationView>(R.id.lavGetEvents).visibility =
                            View.GONE
                        updateEventList(eventsOfMonth)
                        dateListener?.onDateSelected(displayedMonth)
                        updateDateMarkers()
                        filterEvents()
                        isLoading = false
                    }
                }

            }


        } catch (e: Exception) {
            e.printStackTrace()
            showMessage(getString(R.string.something_went_wrong), true)
        }
    }
    /**
     * Four M's give the full month name, in the device's default locale.
     */
    private fun showMonthName(calendar: Calendar) {
        val date = calendar.time
        val sdf = SimpleDateFormat("MMMM")
        val monthName = sdf.format(date)
        findViewById<AppCompatTextView>(R.id.tvMonthName).text = monthName
    }

    /**
     * getActualMaximum(MONTH) is 11 in the Gregorian calendar, so this is December. Adding 14
     * years makes the last navigable month December of the last year in yearList.
     */
    private fun computeMaxDate() {
        maxCalendar.set(Calendar.MONTH, maxCalendar.getActualMaximum(Calendar.MONTH))
        maxCalendar.add(Calendar.YEAR, 14)
        maxYear = maxCalendar.get(Calendar.YEAR)
        maxMonth = maxCalendar.get(Calendar.MONTH)
    }

    /**
     * Configures the empty state and builds the adapter on the initial, empty eventsOfMonth.
     */
    private fun setupEventList() {
        val emptyView = findViewById<LinearLayout>(R.id.llEmptyViewMain)
        findViewById<CustomRecyclerView>(R.id.rvMonthlyBirthdayOrEventList)?.apply {
            setEmptyView(emptyView)
            setEmptyData(
                getString(R.string.no_data_found_),
                R.drawable.img_empty_countdown,
                false
            )
        }
        findViewById<CustomRecyclerView>(R.id.rvMonthlyBirthdayOrEventList).setEmptyViewTextColor(
            R.color.white
        )
        monthlyEventsAdapter =
            MonthlyEventsAdapter(this@CustomCalenderActivity, eventsOfMonth, this)
        findViewById<CustomRecyclerView>(R.id.rvMonthlyBirthdayOrEventList)?.adapter =
            monthlyEventsAdapter

    }

    /**
     * Every listener is this activity, so taps are dispatched by view ID in onClick.
     */
    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivPreviousButton)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivNextButtonn)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivCurrentDate)?.setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvToolbarText)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivDropDownMenu)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivBackArrow)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivSwipeUpButton).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivSwipeDownButton).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivCalenderAccount).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivAddEvents).setOnClickListener(this)
    }

    /**
     * The adapter gets the syncAccountList object, which groupAccounts later clears and refills in
     * place.
     */
    private fun setupSyncAccountAdapter() {
        syncAccountsAdapter = SyncAccountsAdapter(this@CustomCalenderActivity, syncAccountList)
        findViewById<CustomRecyclerView>(R.id.rvSyncAccountsForAddEvents)?.adapter =
            syncAccountsAdapter
    }

    /**
     * Example: if the current year is Y, lastYear is Y-1 and the loop adds Y through Y+14, fifteen
     * entries.
     */
    private fun populateYears() {
        val lastYear = Calendar.getInstance()
        lastYear.add(Calendar.YEAR, -1)
        val year = lastYear.get(Calendar.YEAR)
        val month = lastYear.get(Calendar.MONTH)
        for (index in 1..15) {
            yearList.add((year + index).toString())
        }
    }

    /**
     * Restores the height saved by expandGrid and swaps the two arrow buttons back.
     */
    private fun collapseGrid() {
        var gridViewHeightParams =
            (findViewById<CustomRecyclerView>(R.id.rvGridCustomCalender).layoutParams as RelativeLayout.LayoutParams)
        gridViewHeightParams.height =
            gridHeight

        findViewById<CustomRecyclerView>(R.id.rvGridCustomCalender).layoutParams =
            gridViewHeightParams
        findViewById<ImageView>(R.id.ivSwipeDownButton).visibility = View.INVISIBLE

        findViewById<ImageView>(R.id.ivSwipeUpButton).visibility = View.VISIBLE
    }

    /**
     * Saves the current measured height, then shrinks the grid to a sixth of it, the height of one
     * of the six week rows. Scrolling to the selected cell keeps its week in view. The !! throws
     * if the grid adapter is missing.
     */
    private fun expandGrid() {
        var gridViewHeightParams =
            (findViewById<CustomRecyclerView>(R.id.rvGridCustomCalender).layoutParams as RelativeLayout.LayoutParams)
        gridHeight = findViewById<CustomRecyclerView>(R.id.rvGridCustomCalender).height
        gridViewHeightParams.height = (gridHeight / 6)
        findViewById<CustomRecyclerView>(R.id.rvGridCustomCalender).layoutParams =
            gridViewHeightParams
        findViewById<ImageView>(R.id.ivSwipeUpButton).visibility = View.INVISIBLE
        findViewById<ImageView>(R.id.ivSwipeDownButton).visibility = View.VISIBLE
        findViewById<CustomRecyclerView>(R.id.rvGridCustomCalender).scrollToPosition(
            calendarAdapter?.selectedPosition!!
        )

    }

    private fun updateEventList(list: ArrayList<CalendarEventModel>) {
        monthlyEventsAdapter?.setEvents(list)

    }

    /**
     * Opens the preview screen for one event. The date text is built from the event's Julian start
     * day, and the time text from its start date and time zone. An OK result reloads the month
     * through previewLauncher.
     */
    override fun onEventSelected(calenderEvent: CalendarEventModel) {
        val intent = Intent(this, PreviewForEditAndDeleteEventsActivity::class.java)
        if (openedForBirthdays) {
            intent.putExtra(IntentKeys.birthdayKey(), true)

        }

        intent.putExtra(IntentKeys.titleKey(), calenderEvent.title)
        val eventMillis = DateUtils.julianDayToMillis(calenderEvent.julianStartDay)
        intent.putExtra(IntentKeys.eventIdKey(), calenderEvent.calendarEventId)
        intent.putExtra(IntentKeys.dateKey(), DateUtils.formatWithPattern(eventMillis, "dd, MMMM yyyy"))
        intent.putExtra(
            IntentKeys.timeKey(),
            DateUtils.formatTwelveHour(calenderEvent.startDate, calenderEvent.timeZone)
        )
        intent.putExtra(IntentKeys.syncAccountNameKey(), calenderEvent.syncAccountName)
        intent.putExtra(IntentKeys.reminderMinutesKey(), calenderEvent.reminderTime)
        intent.putExtra(IntentKeys.descriptionKey(), calenderEvent.description)
        intent.putExtra(IntentKeys.calendarIdKey(), calenderEvent.calendarId)
        intent.putExtra(IntentKeys.calendarDisplayNameKey(), calenderEvent.calendarDisplayName)

        previewLauncher.launch(intent)
    }

    /**
     * Declared after onEventSelected uses it, but all property initializers run at construction,
     * so it is registered before any tap can reach it.
     */
    private val previewLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                shouldRefresh = false
                setDataForResultLauncher()

            }
        }

    /**
     * Applies the selection returned from the sync-account dialog. Like filterEvents, it stamps
     * each kept event with its account's name.
     */
    override fun onAccountsLoaded(syncAccounts: ArrayList<SyncAccountsModel>) {
        // Applies the same rules as filterEvents, but against the account list the dialog hands
        // back rather than syncAccountList.
        val list: ArrayList<CalendarEventModel> = ArrayList()
        for (event in eventsOfMonth) {
            for (account in syncAccounts) {
                for (calendarId in account.lstCalenderId) {
                    if (calendarId?.let { event.calendarId == it } == true) {
                        if (isBirthday(event.title ?: "")) {
                            if (account.isBirthDaySelected) {
                                list.add(event)
                                event.syncAccountName = account.accountName
                            }
                        } else {
                            if (account.isEventSelected) {
                                list.add(event)
                                event.syncAccountName = account.accountName
                            }
                        }
                    }

                }
            }
        }
        monthlyEventsAdapter?.setEvents(list)
        filteredEvents = list
        updateDateMarkers()
    }


    /**
     * The check does not use the loop variable. For a non-empty eventsOfMonth the result is
     * whether the title contains the localized birthday string, ignoring case; for an empty
     * eventsOfMonth it is false. Both callers reach it only while iterating eventsOfMonth.
     */
    private fun isBirthday(title: String): Boolean {
        var found = false
        for (i in eventsOfMonth) {
            if (title.contains(getString(R.string.birthday), true)) {
                found = true

            }
        }
        return found
    }

    /**
     * Keeps events whose calendar belongs to an account that has the matching kind (birthday or
     * event) selected. Each kept event is stamped with that account's name. The result becomes
     * filteredEvents, which filterEventsForDate searches.
     */
    private fun filterEvents() {
        // syncAccountName is written on the event object itself, so the change is also seen
        // through eventsOfMonth.
        val list: ArrayList<CalendarEventModel> = ArrayList()
        for (event in eventsOfMonth) {
            for (account in syncAccountList) {
                for (calendarId in account.lstCalenderId) {
                    if (calendarId?.let { event.calendarId == it } == true) {
                        // An event with no title is not a birthday.
                        if (isBirthday(event.title ?: "")) {
                            if (account.isBirthDaySelected) {
                                list.add(event)
                                event.syncAccountName = account.accountName
                            }
                        } else {
                            if (account.isEventSelected) {
                                list.add(event)
                                event.syncAccountName = account.accountName

                            }
                        }
                    }

                }
            }
        }
        monthlyEventsAdapter?.setEvents(list)
        filteredEvents = list
        updateDateMarkers()

    }

    /**
     * Marks a cell when any event in the list the adapter currently shows falls on that cell's
     * day; both flags are set together, whatever the event's kind. The work is 42 cells times the
     * number of events. One Calendar serves both cell and event, which works because each cell's
     * fields are copied into locals first. The !! throws if the events adapter is missing.
     */
    private fun updateDateMarkers() {

        val calendar = Calendar.getInstance()
        for (i in dateList.indices) {
            calendar.time = dateList[i].date

            val month = calendar.get(Calendar.MONTH)
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val year = calendar.get(Calendar.YEAR)
            dateList[i].isBirthdayAvailable = false
            dateList[i].isEventAvailable = false

            monthlyEventsAdapter?.getEvents()!!.forEach { event ->
                calendar.timeInMillis = DateUtils.julianDayToMillis(event.julianStartDay)

                val eventMonth = calendar.get(Calendar.MONTH)
                val eventDay = calendar.get(Calendar.DAY_OF_MONTH)
                val eventYear = calendar.get(Calendar.YEAR)

                if (month == eventMonth && day == eventDay && year == eventYear) {
                    dateList[i].isBirthdayAvailable = true
                    dateList[i].isEventAvailable = true

                }
            }
        }
        // Pushes the refreshed cells to the grid, along with displayedMonth, today and monthIndex.
        calendarAdapter?.updateDates(dateList, displayedMonth, today, monthIndex)


    }

    /**
     * Called by the grid with the tapped day's text and whether that cell shows a dot; the text is
     * kept for a later add.
     */
    override fun onValueChanged(date: String, hasEventDot: Boolean) {
        selectedDateString = date
        filterEventsForDate(date, hasEventDot)
    }


    /**
     * Searches only filteredEvents, so events hidden by the account selection never show for a
     * day. A match needs the tapped text up to its first comma to equal the event's long-date text
     * up to its first space, so both texts must agree on that leading part.
     */
    private fun filterEventsForDate(date: String, hasEventDot: Boolean) {

        selectedDayEvents.clear()

        for (event in filteredEvents) {
            val julianDay = event.julianStartDay
            val eventDateString =
                DateUtils.formatLongDate(DateUtils.julianDayToMillis(julianDay))
            // When the day has no event dot, nothing is added and the event list is emptied.
            if (hasEventDot) {
                if (date.split(",")[0] == eventDateString.split(" ")[0]) {
                    selectedDayEvents.add(event)
                }
            }
        }
        updateEventList(selectedDayEvents)
    }

    /**
     * Returns the live list, so callers see later changes to it.
     */
    fun getSelectedDayEvents(): ArrayList<CalendarEventModel> {
        return selectedDayEvents
    }

    /**
     * Returns the live Calendar, which navigation keeps changing in place.
     */
    fun getDisplayedMonth(): Calendar {
        return displayedMonth
    }

    /**
     * Reads the ID and account name of every calendar with VISIBLE = 1 on the calling thread,
     * builds one single-ID model per calendar, then groups them. The !! throws if the provider
     * returns a null cursor, and the query needs calendar read permission.
     */
    fun loadCalendarAccounts() {
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.CALENDAR_COLOR
        )
        calendarAccounts.clear()
        val cursor = contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,

            projection,
            "(" + CalendarContract.Calendars.VISIBLE + " = ?)",
            arrayOf("1"),
            null
        )!!
        // Starting before the first row, moveToNext visits each row once and returns false at the
        // end, or at once for an empty cursor.
        while (cursor.moveToNext()) {
            val calendarId = cursor.getInt(0)
            val accountName = cursor.getString(1)

            val lstCalenderId = ArrayList<Int>()
            lstCalenderId.add(calendarId)

            val account = SyncAccountsModel(
                accountName,
                openedForBirthdays,
                openedForEvents,
                lstCalenderId

            )
            calendarAccounts.add(account)
        }
        // groupAccounts runs before the cursor closes but only uses the models already built.
        groupAccounts()
        cursor.close()
    }


    /**
     * Loads from the given day's Julian number to 31 days later, without snapping to month bounds.
     * Example: a day with Julian number J loads J to J+31. It only refreshes the event list: no
     * dots, no account filter, and no loadMutex.
     */
    override fun onDateSelected(cal: Calendar) {
        startJulianDay = DateUtils.julianDayNumber(cal).toLong()
        endJulianDay = startJulianDay + 31
        try {
            scope.launch {
                val loaded = ArrayList<CalendarEventModel>()
                this@CustomCalenderActivity.loadMonthEvents(
                    startJulianDay.toInt(),
                    endJulianDay.toInt(),
                    loaded
                )
                withContext(Dispatchers.Main) {
                    eventsOfMonth = loaded
                    findViewById<LottieAnimationView>(R.id.lavGetEvents).visibility =
                        View.GONE
                    updateEventList(eventsOfMonth)
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
            showMessage(getString(R.string.something_went_wrong), true)
        }
    }

    fun getDateListener(): CalendarDateListener? {
        return dateListener
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tvToolbarText -> {
                showYearPopup()
            }

            R.id.ivDropDownMenu -> {
                showYearPopup()
            }

            R.id.ivBackArrow -> {
                onBackPressed()
            }
            R.id.ivPreviousButton -> {

                // Going back from any month always leaves at least one later month, so the next
                // arrow shows again.
                findViewById<AppCompatImageView>(R.id.ivNextButtonn).visibility = View.VISIBLE
                selectedDateString = ""
                selectedDayEvents.clear()
                // displayedMonth sits on a month's last day, and Calendar clamps the day when
                // adding months: from a 31st, minus one month lands on a shorter month's last day,
                // such as the 30th. The next line then moves it to the 1st.
                displayedMonth.add(Calendar.MONTH, -1)
                val temp = displayedMonth.clone() as Calendar
                displayedMonth.set(Calendar.DAY_OF_MONTH, 1)
                findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
                    displayedMonth.get(Calendar.YEAR).toString()
                showMonthName(displayedMonth)
                updateCalendarRange(temp)
                startJulianDay = DateUtils.julianDayNumber(displayedMonth).toLong()
                displayedMonth.set(
                    Calendar.DAY_OF_MONTH, displayedMonth.getActualMaximum(
                        Calendar.DATE
                    )
                )
                endJulianDay = DateUtils.julianDayNumber(displayedMonth).toLong()

                try {
                    scope.launch {
                        // Waits for any earlier arrow or result load to finish, so rapid taps load
                        // months one after another rather than in parallel.
                        loadMutex.withLock {
                            isLoading = true

                            val loaded = ArrayList<CalendarEventModel>()
                            this@CustomCalenderActivity.loadMonthEvents(
                                startJulianDay.toInt(),
                                endJulianDay.toInt(),
                                loaded
                            )
                            withContext(Dispatchers.Main) {
                                eventsOfMonth = loaded
                                findViewById<LottieAnimationView>(R.id.lavGetEvents).visibility =
                                    View.GONE
                                updateEventList(eventsOfMonth)
                                dateListener?.onDateSelected(displayedMonth)
                                updateDateMarkers()
                                filterEvents()
                                isLoading = false
                            }
                        }

                    }


                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessage(getString(R.string.something_went_wrong), true)
                }
            }

            R.id.ivNextButtonn -> {
                selectedDateString = ""
                selectedDayEvents.clear()
                // The same clamping applies forward: from a 31st, plus one month lands on
                // February's 28th or 29th before moving to the 1st.
                displayedMonth.add(Calendar.MONTH, 1)
                val temp = displayedMonth.clone() as Calendar
                displayedMonth.set(Calendar.DAY_OF_MONTH, 1)
                findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
                    displayedMonth.get(Calendar.YEAR).toString()
                showMonthName(displayedMonth)
                startJulianDay = DateUtils.julianDayNumber(displayedMonth).toLong()
                displayedMonth.set(
                    Calendar.DAY_OF_MONTH, displayedMonth.getActualMaximum(
                        Calendar.DATE
                    )
                )
                endJulianDay = DateUtils.julianDayNumber(displayedMonth).toLong()
                // Runs after the range is computed. temp was cloned before the day moved, and
                // updateCalendarRange moves to the 1st itself.
                updateCalendarRange(temp)
                try {
                    scope.launch {
                        loadMutex.withLock {
                            isLoading = true

                            val loaded = ArrayList<CalendarEventModel>()
                            this@CustomCalenderActivity.loadMonthEvents(
                                startJulianDay.toInt(),
                                endJulianDay.toInt(),
                                loaded
                            )
                            withContext(Dispatchers.Main) {
                                eventsOfMonth = loaded
                                findViewById<LottieAnimationView>(R.id.lavGetEvents).visibility =
                                    View.GONE
                                updateEventList(eventsOfMonth)
                                dateListener?.onDateSelected(displayedMonth)
                                updateDateMarkers()
                                filterEvents()
                                isLoading = false
                            }
                        }

                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                    showMessage(getString(R.string.something_went_wrong), true)
                }
                // Checked right after the tap, while the load still runs; reaching the last
                // allowed month hides the arrow.
                if (maxMonth == displayedMonth.get(Calendar.MONTH) && maxYear == displayedMonth.get(
                        Calendar.YEAR
                    )
                ) {
                    findViewById<AppCompatImageView>(R.id.ivNextButtonn).visibility =
                        View.INVISIBLE
                } else {
                    findViewById<AppCompatImageView>(R.id.ivNextButtonn).visibility =
                        View.VISIBLE
                }
            }

            R.id.ivCurrentDate -> {
                setCurrentMonth()
            }

            // The dialog gets the grouped accounts, with this activity as its
            // SyncAccountsListener.
            R.id.ivCalenderAccount -> {
                showSyncAccountDialog(
                    syncAccountList,
                    this
                )
            }

            R.id.ivSwipeUpButton -> {
                expandGrid()
            }

            R.id.ivSwipeDownButton -> {
                collapseGrid()
            }

            R.id.ivAddEvents -> {
                openAddEvent()
            }
        }
    }

    /**
     * The interstitial is skipped once any add or preview screen has returned OK.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        if (shouldRefresh)
            showInterstitial()
    }

    /**
     * Builds six weeks starting on the Sunday on or before the 1st, since DAY_OF_WEEK counts
     * Sunday as 1 whatever the locale's first weekday. Example: a 1st on a Wednesday (DAY_OF_WEEK
     * 4) steps back 3 days, then 42 consecutive days are added. Every cell starts with both dot
     * flags false, and the adapter is not told here; updateDateMarkers does that.
     */
    fun updateCalendarRange(calendarNew: Calendar) {
        dateList.clear()

        val calendar = calendarNew.clone() as Calendar
        calendar.set(Calendar.DAY_OF_MONTH, 1)
        calendar.add(Calendar.DAY_OF_MONTH, -(calendar.get(Calendar.DAY_OF_WEEK) - 1))
        while (dateList.size < dayCount) {
            val date = calendar.time
            val newDate = CalenderDateModel(date, false, false)
            dateList.add(newDate)
            calendar.add(Calendar.DATE, 1)
        }
    }

    fun getStartJulianDay(): Long {
        return startJulianDay
    }

    fun getEndJulianDay(): Long {
        return endJulianDay
    }

    /**
     * Sets exactly one of openedForBirthdays and openedForEvents. An absent extra counts as false.
     */
    private fun readIntentFlags() {
        if (intent.getBooleanExtra(IntentKeys.birthdayKey(), false)) {
            openedForBirthdays = true
        } else {
            openedForEvents = true
        }
    }


    /**
     * The fixed text set here is replaced with the current year when init later calls
     * setCurrentMonth.
     */
    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.tbCustomMain)
        applyEdgeToEdge(this, toolbar)

        findViewById<AppCompatImageView>(R.id.ivCurrentDate).visibility = View.VISIBLE

        findViewById<AppCompatImageView>(R.id.ivCalenderAccount).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivDropDownMenu).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
            getString(R.string.twenty_twenty_three)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility = View.VISIBLE

    }

    /**
     * Returns this activity as the CompletionListener, so onComplete runs when that listener is
     * invoked.
     */
    override fun getCallback(): CompletionListener {
        return this
    }
}
