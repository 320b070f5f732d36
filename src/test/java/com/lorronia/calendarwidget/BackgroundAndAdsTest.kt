/*
 * Drives the app under Robolectric through its background work and ad gates: the countdown
 * service's ticks, which schedule event reminders and refresh widgets; the reminder and
 * twice-daily notification workers; push messages; and banner, interstitial, app-open and promo
 * ads. Every test instance starts its own AdConfigServer answering showAds false and grants
 * calendar and notification permissions. Time moves forward through AppHost.run, and WorkManager
 * state is checked through stored WorkSpec rows. Ads need three gates open: IS_FROM_PLAY_STORE,
 * the stored ads flag, and no REMOVE_ADS_KEY.
 */
package com.lorronia.calendarwidget

import android.app.*
import android.appwidget.AppWidgetManager
import android.content.*
import android.provider.CalendarContract.*
import android.view.*
import androidx.work.*
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import app.ads.banner.*
import com.common.module.storage.AppPref
import com.google.android.gms.ads.*
import com.google.firebase.messaging.RemoteMessage
import com.lorronia.calendarwidget.activities.*
import com.lorronia.calendarwidget.datalayers.database.*
import com.lorronia.calendarwidget.notification.push.service.FCMIntentService
import com.lorronia.calendarwidget.notification.service.CountDownTimerService
import com.lorronia.calendarwidget.notification.workmanager.*
import com.lorronia.calendarwidget.worker.WorkerSeconds
import host.AdConfigServer
import host.AppHost
import host.AppHost.app
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.*
import java.util.TimeZone
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit.*

@RunWith(RobolectricTestRunner::class)
class BackgroundAndAdsTest {
    // JUnit builds a new instance for each test, so every test starts a fresh server, and tearDown
    // closes it.
    private val server = AdConfigServer("""{"showAds":false}""").start()
    private val pref get() = AppPref.getInstance()
    private val wm get() = WorkManager.getInstance(app)
    private val posted: List<Notification> get() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
    private val now get() = System.currentTimeMillis()

    @Before
    fun setUp() {
        AppHost.install(server)
        AppHost.grant(*IntentKeys.calendarPermissions(), android.Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        // setDefault(null) returns the JVM to its original time zone, undoing any localHour call.
        server.close(); TimeZone.setDefault(null)
    }

    // Picks a whole-hour UTC offset that makes the local clock read hour now, and makes that
    // offset the default zone. With UTC at 20 and hour 6: (6 − 20) % 24 is −14, since Kotlin's %
    // keeps the sign; adding 36 gives 22, % 24 keeps 22, and subtracting 12 gives +10, so 20 + 10
    // wraps to 6. Offsets stay between −12 and +11.
    private fun localHour(hour: Int): ZoneOffset =
        ZoneOffset.ofHours(((hour - ZonedDateTime.now(ZoneOffset.UTC).hour) % 24 + 36) % 24 - 12)
            .also { TimeZone.setDefault(TimeZone.getTimeZone(it)) }

    private fun addEvent(title: String, start: Long, reminder: Int): Long {
        val cr = app.contentResolver
        // Each event gets a new visible calendar of its own. The event lasts one minute and keeps
        // Asia/Tokyo as its zone whatever the default zone is.
        val cal = cr.insert(Calendars.CONTENT_URI, ContentValues().apply { put(Calendars.VISIBLE, 1) })!!
        val ev = cr.insert(Events.CONTENT_URI, ContentValues().apply {
            put(Events.CALENDAR_ID, ContentUris.parseId(cal)); put(Events.TITLE, title)
            put(Events.DTSTART, start); put(Events.DTEND, start + 60_000); put(Events.EVENT_TIMEZONE, "Asia/Tokyo")
        })!!
        cr.insert(Reminders.CONTENT_URI, ContentValues().apply { put(Reminders.EVENT_ID, ContentUris.parseId(ev)); put(Reminders.MINUTES, reminder) })
        return start
    }

    private fun startServiceFromMain(): CountDownTimerService {
        // With the local clock at noon, the events these tests add 30 to 50 minutes ahead all fall
        // on today's date.
        localHour(12)
        val intent = shadowOf(Robolectric.buildActivity(MainActivity::class.java).setup().get()).nextStartedService
        return Robolectric.buildService(CountDownTimerService::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun reminders() = wm.getWorkInfosByTag(WorkerSeconds::class.java.name).get()
    // Reads the stored WorkSpec on a separate thread and blocks on get(), so the call returns the
    // row or rethrows the failure.
    private fun spec(id: java.util.UUID) = Executors.newSingleThreadExecutor().submit<WorkSpec> {
        WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(id.toString())
    }.get()

    // Polls at most 100 times, each after AppHost.run(100), and returns the first finished state;
    // if no finished state appears after 100 rounds, the test fails.
    private fun run(worker: Class<out ListenableWorker>, data: Data = Data.EMPTY): WorkInfo.State {
        val request = OneTimeWorkRequest.Builder(worker).setInputData(data).build()
        wm.enqueue(request)
        repeat(100) { AppHost.run(100); wm.getWorkInfoById(request.id).get().state.let { if (it.isFinished) return it } }
        throw AssertionError("work did not finish")
    }

    // Returns the title, the body text and the class a tap would open; a null component yields
    // null rather than failing.
    private fun shown(n: Notification) = listOf(n.extras.getString(Notification.EXTRA_TITLE),
        n.extras.getCharSequence(Notification.EXTRA_TEXT).toString(), shadowOf(n.contentIntent).savedIntent.component?.className)

    @Test
    fun serviceSchedulesTodaysReminderOnItsFirstTick() {
        val service = startServiceFromMain()
        val start = addEvent("Standup", now + MINUTES.toMillis(40), 10)
        assertNotNull(shadowOf(service).lastForegroundNotification)
        AppHost.run(1100)
        val work = reminders().single()
        assertTrue(work.tags.any { it.startsWith("Standup") && it != "Standup" })
        val input = spec(work.id).input
        // The reminder carries the title, the exact start time and the event's own zone rather
        // than the device's zone.
        assertEquals(listOf("Standup", start, "Asia/Tokyo"), listOf(input.getString("eventTitle"), input.getLong("eventTime", 0), input.getString("eventTimeZone")))
        // Only the dates are compared: EVENT_TIME must hold a time from today.
        assertEquals(DateUtils.formatDate(now), DateUtils.formatDate(pref.sharedPreferences.getLong("EVENT_TIME", 0)))
    }

    @Test
    fun reminderDelayPastEventsAndOnceADay() {
        startServiceFromMain()
        val start = addEvent("Future", now + MINUTES.toMillis(30), 15)
        addEvent("Past", now - 60_000, 0)
        AppHost.run(1100)
        val work = reminders().single()
        // The expected delay is start − 15 min − now: 30 − 15 gives 15 minutes, about 900 000 ms,
        // with 5 s allowed for the clock moving between readings. The past event gets no work.
        assertEquals((start - MINUTES.toMillis(15) - now).toDouble(), spec(work.id).initialDelay.toDouble(), 5000.0)
        addEvent("Later", now + MINUTES.toMillis(50), 0)
        AppHost.run(3000)   // EVENT_TIME is today: later ticks read nothing
        assertEquals(1, reminders().size)
    }

    @Test
    fun widgetsRefreshedEveryTickOrOnceADay() {
        val dao = CountDownDatabase.getInstance(app).countDownDao()
        val types = listOf(R.string.countDownTimerWidget, R.string.event_list_widget, R.string.custom_calendar_widget)
        // Widget ids 101, 102 and 103 are bound to the three providers, and each row stores the
        // matching type name with a stored day long past.
        listOf(CountDownWidget::class.java, EventsListWidget::class.java, CustomCalendarWidget::class.java).forEachIndexed { i, c ->
            shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(101 + i, ComponentName(app, c))
            dao.insertToWidgetTable(WidgetTableModel(0, 101 + i, app.getString(types[i]),
                """{"textColor":2,"currDateForMonthAndYear":0,"lstSyncAccId":[5],"textSize":"s","weekNum":true}""", "01-01-2000"))
        }
        startServiceFromMain()
        AppHost.run(2100)
        val sent = shadowOf(app).broadcastIntents.map { it.component?.className?.substringAfterLast('.') }
        // In that time the countdown widget received two broadcasts, while the list and calendar
        // widgets received one each; the two rows checked below now carry today's date.
        assertEquals(listOf(2, 1, 1), listOf("CountDownWidget", "EventsListWidget", "CustomCalendarWidget").map { w -> sent.count { it == w } })
        val today = DateUtils.formatDate(now)
        assertEquals(today, dao.getWidgetDetailFromId(102).datee)
        val calendar = dao.getWidgetDetailFromId(103).also { assertEquals(today, it.datee) }
        val moved = com.google.gson.Gson().fromJson(calendar.jsonString, CalendarWidgetModel::class.java)
        // The calendar widget's JSON is rewritten with currDateForMonthAndYear moved from 0 to
        // today, while weekNum keeps its stored true.
        assertTrue(moved.weekNum && today == DateUtils.formatDate(moved.currDateForMonthAndYear))
    }

    @Test
    fun repeatedStartRunsOneLoopAndDestroyEndsIt() {
        val dao = CountDownDatabase.getInstance(app).countDownDao()
        val id = AppHost.createWidget(CountDownWidget::class.java, R.layout.count_down_widget)
        dao.insertToWidgetTable(WidgetTableModel(0, id, app.getString(R.string.countDownTimerWidget), "{}", "01-01-2000"))
        // Two start commands go to one service. Counting only two broadcasts after 2100 shows a
        // single loop, where two loops would have doubled the count.
        val service = Robolectric.buildService(CountDownTimerService::class.java).create().startCommand(0, 1).startCommand(0, 2)
        val ticks = { shadowOf(app).broadcastIntents.count { it.component?.className == CountDownWidget::class.java.name } }
        AppHost.run(2100)
        assertEquals(2, ticks())
        service.destroy()
        AppHost.run(2100)
        assertEquals(2, ticks())
    }

    @Test
    fun reminderWorkerPostsTitleAndStartTimeInTheEventZone() {
        // 1 700 000 000 000 ms is 22:13 UTC, and Asia/Kolkata's +05:30 gives 03:43 AM, so the text
        // uses the event's zone rather than the default zone.
        run(WorkerSeconds::class.java, Data.Builder().putString("eventTitle", "Dentist")
            .putLong("eventTime", 1_700_000_000_000L).putString("eventTimeZone", "Asia/Kolkata").build())
        val n = posted.single()
        assertEquals(listOf("Dentist", "03:43 AM", CountDownTimerService::class.java.name), shown(n))
        assertTrue(shadowOf(n.contentIntent).isServiceIntent)   // a tap starts the service
    }

    @Test
    fun dailyNotificationScheduledFromMainAndPosted() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val start = wm.getWorkInfosByTag(NotificationWorkStart::class.java.name).get().single()
        // The first request waits until the next notification window, within one minute of
        // minutesUntilNextWindow.
        assertEquals(MINUTES.toMillis(minutesUntilNextWindow()).toDouble(), spec(start.id).initialDelay.toDouble(), 60_000.0)
        run(NotificationWorkStart::class.java)
        val unique = NotificationWorkManager::class.java.name
        val periodic = wm.getWorkInfosForUniqueWork(unique).get().single()
        // The unique periodic work repeats every 12 hours and needs a connected network.
        assertEquals(HOURS.toMillis(12), spec(periodic.id).intervalDuration)
        assertEquals(NetworkType.CONNECTED, spec(periodic.id).constraints.requiredNetworkType)
        run(NotificationWorkStart::class.java)   // KEEP: the same schedule stays
        assertEquals(periodic.id, wm.getWorkInfosForUniqueWork(unique).get().single().id)
        run(NotificationWorkManager::class.java)
        assertEquals(listOf(app.getString(R.string.app_name), app.getString(R.string.notification_description),
            SplashActivity::class.java.name), shown(posted.last()))
        // With ads removed the worker still succeeds but posts nothing, so the count taken before
        // the run must stay the same.
        pref.setValue("REMOVE_ADS_KEY", true)
        val count = posted.size
        assertEquals(WorkInfo.State.SUCCEEDED, run(NotificationWorkManager::class.java))
        assertEquals(count, posted.size)
    }

    @Test
    fun nextWindowIsTheNextNineOrTwentyOneOClock() {
        for (hour in listOf(6, 14, 22)) {
            val at = ZonedDateTime.now(localHour(hour))
            val nine = at.withHour(9).withMinute(0).withSecond(0).withNano(0)
            // The expected window is the first of today's 09:00, today's 21:00 or tomorrow's 09:00
            // that lies after now. At 6 that is about 180 minutes away, at 14 about 420, and at 22
            // about 660, less the current minutes.
            val next = listOf(nine, nine.plusHours(12), nine.plusDays(1)).first { it.isAfter(at) }
            assertEquals("at $hour", Duration.between(at, next).toMinutes().toDouble(), minutesUntilNextWindow().toDouble(), 1.0)
        }
    }

    @Test
    fun pushMessageWithTitleAndBodyIsShown() {
        Robolectric.buildService(FCMIntentService::class.java).create().get()
            .onMessageReceived(RemoteMessage(RemoteMessage.Notification("Sale", "Half price")))
        val n = posted.single()
        assertEquals(listOf("Sale", "Half price", SplashActivity::class.java.name), shown(n))
    }

    @Test
    fun pushMessagesThatPostNothing() {
        val service = Robolectric.buildService(FCMIntentService::class.java).create().get()
        // Each message lacks one requirement: first no notification, then no title, then no body.
        // The last message is complete but is sent after REMOVE_ADS_KEY is set, so nothing at all
        // may be posted.
        service.onMessageReceived(RemoteMessage(data = mapOf("k" to "v")))
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification(null, "b")))
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("t", null)))
        pref.setValue("REMOVE_ADS_KEY", true)
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("t", "b")))
        assertTrue(posted.isEmpty())
    }

    private fun enableAds() {
        // Opens two of the three gates; REMOVE_ADS_KEY is left at its false default.
        pref.setValue("IS_FROM_PLAY_STORE", true); setAdsEnabled(true)
    }

    private fun openCountDown(main: Activity): Activity {
        // Clicks the countdown tile, then builds CountDownActivity from the intent MainActivity
        // started, so the activity receives the real extras.
        main.findViewById<View>(R.id.clCountDown).performClick()
        return Robolectric.buildActivity(CountDownActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
            .also { AppHost.run(300) }
    }

    // Counts only AdView objects that are direct children of rlAds; nested views and other views
    // are ignored.
    private fun ads(a: Activity) = a.findViewById<ViewGroup>(R.id.rlAds).run { (0 until childCount).map(::getChildAt).filterIsInstance<AdView>() }

    @Test
    fun adsShownWithAllGatesOpen() {
        enableAds()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(AdSize.MEDIUM_RECTANGLE, ads(main).single().adSize)
        val screen = openCountDown(main)
        assertEquals(1, ads(screen).size)
        val before = AdRequest.count
        // While the interstitial dialog shows, shouldSkipStopHandling is true, and dismissing the
        // dialog clears it.
        screen.showInterstitial(); AppHost.run(100)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertTrue(ScreenUtils.shouldSkipStopHandling())
        assertEquals(before + 1, AdRequest.count)   // the next one is loaded at once
        ShadowDialog.getLatestDialog().dismiss(); AppHost.run(100)
        assertFalse(ScreenUtils.shouldSkipStopHandling())
    }

    @Test
    fun noAdRequestedWhenAnyGateIsClosed() {
        for (gate in 0..2) {
            // Exactly one gate is closed per round: 0 means not from the store, 1 means ads
            // disabled and 2 means ads removed. No round may make an ad request, add an AdView or
            // show a dialog.
            pref.setValue("IS_FROM_PLAY_STORE", gate != 0); setAdsEnabled(gate != 1); pref.setValue("REMOVE_ADS_KEY", gate == 2)
            val before = AdRequest.count
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val screen = openCountDown(main)
            screen.showInterstitial()
            assertEquals("gate $gate", before, AdRequest.count)
            assertTrue(ads(main).isEmpty() && ads(screen).isEmpty() && ShadowDialog.getShownDialogs().isEmpty())
        }
    }

    @Test
    fun appOpenAdShownWhenTheAppComesBack() {
        enableAds()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        AppHost.run(300)
        // Stopping the only screen shows nothing while it is in the background; resuming it shows
        // exactly one app-open dialog.
        controller.pause().stop(); AppHost.run(1000)
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        controller.start().resume(); AppHost.run(300)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        ShadowDialog.getLatestDialog().dismiss()
        ScreenUtils.setInterstitialShowing(true)   // an interstitial's own screen is not the app leaving
        // With the interstitial flag set, another stop and resume add no second dialog.
        controller.pause().stop(); AppHost.run(1000)
        controller.start().resume(); AppHost.run(300)
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun promoBannerFromStoredAdDataOpensItsStoreLink() {
        // use closes the promo server when the block ends, even on failure. The per-test server
        // keeps running but is no longer asked, because the stored URL points at the promo server.
        AdConfigServer("""{"showAds":true,"changeStatus":{"appLogo":"","description":"d","buttonText":"Name##Install","playStoreUrl":"https://example.invalid/app"}}""").start().use { promo ->
            pref.sharedPreferences.edit().putString(BaseActivity.AD_SERVER_URL_KEY, promo.baseUrl).commit()
            val intent = Intent(app, CountDownActivity::class.java).putExtra(IntentKeys.openedFromMainKey(), true)
            val screen = Robolectric.buildActivity(CountDownActivity::class.java, intent).setup().get()
            AppHost.run(2000)
            assertTrue(ads(screen).isEmpty())
            val banner = screen.findViewById<ViewGroup>(R.id.rlAds)
            val shown = banner.childCount
            screen.showBanner(banner)   // asked again, as on a resume: the promo is replaced, not stacked
            assertEquals(shown, banner.childCount)
            screen.findViewById<View>(R.id.rlMain).performClick()
            // A click on rlMain starts an activity whose data is the stored playStoreUrl.
            assertEquals("https://example.invalid/app", shadowOf(screen).nextStartedActivity.dataString)
        }
    }
}
