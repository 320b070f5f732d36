/*
 * Exercises the home-screen widgets end to end under Robolectric: the month calendar widget, the
 * event list widget and the widget info pager. setUp installs the app host, seeds calendars and
 * grants calendar access, so each test starts with the permission held. Widgets are created and
 * then configured, either through their settings activity (configure) or by writing a row straight
 * into the CountDownDatabase widget table (drawCalendarWidget). Rendering is read back from
 * ShadowAppWidgetManager views, list rows come from WidgetService's view factory, and stored
 * settings come from the DAO. Events are inserted into the CalendarContract provider so that
 * widgets and previews have data.
 */
package com.lorronia.calendarwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ContentValues
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.TextView
import app.ads.banner.IntentKeys
import com.lorronia.calendarwidget.activities.CalenderWidgetSettingActivity
import com.lorronia.calendarwidget.activities.CustomCalendarWidget
import com.lorronia.calendarwidget.activities.EventWidgetSettingActivity
import com.lorronia.calendarwidget.activities.EventsListWidget
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val app get() = AppHost.app
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))
    private val dao get() = CountDownDatabase.getInstance(app).countDownDao()

    @Before
    fun setUp() {
        // Calendars are seeded and access granted before any widget screen opens; tests that need
        // a denial revoke access themselves.
        AppHost.install()
        AppHost.seedCalendars()
        AppHost.grant(*IntentKeys.calendarPermissions())
    }

    /**
     * Opens the settings activity for widgetId, presses its create button and runs 300 ms, so
     * saving and redrawing finish before the caller inspects anything.
     */
    private fun <T : Activity> configure(type: Class<T>, widgetId: Int, button: Int): T {
        val intent = Intent(app, type).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        activity.findViewById<View>(button).performClick()
        AppHost.run(300)
        return activity
    }

    @Test
    fun calendarWidgetIsConfiguredOnceAndDrawsTheMonth() {
        val id = AppHost.createWidget(CustomCalendarWidget::class.java, R.layout.custom_calendar_widget)
        val settings = configure(CalenderWidgetSettingActivity::class.java, id, R.id.btnCreateCalenderWidget)

        // A successful configure reports RESULT_OK and stores a row typed with the calendar
        // widget's string.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertEquals(app.getString(R.string.custom_calendar_widget), dao.getWidgetDetailFromId(id).type)
        // The header shows the short month name in the default locale, matching MMM formatting of
        // the current date.
        val month = widgets.getViewFor(id).findViewById<TextView>(R.id.tvCurrentMonth).text.toString()
        assertEquals(SimpleDateFormat("MMM").format(Date()), month)

        // After the default configure the first week row is visible, so week numbers start out on.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById<View>(R.id.rlWeek_num_0).visibility)

        // The widget's settings button opens the settings in update mode; Update rewrites the row and redraws.
        setTextOpacity(id, 40)
        widgets.getViewFor(id).findViewById<View>(R.id.ivSettingBtn).performClick()
        val update = Robolectric.buildActivity(CalenderWidgetSettingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        // Update mode reads the stored row back, so the 40 written by setTextOpacity shows as 40%.
        assertEquals("40%", update.findViewById<TextView>(R.id.tvtransparencyOftxtPercent).text.toString())
        update.findViewById<View>(R.id.rlSyncAccount).performClick()
        AppHost.run(100)
        val accounts = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvSyncAccountsForWidget)
        val box = { accounts.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.widget.CheckBox>(R.id.cbSelectAcc) }
        // One click leaves the first account unchecked, and a rebind must keep it that way; the
        // second click toggles it back before OK.
        box().performClick()
        accounts.adapter!!.bindViewHolder(accounts.findViewHolderForAdapterPosition(0)!!, 0)   // scrolled off and back
        assertTrue(!box().isChecked)
        box().performClick()
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        // Turning week numbers off and pressing Update hides the week column, while the opacity
        // set earlier survives in the stored JSON.
        update.findViewById<View>(R.id.cbWeakNumbers).performClick()
        update.findViewById<View>(R.id.btnCreateCalenderWidget).performClick()
        AppHost.run(300)
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById<View>(R.id.rlWeek_num_0).visibility)
        assertTrue(dao.getWidgetDetailFromId(id).jsonString.contains("\"opacityOfTextColor\":40"))

        // Only one calendar widget may be configured: the second is refused with the
        // already_widget_added toast and no row is stored for it.
        val second = AppHost.createWidget(CustomCalendarWidget::class.java, R.layout.custom_calendar_widget)
        configure(CalenderWidgetSettingActivity::class.java, second, R.id.btnCreateCalenderWidget)
        assertEquals(app.getString(R.string.already_widget_added), ShadowToast.getTextOfLatestToast())
        assertNull(dao.getWidgetDetailFromId(second))
    }

    /** Stores [opacity] as the widget's text opacity, as an earlier settings visit would have. */
    private fun setTextOpacity(widgetId: Int, opacity: Int) = dao.update(
        dao.getWidgetDetailFromId(widgetId).jsonString.replace(Regex("\"opacityOfTextColor\":\\d+"), "\"opacityOfTextColor\":$opacity"), widgetId)

    /**
     * Places the event at the current instant so that it falls in today's range.
     */
    private fun addEventToday(calendarId: Long, title: String, note: String? = "Bring the card") =
        addEvent(calendarId, title, System.currentTimeMillis(), note)

    /**
     * Inserts a one-hour event (DTEND is start plus 3,600,000 ms) and returns its id, taken from
     * the last segment of the inserted row's URI. EVENT_TIMEZONE is set because the calendar
     * provider requires it for timed events.
     */
    private fun addEvent(calendarId: Long, title: String, start: Long, note: String? = "Bring the card"): Long {
        return app.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, note)
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, start + 60 * 60 * 1000)
            put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().id)
        })!!.lastPathSegment!!.toLong()
    }

    /** The event-list widget's rows, as the widget host gets them from WidgetService. */
    private fun listFactory(widgetId: Int) =
        Robolectric.buildService(com.lorronia.calendarwidget.notification.service.WidgetService::class.java).create().get()
            .onGetViewFactory(Intent().putExtra(IntentKeys.widgetIdKey(), widgetId))

    /**
     * The calendar widget has 42 day cells, six weeks of seven; only visible cells are counted, so
     * the count matches a month's length when cells outside it are hidden.
     */
    private fun shownDays(widget: View) = (0 until 42).map {
        widget.findViewById<android.view.ViewGroup>(app.resources.getIdentifier("day_$it", "id", app.packageName))
    }.filter { it.visibility == View.VISIBLE }

    @Test
    fun calendarWidgetShowsTheMonthsDaysAndMovesByMonth() {
        val id = AppHost.createWidget(CustomCalendarWidget::class.java, R.layout.custom_calendar_widget)
        configure(CalenderWidgetSettingActivity::class.java, id, R.id.btnCreateCalenderWidget)
        val now = java.util.Calendar.getInstance()
        // The visible cells must equal the current month's length, for example 30 for a 30-day
        // month.
        assertEquals(now.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), shownDays(widgets.getViewFor(id)).size)

        // Sleeping past the 800 ms throttle makes sure the first previous-month click is accepted
        // after the clicks made during configure.
        Thread.sleep(850)
        widgets.getViewFor(id).findViewById<View>(R.id.ivPrevBtn).performClick()
        AppHost.run(300)
        now.add(java.util.Calendar.MONTH, -1)
        val month = { widgets.getViewFor(id).findViewById<TextView>(R.id.tvCurrentMonth).text.toString() }
        assertEquals(SimpleDateFormat("MMM").format(now.time), month())
        // A click within 800 ms of the last accepted one is ignored.
        com.lorronia.calendarwidget.activities.ClickThrottle.setStartTime(System.currentTimeMillis())
        widgets.getViewFor(id).findViewById<View>(R.id.ivPrevBtn).performClick()
        AppHost.run(300)
        assertEquals(SimpleDateFormat("MMM").format(now.time), month())
    }

    @Test
    fun eventListWidgetListsTodaysEventsAndOpensTheirDetails() {
        // A second seeding, for another account, returns its pair of calendar ids; only the first
        // is used here.
        val (personal, _) = AppHost.seedCalendars("other@example.com")
        addEventToday(personal, "Dentist")
        val id = AppHost.createWidget(EventsListWidget::class.java, R.layout.events_list_widget)
        configure(EventWidgetSettingActivity::class.java, id, R.id.btnCreateEventWidget)

        val factory = listFactory(id)
        // onDataSetChanged must run before count and getViewAt reflect the provider's events.
        factory.onDataSetChanged()
        assertEquals(1, factory.count)
        // RemoteViews are inflated into a FrameLayout parent so the row's views can be looked up.
        val row = factory.getViewAt(0).apply(app, android.widget.FrameLayout(app))
        assertEquals("Dentist", row.findViewById<TextView>(R.id.tvEventsName).text.toString())

        val preview = Robolectric.buildActivity(
            com.lorronia.calendarwidget.activities.PreviewEventOfEventWidgetActivity::class.java,
            Intent(app, com.lorronia.calendarwidget.activities.PreviewEventOfEventWidgetActivity::class.java).putExtra(IntentKeys.widgetIdKey(), id)
        ).setup().get()
        val list = preview.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvShowPreviewEvent)
        // The preview screen built earlier does not list this later event until its info button is
        // pressed; after that it lists both.
        addEventToday(personal, "Gym", note = null)
        assertEquals(1, list.adapter!!.itemCount)
        preview.findViewById<View>(R.id.ivWidgetInfo).performClick()
        assertEquals(2, list.adapter!!.itemCount)
        // Measuring and laying out the RecyclerView makes it create the child views that
        // getChildAt needs.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // Tapping a row starts the detail screen for that event; an event inserted with a null
        // note shows an empty note text.
        list.getChildAt(0).performClick()
        val detailIntent = AppHost.nextStarted(preview)!!
        val detail = Robolectric.buildActivity(com.lorronia.calendarwidget.activities.DetailScreenOfPreviewActivityOfWidget::class.java, detailIntent).setup().get()
        assertEquals("Dentist", detail.findViewById<TextView>(R.id.tvEventsName).text.toString())
        assertEquals("Bring the card", detail.findViewById<TextView>(R.id.tvDisplayNoteWords).text.toString())
        list.getChildAt(1).performClick()
        val noNote = Robolectric.buildActivity(com.lorronia.calendarwidget.activities.DetailScreenOfPreviewActivityOfWidget::class.java, AppHost.nextStarted(preview)!!).setup().get()
        assertEquals(listOf("Gym", ""), listOf(R.id.tvEventsName, R.id.tvDisplayNoteWords).map { noNote.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun widgetInfoPagesThroughThreePages() {
        val info = Robolectric.buildActivity(com.lorronia.calendarwidget.activities.WidgetActivity::class.java).setup().get()
        val pager = info.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpInfo)
        // The pager starts on page 0 with Previous hidden. Two Next clicks reach index 2, the last
        // page, where Finish appears and closes the activity.
        assertEquals(View.INVISIBLE, info.findViewById<View>(R.id.tvPrevious).visibility)
        info.findViewById<View>(R.id.tvNext).performClick(); AppHost.run(500)
        info.findViewById<View>(R.id.tvNext).performClick(); AppHost.run(500)
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.tvFinish).visibility)
        info.findViewById<View>(R.id.tvFinish).performClick()
        assertTrue(info.isFinishing)
    }

    /** Stores a calendar widget row for [month] directly and lets the widget draw it. */
    private fun drawCalendarWidget(month: java.util.Calendar, calendars: List<Long>, weekNum: Boolean, size: String): View {
        val id = AppHost.createWidget(CustomCalendarWidget::class.java, R.layout.custom_calendar_widget)
        // Skips the settings screen: the model takes its month from month.timeInMillis and its
        // calendars from the given ids converted to Int.
        val model = com.lorronia.calendarwidget.datalayers.database.CalendarWidgetModel(
            -16777216, -1, 72, 72, month.timeInMillis, ArrayList(calendars.map { it.toInt() }), size, weekNum
        )
        dao.insertToWidgetTable(com.lorronia.calendarwidget.datalayers.database.WidgetTableModel(
            widgettId = id, type = app.getString(R.string.custom_calendar_widget),
            jsonString = com.google.gson.Gson().toJson(model), datee = "01-01-2026"))
        // An explicit broadcast carrying the widget id is what the test relies on to redraw from
        // the stored row; 300 ms lets drawing finish.
        app.sendBroadcast(Intent(app, CustomCalendarWidget::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        AppHost.run(300)
        return widgets.getViewFor(id)
    }

    private fun day(widget: View, cell: Int) =
        widget.findViewById<android.view.ViewGroup>(app.resources.getIdentifier("day_$cell", "id", app.packageName))

    @Test
    fun calendarWidgetRulesForWeekRowsDotsAndTextSize() {
        // The personal calendar gets an event on the 10th; the holiday calendar's event on the
        // 12th is not drawn, because only the calendars passed in are used.
        val (personal, holiday) = AppHost.seedCalendars("rules@example.com")
        // May 2026 starts on a Friday and needs a sixth row; February 2026 starts on a Sunday and fills four.
        val may = java.util.Calendar.getInstance().apply { set(2026, java.util.Calendar.MAY, 10, 12, 0) }
        addEvent(personal, "Shown", may.timeInMillis)
        addEvent(holiday, "Not chosen", java.util.Calendar.getInstance().apply { set(2026, java.util.Calendar.MAY, 12, 12, 0) }.timeInMillis)
        // Size "08" is expected to draw dates at 10 sp, so the pixel size checked below is 10
        // times scaledDensity.
        val widget = drawCalendarWidget(may, listOf(personal), weekNum = true, size = "08")
        // With week numbers on, the sixth row shows and the first row's week number reads 18.
        assertEquals(View.VISIBLE, widget.findViewById<View>(R.id.rlWeek_num_5).visibility)
        assertEquals("18", widget.findViewById<TextView>(R.id.week_num_0).text.toString())
        // Cells 0..4 are April; May 1st is cell 5, the 10th cell 14, the 12th cell 16.
        assertEquals(View.INVISIBLE, day(widget, 4).visibility)
        assertEquals("1", day(widget, 5).findViewById<TextView>(R.id.tvCalenderDate).text.toString())
        // Dots mark only days with events from the chosen calendars: visible on cell 14, gone on
        // cell 16.
        assertEquals(View.VISIBLE, day(widget, 14).findViewById<View>(R.id.ivEventDot).visibility)
        assertEquals(View.GONE, day(widget, 16).findViewById<View>(R.id.ivEventDot).visibility)
        val textSize = day(widget, 5).findViewById<TextView>(R.id.tvCalenderDate).textSize
        assertEquals(10f * app.resources.displayMetrics.scaledDensity, textSize, 0.01f)

        val february = java.util.Calendar.getInstance().apply { set(2026, java.util.Calendar.FEBRUARY, 10, 12, 0) }
        // In a month that fills four rows, the week column is hidden when numbers are off, and the
        // sixth row stays gone even when they are on.
        val noWeeks = drawCalendarWidget(february, listOf(personal), weekNum = false, size = "16")
        assertEquals(View.GONE, noWeeks.findViewById<View>(R.id.rlWeek_num_0).visibility)
        val withWeeks = drawCalendarWidget(february, listOf(personal), weekNum = true, size = "16")
        assertEquals(View.GONE, withWeeks.findViewById<View>(R.id.rlWeek_num_5).visibility)
    }

    @Test
    fun eventListWidgetSettingsButtonUpdatesTheDayRange() {
        val (personal, holiday) = AppHost.seedCalendars("range@example.com")
        // This event is 24 hours ahead; with the default range, only today's event is listed.
        addEvent(personal, "Tomorrow", System.currentTimeMillis() + 24 * 60 * 60 * 1000)
        addEventToday(holiday, "Today")
        val id = AppHost.createWidget(EventsListWidget::class.java, R.layout.events_list_widget)
        configure(EventWidgetSettingActivity::class.java, id, R.id.btnCreateEventWidget)
        val factory = listFactory(id)
        factory.onDataSetChanged()
        assertEquals(listOf("Today"), (0 until factory.count).map { factory.getViewAt(it).apply(app, android.widget.FrameLayout(app)).findViewById<TextView>(R.id.tvEventsName).text.toString() })

        setTextOpacity(id, 40)
        // The widget's settings button opens the screen in update mode, so its button reads
        // update_widget and the stored 40% opacity is shown.
        widgets.getViewFor(id).findViewById<View>(R.id.ivSettingButton).performClick()
        val settings = Robolectric.buildActivity(EventWidgetSettingActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        assertEquals(listOf(app.getString(R.string.update_widget), "40%"),
            listOf(R.id.btnCreateEventWidget, R.id.tvtransparencyOftxtPercent).map { settings.findViewById<TextView>(it).text.toString() })
        // Choosing today-and-tomorrow in the day range dialog and pressing Update widens the list
        // to both events, while the stored JSON still holds opacity 40.
        settings.findViewById<View>(R.id.rlShowDayInCalendar).performClick()
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.RadioButton>(R.id.rbTodayAndTomorrow).isChecked = true
        dialog.findViewById<View>(R.id.btnOk).performClick()
        settings.findViewById<View>(R.id.btnCreateEventWidget).performClick()
        AppHost.run(300)

        // The same factory re-reads the stored settings on onDataSetChanged and picks up the new
        // range.
        factory.onDataSetChanged()
        assertEquals(2, factory.count)
        assertTrue(dao.getWidgetDetailFromId(id).jsonString.contains("\"opacityOfTextColor\":40"))
    }

    /**
     * Calendar permission denied for good: the rationale's Allow opens the app's settings. Coming back without the
     * permission reads nothing; coming back with it selects every calendar, and the widget is saved with them.
     */
    @Test
    fun settingsComingBackFromAppSettings() {
        // Runs once for each settings screen with its request code: 21 for the calendar widget and
        // 19 for the event list.
        for ((screen, code, button) in listOf(Triple(CalenderWidgetSettingActivity::class.java, 21, R.id.btnCreateCalenderWidget),
                Triple(EventWidgetSettingActivity::class.java, 19, R.id.btnCreateEventWidget))) {
            // Permission is revoked before each screen so that both start denied.
            shadowOf(app).denyPermissions(*IntentKeys.calendarPermissions())
            val id = if (code == 21) AppHost.createWidget(CustomCalendarWidget::class.java, R.layout.custom_calendar_widget)
                else AppHost.createWidget(EventsListWidget::class.java, R.layout.events_list_widget)
            val settings = Robolectric.buildActivity(screen, Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get()
            // Reports both permissions denied (-1 is PERMISSION_DENIED), taps Allow in the dialog
            // that follows, and returns the settings intent so it can be answered.
            val toAppSettings = {
                settings.onRequestPermissionsResult(code, IntentKeys.calendarPermissions(), intArrayOf(-1, -1))
                org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAllow).performClick()
                shadowOf(settings).nextStartedActivityForResult.intent
            }
            // The first return happens without the permission, so the screen reads nothing and can
            // be sent to settings again.
            shadowOf(settings).receiveResult(toAppSettings(), Activity.RESULT_CANCELED, null)
            val back = toAppSettings()
            // The second return happens with access granted, so all calendars are selected and the
            // saved row lists 2 ids, the pair seeded in setUp.
            AppHost.grant(*IntentKeys.calendarPermissions())
            shadowOf(settings).receiveResult(back, Activity.RESULT_CANCELED, null)
            settings.findViewById<View>(button).performClick()
            AppHost.run(300)
            // The screen's simple name in the message shows which pass failed.
            assertEquals(screen.simpleName, 2, com.google.gson.Gson().fromJson(dao.getWidgetDetailFromId(id).jsonString,
                com.lorronia.calendarwidget.datalayers.database.EventWidgetModel::class.java).lstSyncAccId.size)
        }
    }

    @Test
    fun eventListWidgetIsConfiguredOnce() {
        val id = AppHost.createWidget(EventsListWidget::class.java, R.layout.events_list_widget)
        val settings = configure(EventWidgetSettingActivity::class.java, id, R.id.btnCreateEventWidget)

        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertEquals(app.getString(R.string.event_list_widget), dao.getWidgetDetailFromId(id).type)
        // The event list has the same once-only rule: the second configure is refused with the
        // toast, and the table keeps one row.
        val second = AppHost.createWidget(EventsListWidget::class.java, R.layout.events_list_widget)
        configure(EventWidgetSettingActivity::class.java, second, R.id.btnCreateEventWidget)
        assertEquals(app.getString(R.string.already_widget_added), ShadowToast.getTextOfLatestToast())
        assertTrue(dao.getAllWidgetData().size == 1)
    }
}
