/*
 * Drives the calendar screens end to end under Robolectric, against an ad config server that turns
 * ads off and the platform calendar provider. Each test seeds calendars, events and reminders
 * through the content resolver helpers. It then opens the month screen from MainActivity's tile,
 * taps views, and reads back either the screen's text and adapters or the provider rows. setUp
 * must run first: it installs the host, grants calendar permissions, creates a "Personal" and a
 * holiday calendar for one account, and places the month widget. Screens started for a result only
 * see a change after deliver hands the finished screen's result back.
 */
package com.lorronia.calendarwidget

import adapters.CalendarDateAdapter
import adapters.MonthlyEventsAdapter
import android.app.*
import android.content.*
import android.content.DialogInterface.BUTTON_POSITIVE
import android.graphics.Color
import android.provider.CalendarContract.*
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.ads.banner.*
import com.lorronia.calendarwidget.R.id
import com.lorronia.calendarwidget.activities.*
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel
import host.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Calendar.*
import java.util.TimeZone

/**
 * The tall screen qualifier gives the 42-cell grid and the event list room to lay out, so the
 * later findViewHolderForAdapterPosition lookups have bound holders.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class CalendarTest {
    /**
     * Started when the test instance is built and closed in tearDown; the JSON tells the app to
     * show no ads.
     */
    private val server = AdConfigServer("""{"showAds":false}""").start()
    private val app get() = AppHost.app
    private val cr get() = app.contentResolver
    /**
     * Owner of both calendars made in setUp; screens are expected to show it as the synced
     * account.
     */
    private val me = "me@example.com"
    /**
     * Provider id of the "Personal" calendar, set in setUp and used as the default calendar for
     * seeded events.
     */
    private var main = 0L
    private var holiday = 0L

    @Before fun setUp() {
        AppHost.install(server)
        AppHost.grant(*IntentKeys.calendarPermissions())
        main = calendar(me, "Personal")
        // Named with the app's holiday string; previewHidesActionsForHolidays expects events here
        // to get no edit or delete actions.
        holiday = calendar(me, app.getString(R.string.holiday))
        // The month widget exists so that the add flow's update broadcasts have a widget to
        // target.
        AppHost.createWidget(CustomCalendarWidget::class.java, R.layout.custom_calendar_widget)
    }

    @After fun tearDown() = server.close()

    /**
     * Every value goes in as its toString, so Int and Long columns are stored from text; a null
     * value leaves the column null.
     */
    private fun cv(vararg p: Pair<String, Any?>) = ContentValues().apply { p.forEach { (k, v) -> put(k, v?.toString()) } }
    /**
     * Returns the new row's id parsed from the returned Uri; the !! fails the test outright if the
     * provider rejects the insert.
     */
    private fun insert(uri: android.net.Uri, vararg p: Pair<String, Any?>) = ContentUris.parseId(cr.insert(uri, cv(*p))!!)
    /**
     * visible = 0 makes a calendar the account list and month loading are expected to skip, as
     * accountsGroupVisibleCalendars and loadMonthEventsDedupsByTitleAndReadsLastReminder check.
     */
    private fun calendar(account: String, name: String, visible: Int = 1) = insert(Calendars.CONTENT_URI, "account_name" to account,
        "account_type" to "com.google", "ownerAccount" to account, "calendar_displayName" to name, "calendar_color" to Color.BLUE, "visible" to visible)

    /**
     * A one-off event ends at its own start, while a recurring one gets a zero duration instead of
     * dtend. Each value in minutes adds one alert reminder. minutes sits in the middle of the
     * parameters, so rrule and note must be passed by name.
     */
    private fun event(title: String?, at: Calendar, cal: Long = main, vararg minutes: Int, rrule: String? = null, note: String? = "note of $title") =
        insert(Events.CONTENT_URI, "calendar_id" to cal, "title" to title, "description" to note, "dtstart" to at.timeInMillis,
            "eventTimezone" to TimeZone.getDefault().id, (if (rrule == null) "dtend" else "duration") to (if (rrule == null) at.timeInMillis else "PT0S"), "rrule" to rrule)
            .also { e -> minutes.forEach { insert(Reminders.CONTENT_URI, "event_id" to e, "minutes" to it, "method" to Reminders.METHOD_ALERT) } }

    /** [title, calendar id, id, start, note, reminders] per event. */
    private fun rows() = cr.query(Events.CONTENT_URI, arrayOf("title", "calendar_id", "_id", "dtstart", "description"), null, null, "_id")!!
        .use { c -> List(c.count) { c.moveToNext(); List(5) { c.getString(it) } + reminders(c.getLong(2)) } }

    /**
     * Returns the list's toString, for example "[5, 30]", so it compares directly with strings in
     * the rows() result.
     */
    private fun reminders(id: Long) = cr.query(Reminders.CONTENT_URI, arrayOf(Reminders.MINUTES), "event_id=$id", null, null)!!
        .use { c -> List(c.count) { c.moveToNext(); c.getInt(0) }.toString() }

    /**
     * Today's date shifted by month, with the day and hour replaced and smaller fields zeroed;
     * day(5, 9) is 09:00:00.000 on the 5th of this month, and month = 1 means next month.
     */
    private fun day(d: Int, h: Int = 10, month: Int = 0) = getInstance().apply {
        add(MONTH, month); set(DAY_OF_MONTH, d); set(HOUR_OF_DAY, h)
        set(MINUTE, 0); set(SECOND, 0); set(MILLISECOND, 0) }
    /**
     * On the month's last day, d + 1 overflows and the lenient Calendar rolls into the next month,
     * which is why showMonthOf exists.
     */
    private fun tomorrow(h: Int) = day(getInstance().get(DAY_OF_MONTH) + 1, h)
    /**
     * The default pattern matches the long date text on the add and preview screens, in the
     * default locale.
     */
    private fun fmt(c: Calendar, p: String = "dd, MMMM yyyy") = SimpleDateFormat(p).format(c.time)

    /**
     * Builds and fully sets up the activity named by the intent, then lets pending work run; the
     * cast to T is unchecked.
     */
    private fun <T : Activity> start(i: Intent) = (Robolectric.buildActivity(Class.forName(i.component!!.className) as Class<Activity>, i).setup().get() as T).also { idle() }
    /**
     * Every tap ends here, so assertions read the screen only after AppHost.run(1500).
     */
    private fun idle() = AppHost.run(1500)
    private fun View.tap() { performClick(); idle() }
    private fun View.v(i: Int) = findViewById<View>(i)
    private fun Activity.v(i: Int) = findViewById<View>(i)
    private fun Activity.tap(i: Int) = v(i).tap()
    private fun Activity.type(i: Int, s: String) = findViewById<EditText>(i).setText(s)
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    private fun Activity.texts(vararg ids: Int) = window.decorView.texts(*ids)
    private fun Activity.shown(i: Int) = v(i).visibility == View.VISIBLE
    private fun dialog() = ShadowDialog.getLatestDialog().window!!.decorView
    /**
     * Needs a bound holder at that adapter position; otherwise the !! throws.
     */
    private fun row(rv: RecyclerView, i: Int) = rv.findViewHolderForAdapterPosition(i)!!.itemView
    private fun events(a: Activity) = a.findViewById<RecyclerView>(id.rvMonthlyBirthdayOrEventList)
    /**
     * Reads titles from the adapter's data rather than from views, so rows not laid out still
     * count.
     */
    private fun listed(a: Activity) = (events(a).adapter as MonthlyEventsAdapter).getEvents().map { it.title }

    /**
     * The default tile opens the month in event mode; clBirthday opens it for birthdays. The
     * result is whatever activity MainActivity started, cast to the month screen.
     */
    private fun month(tile: Int = id.clEvent): CustomCalenderActivity {
        val home = start<MainActivity>(Intent(app, MainActivity::class.java))
        home.tap(tile)
        return start(AppHost.nextStarted(home)!!)
    }

    /** Taps [v] on [a]: (the intent it starts, that screen). */
    private fun <T : Activity> follow(a: Activity, v: View): Pair<Intent, T> { v.tap(); return AppHost.nextStarted(a)!!.let { it to start(it) } }
    /**
     * Taps the list row whose title matches; an absent title gives index -1 and row() fails.
     */
    private fun preview(cal: Activity, title: String) = follow<PreviewForEditAndDeleteEventsActivity>(cal, row(events(cal), listed(cal).indexOf(title)))
    /**
     * Opens the add form from the month screen and types the name; the pair keeps the request
     * intent for deliver.
     */
    private fun add(cal: Activity, name: String) = follow<AddEventsActivity>(cal, cal.v(id.ivAddEvents))
        .also { it.second.type(id.etAddEventName, name) }

    /** On the last day of a month "tomorrow" is in the next one: the month view is moved there. */
    private fun showMonthOf(cal: Activity, at: Calendar) { if (at.get(MONTH) != getInstance().get(MONTH)) cal.tap(id.ivNextButtonn) }

    /**
     * Requires from to have finished with RESULT_OK, then hands its result intent to to as the
     * answer to request; screens built separately never get results on their own.
     */
    private fun deliver(from: Activity, to: Activity, request: Intent) {
        assertEquals(Activity.RESULT_OK, shadowOf(from).resultCode)
        shadowOf(to).receiveResult(request, Activity.RESULT_OK, shadowOf(from).resultIntent); idle()
    }

    /**
     * The month grid, paging, year popup, collapse and expand, day filtering, the accounts filter
     * and birthday mode, checked on one screen.
     */
    @Test fun monthView() {
        event("Standup", day(5, 9), main, 5)
        event("Sam Birthday", day(20))
        event("Retro", day(7, month = 1))
        val cal = month()
        val now = getInstance()
        assertEquals(listOf(fmt(now, "MMMM"), fmt(now, "yyyy")), cal.texts(id.tvMonthName, id.tvToolbarText))
        val grid = cal.findViewById<RecyclerView>(id.rvGridCustomCalender)
        // Blank cells before the 1st, with Sunday first: if the 1st is a Wednesday (DAY_OF_WEEK
        // 4), lead is 3, and the 5th sits at position 3 + 4 = 7.
        val lead = day(1).get(DAY_OF_WEEK) - 1
        // 42 cells are six weeks of seven; today's cell is lead + today - 1, for example 3 + 10 -
        // 1 = 12 on the 10th.
        assertEquals(listOf(42, lead + now.get(DAY_OF_MONTH) - 1), grid.adapter!!.let { listOf(it.itemCount, (it as CalendarDateAdapter).selectedPosition) })
        // The last cell lies past the month and hides its date. The 5th shows a dot for Standup,
        // while the 20th's birthday gets none in event mode.
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(41 to id.tvCalenderDate, lead + 4 to id.ivEventDot,
            lead + 19 to id.ivEventDot).map { (i, v) -> row(grid, i).v(v).visibility })
        assertEquals(listOf("Standup"), listed(cal))
        // The row shows the zero-padded day, the short weekday and a 12-hour time.
        assertEquals(listOf("Standup", "05", fmt(day(5), "EEE"), "09:00 AM"),
            row(events(cal), 0).texts(id.tvEventsName, id.tvDate, id.tvDays, id.tvEventsTime))

        cal.tap(id.ivNextButtonn)
        assertEquals(listOf(fmt(day(1, month = 1), "MMMM"), "Retro"), cal.texts(id.tvMonthName) + listed(cal))
        // The 8th of next month: DAY_OF_WEEK - 1 blanks plus 7 days.
        val eighth = day(1, month = 1).get(DAY_OF_WEEK) + 6
        row(grid, eighth).tap()
        val clicked = grid.findViewHolderForAdapterPosition(eighth)!!
        grid.adapter!!.bindViewHolder(clicked, eighth + 1)   // the clicked cell reused for the 9th, as a scrolled grid does
        // After the rebind, the cell must show the unselected background, so the selection follows
        // the position and not the recycled view.
        assertEquals(R.drawable.drawable_date_not_selected, shadowOf(clicked.itemView.v(id.ivCustomCalender).background).createdFromResId)
        cal.tap(id.ivPreviousButton)
        assertEquals(listOf("Standup"), listed(cal))
        cal.tap(id.tvToolbarText)
        (shadowOf(app).latestPopupWindow.contentView as ListView).performItemClick(null, 1, 1); idle()
        assertEquals(listOf("${now.get(YEAR) + 1}"), cal.texts(id.tvToolbarText))
        // Returns to this year and this month, so Standup is listed again.
        cal.tap(id.ivCurrentDate)
        assertEquals(listOf(fmt(now, "yyyy"), "Standup"), cal.texts(id.tvToolbarText) + listed(cal))

        val full = grid.height
        cal.tap(id.ivSwipeUpButton)
        // Collapsed, the grid keeps one of its six week rows.
        assertEquals(full / 6, grid.height)
        cal.tap(id.ivSwipeDownButton)
        assertEquals(full, grid.height)

        // The 6th has no events, so picking it empties the list; the 5th brings Standup back.
        row(grid, lead + 5).tap()
        assertEquals(emptyList<String>(), listed(cal))
        row(grid, lead + 4).tap()
        assertEquals(listOf("Standup"), listed(cal))

        cal.tap(id.ivCalenderAccount)
        val accounts = dialog().findViewById<RecyclerView>(id.rvSyncAccountsForAddEvents)
        // Turns on birthdays for the first account row, then rebinds the row to check that the
        // tick survives recycling before OK applies it.
        row(accounts, 0).v(id.chbBirthdays).performClick()
        accounts.adapter!!.bindViewHolder(accounts.findViewHolderForAdapterPosition(0)!!, 0)   // scrolled off and back
        dialog().v(id.btnOk).tap()
        assertEquals(listOf("Standup", "Sam Birthday"), listed(cal))

        val birthdays = month(id.clBirthday)
        // The birthday tile passes the birthday extra, and the list then holds only birthday
        // titles.
        assertTrue(birthdays.intent.getBooleanExtra(IntentKeys.birthdayKey(), false))
        assertEquals(listOf("Sam Birthday"), listed(birthdays))
    }

    /**
     * A second month change during an unfinished load must end showing two months ahead with that
     * month's events, not the first load's result.
     */
    @Test fun monthTappedDuringALoadGetsItsOwnEvents() {
        event("Retro", day(7, month = 2))
        val cal = month()
        cal.v(id.ivNextButtonn).performClick()
        Thread.sleep(300)   // the first load has read its month and waits for the main thread
        cal.tap(id.ivNextButtonn)
        assertEquals(listOf(fmt(day(1, month = 2), "MMMM"), "Retro"), cal.texts(id.tvMonthName) + listed(cal))
    }

    @Test fun addOnAPickedLaterDaySavesTheShownTime() {
        val cal = month()
        cal.tap(id.ivNextButtonn)
        // DAY_OF_WEEK - 1 blanks plus 14 days puts the 15th at DAY_OF_WEEK + 13.
        row(cal.findViewById(id.rvGridCustomCalender), day(1, month = 1).get(DAY_OF_WEEK) + 13).tap()   // the 15th
        val add = add(cal, "Trip").second
        val shown = add.texts(id.tvAddEventDate, id.tvAddEventTime).joinToString(" ")
        add.tap(id.btnCreateEvent)
        // Every saved row must start at exactly the shown date and time; distinct merges the
        // copies saved into each calendar, and uppercase evens out the AM/PM case.
        assertEquals(listOf(shown.uppercase()), rows().map { fmt(getInstance().apply { timeInMillis = it[3]!!.toLong() }, "dd, MMMM yyyy hh : mm a").uppercase() }.distinct())
    }

    @Test fun addInsertsIntoEachCalendarOfTheAccount() {
        val cal = month()
        val (req, add) = add(cal, "Dentist")
        // The month screen opens the form in create mode.
        assertTrue(req.getBooleanExtra(IntentKeys.createModeKey(), false))
        // Tomorrow at 18:30 with zero seconds, the value the pickers below enter.
        val at = tomorrow(18).apply { set(MINUTE, 30) }
        add.tap(id.ivCalender)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(at.get(YEAR), at.get(MONTH), at.get(DAY_OF_MONTH)); getButton(BUTTON_POSITIVE).tap() }
        add.tap(id.ivAddEventCalender)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(18, 30); getButton(BUTTON_POSITIVE).tap() }
        add.tap(id.ivSyncAccount)
        // Confirming the account dialog untouched keeps the default account, me.
        dialog().v(id.btnOk).tap()
        add.tap(id.btn15Min)
        add.type(id.etNote, "bring card")
        assertEquals(listOf(fmt(at), "06 : 30 PM", me), add.texts(id.tvAddEventDate, id.tvAddEventTime, id.tvAddSyncedAccount))
        add.tap(id.btnCreateEvent)
        // One row per calendar of the account, in id order, each with the name, start to the
        // minute, note and the 15-minute reminder.
        assertEquals(listOf(main, holiday).map { listOf("Dentist", "$it", at.timeInMillis / 60000, "bring card", "[15]") },
            rows().map { listOf(it[0], it[1], it[3]!!.toLong() / 60000, it[4], it[5]) })
        val sent = shadowOf(app).broadcastIntents.map { it.component?.className }
        // Saving must broadcast to both widget providers.
        assertTrue(CustomCalendarWidget::class.java.name in sent && EventsListWidget::class.java.name in sent)
        deliver(add, cal, req)
        showMonthOf(cal, at)
        assertEquals(listOf("Dentist"), listed(cal))
    }

    /**
     * A normal event's preview shows all its details and both actions; cancelling delete keeps
     * both rows, and a holiday event's preview shows neither action.
     */
    @Test fun previewHidesActionsForHolidays() {
        event("Lunch", day(20, 13), main, 10)
        event("New Year", day(21), holiday, note = null)
        val cal = month()
        val p = preview(cal, "Lunch").second
        assertEquals(listOf("Lunch", fmt(day(20)), "01:00 PM", me, "10 minutes", "note of Lunch"), p.texts(id.tvEventsName,
            id.tvDisplayDate, id.tvDisplayEventTime, id.tvDisplaySyncAccountNAme, id.tvDisplayNotificationMinutes, id.tvDisplayNoteWords))
        assertTrue(p.shown(id.tvEditEvents) && p.shown(id.tvDeleteEvents))
        p.tap(id.tvDeleteEvents)
        // The event-mode delete dialog uses the event strings, unlike the birthday ones in
        // deleteConfirmsAndRemoves.
        assertEquals(listOf(p.getString(R.string.delete_events), p.getString(R.string.delete_event_message)), dialog().texts(id.tvSyncAccountForAddEvent, id.tvMessage))
        dialog().v(id.btnCancel).tap()
        assertEquals(2, rows().size)
        val h = preview(cal, "New Year").second
        assertFalse(h.shown(id.tvEditEvents) || h.shown(id.tvDeleteEvents))
    }

    @Test fun editRewritesEventAndReminder() {
        val at = tomorrow(13)
        val eventId = event("Lunch", at, main, 10, note = null)
        val cal = month()
        showMonthOf(cal, at)
        val (pi, p) = preview(cal, "Lunch")
        // A null description shows as empty text.
        assertEquals(listOf(""), p.texts(id.tvDisplayNoteWords))
        val (ei, e) = follow<AddEventsActivity>(p, p.v(id.tvEditEvents))
        assertEquals(listOf("Lunch", fmt(at), "01:00 PM", me, ""),
            e.texts(id.etAddEventName, id.tvAddEventDate, id.tvAddEventTime, id.tvAddSyncedAccount, id.etNote))
        // Only the saved 10-minute reminder's button is white; the others keep the unselected
        // colour.
        assertEquals(Color.parseColor("#8DA3AE").let { listOf(it, Color.WHITE, it, it) },
            listOf(id.btn5Min, id.btn10Min, id.btn15Min, id.btn20Min).map { e.findViewById<TextView>(it).currentTextColor })
        e.type(id.etAddEventName, "Lunch moved")
        e.tap(id.btn20Min)
        e.tap(id.btnCreateEvent)
        // The same row id is rewritten. The note comes back as an empty string from the empty
        // field, and the reminder list is [20] rather than [10, 20].
        assertEquals(listOf(listOf("Lunch moved", "$main", "$eventId", "${at.timeInMillis}", "", "[20]")), rows())
        // Results travel back one screen at a time: form to preview, then preview to month.
        deliver(e, p, ei)
        deliver(p, cal, pi)
        assertEquals(listOf("Lunch moved"), listed(cal))
    }

    /**
     * With birthdays enabled for the second account row, its event is listed, and saving it from
     * the edit form keeps it in that account's calendar.
     */
    @Test fun accountsFilterKeepsEventInItsAccount() {
        val work = calendar("bob@work.example", "Work")
        val at = tomorrow(9)
        event("Bob Birthday", at, work)
        val cal = month()
        showMonthOf(cal, at)
        cal.tap(id.ivCalenderAccount)
        row(dialog().findViewById(id.rvSyncAccountsForAddEvents), 1).v(id.chbBirthdays).performClick()
        dialog().v(id.btnOk).tap()
        val p = preview(cal, "Bob Birthday").second
        assertEquals(listOf("bob@work.example"), p.texts(id.tvDisplaySyncAccountNAme))
        follow<AddEventsActivity>(p, p.v(id.tvEditEvents)).second.tap(id.btnCreateEvent)
        assertEquals(listOf("Bob Birthday" to "$work"), rows().map { it[0] to it[1] })
    }

    /**
     * In birthday mode, the dialog uses the birthday strings, and OK removes the only event row.
     */
    @Test fun deleteConfirmsAndRemoves() {
        event("Sam Birthday", day(20), main, 5)
        val cal = month(id.clBirthday)
        val (pi, p) = preview(cal, "Sam Birthday")
        p.tap(id.tvDeleteEvents)
        assertEquals(listOf(p.getString(R.string.delete_birthday), p.getString(R.string.delete_birthday_message)), dialog().texts(id.tvSyncAccountForAddEvent, id.tvMessage))
        dialog().v(id.btnOk).tap()
        assertEquals(emptyList<Any>(), rows())
        deliver(p, cal, pi)
        assertEquals(emptyList<String>(), listed(cal))
    }

    /**
     * Two "Trip" events with the same title collapse into one, kept from the main calendar with
     * its last reminder, 30. The weekly Gym event gives two instances, on the 3rd and the 10th.
     * The hidden calendar's event is dropped. The untitled event on the 2nd stays, with zero
     * reminder time.
     */
    @Test fun loadMonthEventsDedupsByTitleAndReadsLastReminder() {
        event("Trip", day(12), main, 5, 30)
        event("Trip", day(12), holiday, 15)
        event("Gym", day(3, 7), main, rrule = "FREQ=WEEKLY;COUNT=2")
        event("Hidden", day(12), calendar(me, "Off", visible = 0))
        event(null, day(2))   // an untitled event is kept, and so is what follows it
        val list = ArrayList<CalendarEventModel>()
        val last = day(1).apply { set(DAY_OF_MONTH, getActualMaximum(DAY_OF_MONTH)) }
        // The range runs from the Julian day number of this month's 1st to that of its last day.
        app.loadMonthEvents(DateUtils.julianDayNumber(day(1)), DateUtils.julianDayNumber(last), list)
        assertEquals(listOf(null to 0L, "Gym" to 0L, "Gym" to 0L, "Trip" to 30L), list.map { it.title to it.reminderTime })
        assertEquals(listOf(main.toInt(), me), listOf(list[3].calendarId, list[3].ownerAccount))
    }

    @Test fun julianDaysRoundTripInLocalZone() {
        val saved = TimeZone.getDefault()
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
            // 00:30 on 29 February 2024 in New York is 05:30 UTC; the local date still maps to day
            // 2460370, and formatting that day gives the same date back.
            assertEquals(2460370, DateUtils.julianDayNumber(getInstance().apply { set(2024, 1, 29, 0, 30) }))
            assertEquals("29 February 2024", DateUtils.formatLongDate(DateUtils.julianDayToMillis(2460370)))
        } finally {
            TimeZone.setDefault(saved)
        }
    }

    @Test fun accountsGroupVisibleCalendars() {
        val work = calendar("work@example.com", "Work")
        calendar(me, "Off", visible = 0)
        val cal = month()
        val add = add(cal, "Review").second
        add.tap(id.ivSyncAccount)
        val accounts = dialog().findViewById<RecyclerView>(id.rvSyncAccountsForAddEvents)
        // Personal, holiday and the hidden calendar all belong to me, so they make one row; the
        // work account makes the second.
        assertEquals(2, accounts.adapter!!.itemCount)
        row(accounts, 1).tap()
        dialog().v(id.btnOk).tap()
        assertEquals(listOf("work@example.com"), add.texts(id.tvAddSyncedAccount))
        add.tap(id.btnCreateEvent)
        // Picking the work row saves only into the work calendar.
        assertEquals(listOf("$work"), rows().map { it[1] })
    }

    /**
     * A blank name gets the field error, and a time already past today gets a toast, saves nothing
     * and leaves the form open. In birthday mode, "Sam" is saved as "Sam Birthday", while a name
     * already holding the word in any case stays as typed.
     */
    @Test fun createChecksNameTimeAndBirthdayWord() {
        val cal = month(id.clBirthday)
        val a = add(cal, " ").second
        a.tap(id.btnCreateEvent)
        assertEquals(a.getString(R.string.enter_name), a.findViewById<EditText>(id.etAddEventName).error.toString())
        a.type(id.etAddEventName, "Late")
        val today = getInstance()
        a.tap(id.ivCalender)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run { updateDate(today.get(YEAR), today.get(MONTH), today.get(DAY_OF_MONTH)); getButton(BUTTON_POSITIVE).tap() }
        a.tap(id.ivAddEventCalender)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run { updateTime(0, 0); getButton(BUTTON_POSITIVE).tap() }
        ShadowToast.reset()
        a.tap(id.btnCreateEvent)
        assertEquals(a.getString(R.string.please_select_upcoming_time), ShadowToast.getTextOfLatestToast())
        assertTrue(rows().isEmpty() && !a.isFinishing)
        for (name in listOf("Sam", "Ann's BIRTHDAY")) add(cal, name).second.tap(id.btnCreateEvent)
        // distinct merges the copies saved into each calendar of the account.
        assertEquals(listOf("Sam Birthday", "Ann's BIRTHDAY"), rows().map { it[0] }.distinct())
    }
}
