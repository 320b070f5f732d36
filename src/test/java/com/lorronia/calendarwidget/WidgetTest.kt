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
