/*
 * Exercises the countdown list, its add and edit form, the countdown widget and the countdown DAO
 * under Robolectric. Tests seed rows through the DAO and open the list from MainActivity's tile.
 * They fill in the form, which the list starts for a result, and call the function openForm
 * returns after the form finishes, so the list gets the result and reloads. Widget tests store a
 * widget row holding the countdown as JSON and inspect the views the widget draws. setUp starts a
 * fresh ad config server each test, with ads off, and tearDown closes it.
 */
package com.lorronia.calendarwidget

import android.app.*
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetManager.EXTRA_APPWIDGET_ID
import android.content.ComponentName
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import app.ads.banner.*
import com.google.gson.Gson
import com.jaredrummler.android.colorpicker.ColorPickerView
import com.lorronia.calendarwidget.activities.*
import com.lorronia.calendarwidget.datalayers.database.*
import com.lorronia.calendarwidget.notification.service.CountDownTimerService
import host.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CountDownTest {
    /**
     * Milliseconds in a minute, an hour and a day.
     */
    private val min = 60_000L; private val hour = 60 * min; private val day = 24 * hour
    private lateinit var server: AdConfigServer
    private val app get() = AppHost.app
    /**
     * Fetched on each use from the database singleton.
     */
    private val dao get() = CountDownDatabase.getInstance(app).countDownDao()
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    @Before fun setUp() {
        server = AdConfigServer("""{"showAds":false}""").start()
        AppHost.install(server)
        AppHost.grant(*IntentKeys.calendarPermissions())
    }

    @After fun tearDown() = server.close()

    /**
     * Id 0 lets the database assign one; 50 is the background opacity that
     * widgetConfigurationStoresCountdownAndWidgetDrawsIt turns into an alpha of 127.
     */
    private fun seed(name: String, at: Long, bg: Int = Color.BLUE, text: Int = Color.WHITE, textOpacity: Int = 72) =
        dao.insert(CountDownModel(0, name, at, bg, text, false, 50, textOpacity))

    /** MainActivity's countdown tile, then the screen it starts. */
    private fun openList(): CountDownActivity {
        // Started intents are pulled until one targets CountDownActivity; generateSequence stops
        // at null, so first throws if none was started.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.click(R.id.clCountDown)
        val next = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == CountDownActivity::class.java.name }
        return Robolectric.buildActivity(CountDownActivity::class.java, next).setup().get().also { AppHost.run(500) }
    }

    /**
     * Only the rows currently attached, in layout order.
     */
    private fun rows(screen: Activity) =
        screen.findViewById<RecyclerView>(R.id.rvCountDown).let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }
    private fun View.texts(vararg ids: Int) = ids.map { findViewById<TextView>(it).text.toString() }
    private fun View.text(id: Int) = texts(id)[0]
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private fun names(screen: Activity) = rows(screen).map { it.text(R.id.tvCountDownName) }
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * Returns the raw visibility constant, compared against View.GONE or View.VISIBLE.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility

    /** Builds the form [click] starts; the returned function hands its result back to the list. */
    private fun openForm(list: Activity, click: () -> Unit): Pair<AddCountDownActivity, () -> Unit> {
        click()
        val started = shadowOf(list).nextStartedActivityForResult
        val form = Robolectric.buildActivity(AddCountDownActivity::class.java, started.intent).setup().get()
        return form to {
            // Hands over whatever result code and intent the form recorded, then lets the list
            // reload.
            shadowOf(list).receiveResult(started.intent, shadowOf(form).resultCode, shadowOf(form).resultIntent)
            AppHost.run(500)
        }
    }

    private fun pickColour(form: Activity, tile: Int, colour: Int, opacity: Int?) {
        form.click(tile)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<ColorPickerView>(R.id.colorPickerView).setColor(colour)
        // A null opacity leaves the seek bar unchanged.
        opacity?.let { dialog.findViewById<SeekBar>(R.id.sbOpacity).progress = it }
        dialog.findViewById<View>(R.id.btnOk).performClick()
    }

    private fun pickTime(form: Activity, h: Int, m: Int) {
        form.click(R.id.ivCountDownTime)
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply { updateTime(h, m); getButton(BUTTON_POSITIVE).performClick() }
        AppHost.run(100)
    }

    @Test fun listShowsSavedCountdownsNewestFirst() {
        val now = System.currentTimeMillis()
        // Seeded Trip, Call, Exam, so listing newest first gives Exam, Call, Trip.
        seed("Trip", now + 3 * day + hour); seed("Call", now + 150 * min); seed("Exam", now - hour)
        val list = openList()
        assertEquals(listOf("Exam", "Call", "Trip"), names(list))
        val times = rows(list).map { it.text(R.id.tvCountDownTime) }
        // The past countdown reads complete, and 3 days plus an hour reads in whole days; the
        // middle one is checked separately.
        assertEquals(listOf("CountDown complete", "3 days to go"), times - times[1])
        assertTrue(times[1], times[1].matches(Regex("2h, (29|30)m"))) // the minute may turn while the screen opens
        val trip = rows(list)[2]
        // The date cells show day number and short weekday, together matching the "dd EEE"
        // pattern.
        assertEquals(DateUtils.formatWithPattern(now + 3 * day + hour, "dd EEE"), trip.text(R.id.tvDate) + " " + trip.text(R.id.tvDays))
    }

    @Test fun plusButtonCreatesCountdownFromTheForm() {
        val list = openList()
        assertEquals(View.VISIBLE, list.shown(R.id.llEmptyViewMain))
        val (form, back) = openForm(list) { list.click(R.id.ivAddCountDown) }
        form.findViewById<EditText>(R.id.etAddCountDownName).setText("Trip")
        val date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 5) }
        form.click(R.id.ivCountDownCalender)
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            updateDate(date[Calendar.YEAR], date[Calendar.MONTH], date[Calendar.DAY_OF_MONTH]); getButton(BUTTON_POSITIVE).performClick()
        }
        AppHost.run(100) // the dialog's button answers through a posted message
        pickTime(form, 10, 30)
        pickColour(form, R.id.rlSetBackGround, Color.RED, 40)
        pickColour(form, R.id.rlSetTextBackground, Color.YELLOW, null)
        // The colour name carries a trailing comma, followed by the opacity percent.
        assertEquals("#FF0000,40%", form.text(R.id.tvBackgroundColorName) + form.text(R.id.tvtransparencyOfBgPercent))
        form.click(R.id.btnCreateCountDown)
        assertTrue(form.isFinishing)
        back()
        // The saved row keeps both colours, the 40% opacity and the picked date at 10:30.
        assertEquals(listOf("Trip", Color.RED, Color.YELLOW, 40, DateUtils.formatDate(date.timeInMillis) + " 10:30"),
            with(dao.getAllCountDownEvents().single()) {
                listOf(name, backgroundColor, textColor, opacityOfBackgroundColor, DateUtils.formatTime(dateTime, "dd-MM-yyyy HH:mm")) })
        assertEquals(listOf("Trip"), names(list))
        assertEquals(View.GONE, list.shown(R.id.llEmptyViewMain))
    }

    @Test fun formRefusesEmptyNameAndPastTime() {
        val list = openList()
        val (form, _) = openForm(list) { list.click(R.id.ivAddCountDown) }
        val name = form.findViewById<EditText>(R.id.etAddCountDownName)
        form.click(R.id.btnCreateCountDown)
        assertEquals(app.getString(R.string.enter_name), name.error.toString())
        name.setText("Trip")
        pickTime(form, 0, 0)
        // Picking 00:00 today already warns with a toast, and pressing create warns a second time.
        assertEquals(1, ShadowToast.shownToastCount())
        form.click(R.id.btnCreateCountDown)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals(app.getString(R.string.please_select_upcoming_time), ShadowToast.getTextOfLatestToast())
        assertFalse(form.isFinishing)
        assertTrue(dao.getAllCountDownEvents().isEmpty())
    }

    @Test fun formSavesAtTheShownDefaultTime() {
        val list = openList()
        val (form, back) = openForm(list) { list.click(R.id.ivAddCountDown) }
        form.findViewById<EditText>(R.id.etAddCountDownName).setText("Call")
        val shown = form.text(R.id.tvCountDownDate) + " " + form.text(R.id.tvCountDownTime)
        form.click(R.id.btnCreateCountDown)
        assertTrue(form.isFinishing)
        back()
        // The untouched default date and time must be what gets saved; uppercase evens out AM/PM
        // case.
        assertEquals(listOf(shown.uppercase()), dao.getAllCountDownEvents().map { DateUtils.formatTime(it.dateTime, "dd MMMM yyyy hh : mm a").uppercase() })
    }

    /**
     * Without its table, the load fails, and the list shows the generic error toast.
     */
    @Test fun databaseErrorWhileLoadingShowsAMessage() {
        CountDownDatabase.getInstance(app).openHelper.writableDatabase.execSQL("DROP TABLE countDown_table")
        openList()
        assertEquals(app.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
    }

    @Test fun editIconUpdatesRowAndTheWidgetShowingIt() {
        val at = System.currentTimeMillis() + 3 * day + hour
        seed("Trip", at, textOpacity = 30)
        val widgetId = AppHost.createWidget(CountDownWidget::class.java, R.layout.count_down_widget)
        dao.insertToWidgetTable(WidgetTableModel(0, widgetId, app.getString(R.string.countDownTimerWidget),
            Gson().toJson(dao.getAllCountDownEvents()[0]), "d"))
        val list = openList()
        val (form, back) = openForm(list) { rows(list)[0].findViewById<View>(R.id.ivEditCountdown).performClick() }
        val name = form.findViewById<EditText>(R.id.etAddCountDownName)
        // The edit form is prefilled from the seed: blue background at 50%, white text at 30%.
        assertEquals(listOf("Trip", DateUtils.formatTime(at, "dd, MMMM yyyy"), "#0000FF,", "50%", "#FFFFFF", "30%"), form.window.decorView.texts(
            R.id.etAddCountDownName, R.id.tvCountDownDate, R.id.tvBackgroundColorName, R.id.tvtransparencyOfBgPercent, R.id.tvTextColorName,
            R.id.tvtransparencyOfTextPercent))
        name.setText("Flight")
        form.click(R.id.btnCreateCountDown)
        AppHost.run(300)
        back()
        // Renaming keeps the text opacity, and the widget bound to the countdown shows the new
        // name.
        assertEquals(listOf("Flight" to 30), dao.getAllCountDownEvents().map { it.name to it.opacityOfTextColor })
        assertEquals("Flight", widgets.getViewFor(widgetId).text(R.id.tvAppwidget_text))
        assertEquals(listOf("Flight"), names(list))
    }

    @Test fun longPressSelectsAndDeleteRemovesSelectedRows() {
        // Shown newest first, the rows read C, B, A.
        listOf("A", "B", "C").forEach { seed(it, System.currentTimeMillis() + 2 * day) }
        val list = openList()
        rows(list)[0].performLongClick()
        rows(list)[1].performClick()
        list.click(R.id.ivDeleteList)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()
        AppHost.run(300)
        // Rows 0 and 1 (C and B) were selected, so only A is left on screen and in the database,
        // and the delete icon hides again.
        assertEquals(listOf("A"), names(list))
        assertEquals(listOf("A"), dao.getAllCountDownEvents().map { it.name })
        assertEquals(View.GONE, list.shown(R.id.ivDeleteList))
    }

    @Test fun tapsAndSelectAllToggleAndBackClearsSelectionFirst() {
        listOf("A", "B").forEach { seed(it, System.currentTimeMillis() + 2 * day) }
        val list = openList()
        rows(list)[0].performLongClick()
        // Tapping the only selected row clears the selection and hides delete.
        rows(list)[0].performClick()
        assertEquals(View.GONE, list.shown(R.id.ivDeleteList))
        rows(list)[0].performLongClick()
        list.click(R.id.ivSelection)
        AppHost.run(200)
        assertEquals(View.VISIBLE, rows(list)[1].findViewById<View>(R.id.ivSelectCountDown).visibility)
        // A second select-all tap clears everything and brings back the add icon.
        list.click(R.id.ivSelection)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(list.shown(R.id.ivDeleteList), list.shown(R.id.ivAddCountDown)))
        rows(list)[1].performLongClick()
        // The first back press only clears the selection; the second finishes.
        list.onBackPressed()
        assertFalse(list.isFinishing)
        assertEquals(View.GONE, list.shown(R.id.ivDeleteList))
        list.onBackPressed()
        assertTrue(list.isFinishing)
    }

    @Test fun widgetConfigurationStoresCountdownAndWidgetDrawsIt() {
        seed("Trip", System.currentTimeMillis() + 3 * day + hour, Color.BLUE, Color.YELLOW)
        val widgetId = AppHost.createWidget(CountDownWidget::class.java, R.layout.count_down_widget)
        val configure = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, CountDownActivity::class.java)
            .putExtra(EXTRA_APPWIDGET_ID, widgetId)
        val screen = Robolectric.buildActivity(CountDownActivity::class.java, configure).setup().get()
        AppHost.run(500)
        rows(screen)[0].performClick()
        // In configure mode, tapping a row returns OK with the widget id and records the widget
        // row.
        assertEquals(listOf(Activity.RESULT_OK, widgetId), shadowOf(screen).run { listOf(resultCode, resultIntent.getIntExtra(EXTRA_APPWIDGET_ID, -1)) })
        assertEquals(app.getString(R.string.countDownTimerWidget), dao.getWidgetDetailFromId(widgetId).type)
        val started = shadowOf(app).nextStartedService // the service draws the widget every second
        assertEquals(CountDownTimerService::class.java.name, started.component!!.className)
        val service = Robolectric.buildService(CountDownTimerService::class.java, started).create().startCommand(0, 1)
        AppHost.run(1200)
        val view = widgets.getViewFor(widgetId)
        // 3 days plus an hour shows 3 whole days.
        assertEquals(listOf("Trip", "3"), view.texts(R.id.tvAppwidget_text, R.id.tvNumberOfDays))
        assertEquals(Color.YELLOW, view.findViewById<TextView>(R.id.tvAppwidget_text).currentTextColor)
        // 50% opacity of 255 is 127.5, drawn as 127.
        assertEquals(127, view.findViewById<ImageView>(R.id.ivBg).imageAlpha)
        service.destroy()
        app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(EXTRA_APPWIDGET_ID, widgetId)
            .setComponent(ComponentName(app, CountDownWidget::class.java)))
        AppHost.run(200)
        // The deleted broadcast removes the widget row.
        assertNull(dao.getWidgetDetailFromId(widgetId))
    }

    private fun draw(block: (RemoteViews) -> Unit): View =
        RemoteViews(app.packageName, R.layout.count_down_widget).also(block).apply(app, FrameLayout(app))

    @Test fun widgetClockWrapsMidnightHidesZeroUnitsAndShowsZerosWhenPast() {
        val w = CountDownWidget()
        // 23:00:00 to 01:30:05 passes midnight and gives 2 h 30 min 5 s.
        val wrap = draw { w.updateTimeRemaining("23:00:00", "01:30:05", "HH:mm:ss", it) }
        assertEquals(listOf("02", "30", "05"), wrap.texts(R.id.tvHourCount, R.id.tvMinCount, R.id.tvSecCount))
        val short = draw { w.updateTimeRemaining("10:00:00", "10:05:07", "HH:mm:ss", it) }
        // With zero hours left, the hour field hides.
        assertEquals(View.GONE, short.findViewById<View>(R.id.tvHourCount).visibility)
        assertEquals(listOf("05", "07"), short.texts(R.id.tvMinCount, R.id.tvSecCount))
        val now = System.currentTimeMillis()
        val today = DateUtils.formatDate(now)
        // Two and a half hours plus two seconds ahead shows 02 h 30 min.
        val soon = draw { w.updateDaysRemaining(today, today, "dd-MM-yyyy", now + 150 * min + 2_000, it, app) }
        assertEquals(listOf("02", "30"), soon.texts(R.id.tvHourCount, R.id.tvMinCount))
        val past = draw { w.updateDaysRemaining(today, today, "dd-MM-yyyy", now - hour, it, app) }
        // A time already past shows zeros in every field.
        assertEquals(listOf("00", "00", "00"), past.texts(R.id.tvHourCount, R.id.tvMinCount, R.id.tvSecCount))
    }

    @Test fun countdownTextSwitchesToDaysAtOneFullDayAndDurationWrapsMidnight() {
        // Waits, for at most about 16 s, until the clock is in a minute's first 45 s, so the
        // formatted minute cannot turn during the asserts.
        repeat(80) { if (System.currentTimeMillis() % min < 45_000) return@repeat; Thread.sleep(200) } // keep "HH:mm" steady
        val now = System.currentTimeMillis() / min * min
        fun text(at: Long) = DateUtils.countdownText(DateUtils.formatDate(now), DateUtils.formatDate(at), "dd-MM-yyyy", at)
        // Thirty seconds short of a full day still shows hours and minutes.
        assertEquals("23h, 59m", text(now + day - 30_000))
        assertEquals("1 days to go", text(now + day + 30 * min))
        // 23:30 to 00:15 wraps past midnight, giving 45 minutes.
        assertEquals("45m", DateUtils.durationBetween("23:30", "00:15", "HH:mm"))
        assertEquals("2h, 40m", DateUtils.durationBetween("09:05", "11:45", "HH:mm"))
    }

    @Test fun daoMatchesWidgetRowsByWidgetIdAndDeletesSeveral() {
        listOf(7, 8).forEach { dao.insertToWidgetTable(WidgetTableModel(0, it, "countDownTimerWidget", "{$it}", "d")) }
        dao.update("{c}", 7)
        // The update matches only widget 7, and widget 9 was never stored, so it reads null.
        assertEquals(listOf("{c}", "{8}", null), listOf(7, 8, 9).map { dao.getWidgetDetailFromId(it)?.jsonString })
        dao.deleteWidget(intArrayOf(7, 8))
        assertTrue(dao.getAllWidgetData().isEmpty())
    }
}
