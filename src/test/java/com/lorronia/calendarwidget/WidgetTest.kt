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
        AppHost.install()
        AppHost.seedCalendars()
        AppHost.grant(*IntentKeys.calendarPermissions())
    }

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

        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertEquals(app.getString(R.string.custom_calendar_widget), dao.getWidgetDetailFromId(id).type)
        val month = widgets.getViewFor(id).findViewById<TextView>(R.id.tvCurrentMonth).text.toString()
        assertEquals(SimpleDateFormat("MMM").format(Date()), month)

        val second = AppHost.createWidget(CustomCalendarWidget::class.java, R.layout.custom_calendar_widget)
        configure(CalenderWidgetSettingActivity::class.java, second, R.id.btnCreateCalenderWidget)
        assertEquals(app.getString(R.string.already_widget_added), ShadowToast.getTextOfLatestToast())
        assertNull(dao.getWidgetDetailFromId(second))
    }

    private fun addEventToday(calendarId: Long, title: String): Long {
        val start = System.currentTimeMillis() + 60 * 60 * 1000
        return app.contentResolver.insert(CalendarContract.Events.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, "Bring the card")
            put(CalendarContract.Events.DTSTART, start)
            put(CalendarContract.Events.DTEND, start + 60 * 60 * 1000)
            put(CalendarContract.Events.EVENT_TIMEZONE, java.util.TimeZone.getDefault().id)
        })!!.lastPathSegment!!.toLong()
    }

    private fun shownDays(widget: View) = (0 until 42).map {
        widget.findViewById<android.view.ViewGroup>(app.resources.getIdentifier("day_$it", "id", app.packageName))
    }.filter { it.visibility == View.VISIBLE }

    @Test
    fun calendarWidgetShowsTheMonthsDaysAndMovesByMonth() {
        val id = AppHost.createWidget(CustomCalendarWidget::class.java, R.layout.custom_calendar_widget)
        configure(CalenderWidgetSettingActivity::class.java, id, R.id.btnCreateCalenderWidget)
        val now = java.util.Calendar.getInstance()
        assertEquals(now.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), shownDays(widgets.getViewFor(id)).size)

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
        val (personal, _) = AppHost.seedCalendars("other@example.com")
        addEventToday(personal, "Dentist")
        val id = AppHost.createWidget(EventsListWidget::class.java, R.layout.events_list_widget)
        configure(EventWidgetSettingActivity::class.java, id, R.id.btnCreateEventWidget)

        val factory = Robolectric.buildService(com.lorronia.calendarwidget.notification.service.WidgetService::class.java).create().get()
            .onGetViewFactory(Intent().putExtra(IntentKeys.widgetIdKey(), id))
        factory.onDataSetChanged()
        assertEquals(1, factory.count)
        val row = factory.getViewAt(0).apply(app, android.widget.FrameLayout(app))
        assertEquals("Dentist", row.findViewById<TextView>(R.id.tvEventsName).text.toString())

        val preview = Robolectric.buildActivity(
            com.lorronia.calendarwidget.activities.PreviewEventOfEventWidgetActivity::class.java,
            Intent(app, com.lorronia.calendarwidget.activities.PreviewEventOfEventWidgetActivity::class.java).putExtra(IntentKeys.widgetIdKey(), id)
        ).setup().get()
        val list = preview.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rvShowPreviewEvent)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        val detailIntent = AppHost.nextStarted(preview)!!
        val detail = Robolectric.buildActivity(com.lorronia.calendarwidget.activities.DetailScreenOfPreviewActivityOfWidget::class.java, detailIntent).setup().get()
        assertEquals("Dentist", detail.findViewById<TextView>(R.id.tvEventsName).text.toString())
        assertEquals("Bring the card", detail.findViewById<TextView>(R.id.tvDisplayNoteWords).text.toString())
    }

    @Test
    fun widgetInfoPagesThroughThreePages() {
        val info = Robolectric.buildActivity(com.lorronia.calendarwidget.activities.WidgetActivity::class.java).setup().get()
        val pager = info.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpInfo)
        assertEquals(View.INVISIBLE, info.findViewById<View>(R.id.tvPrevious).visibility)
        info.findViewById<View>(R.id.tvNext).performClick(); AppHost.run(500)
        info.findViewById<View>(R.id.tvNext).performClick(); AppHost.run(500)
        assertEquals(2, pager.currentItem)
        assertEquals(View.VISIBLE, info.findViewById<View>(R.id.tvFinish).visibility)
        info.findViewById<View>(R.id.tvFinish).performClick()
        assertTrue(info.isFinishing)
    }

    @Test
    fun eventListWidgetIsConfiguredOnce() {
        val id = AppHost.createWidget(EventsListWidget::class.java, R.layout.events_list_widget)
        val settings = configure(EventWidgetSettingActivity::class.java, id, R.id.btnCreateEventWidget)

        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertEquals(app.getString(R.string.event_list_widget), dao.getWidgetDetailFromId(id).type)
        val second = AppHost.createWidget(EventsListWidget::class.java, R.layout.events_list_widget)
        configure(EventWidgetSettingActivity::class.java, second, R.id.btnCreateEventWidget)
        assertEquals(app.getString(R.string.already_widget_added), ShadowToast.getTextOfLatestToast())
        assertTrue(dao.getAllWidgetData().size == 1)
    }
}
