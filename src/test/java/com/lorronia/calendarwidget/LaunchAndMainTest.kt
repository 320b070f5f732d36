/*
 * Drives the app's launch path and home screen under Robolectric, from SplashActivity through
 * MainActivity and the screens it opens. Each test installs the app host, sometimes against an
 * AdConfigServer that serves an ad or promo JSON. Small helpers shape the device: an offline
 * network, a store install source, permission grants and rationale flags. The test then steps
 * simulated time and checks started intents, permission requests, dialogs and stored preferences.
 * The open helper checks the next started intent and builds that activity from it, so each hop
 * carries its extras forward. Billing's answer outlives a single test, so @After resets it to
 * NONE.
 */
package com.lorronia.calendarwidget

import android.app.Activity
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.net.ConnectivityManager
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.ads.banner.*
import billing.Billing
import billing.Billing.Purchase
import com.common.module.storage.AppPref
import com.lorronia.calendarwidget.activities.*
import com.lorronia.calendarwidget.notification.service.CountDownTimerService
import com.lorronia.calendarwidget.notification.workmanager.NotificationWorkStart
import host.AdConfigServer
import host.AppHost as H
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric.buildActivity as build
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class LaunchAndMainTest {
    private val MAIN = MainActivity::class.java
    private val app get() = H.app
    private val pref get() = AppPref.getInstance().sharedPreferences
    /**
     * The calendar permission set that the splash and Main request; request assertions compare
     * against this exact array.
     */
    private val cal = IntentKeys.calendarPermissions()
    /**
     * One denial for each requested permission, passed to onRequestPermissionsResult to act as the
     * user refusing both.
     */
    private val no = intArrayOf(PERMISSION_DENIED, PERMISSION_DENIED)
    /**
     * Ad config that turns ads on and carries a status change; buttonText is split at ## into name
     * and button label, so this yields "Name" and "Install".
     */
    private val promo = """{"showAds":true,"changeStatus":{"appLogo":"android.resource://com.lorronia.calendarwidget/drawable/img_empty_countdown","description":"d","buttonText":"Name##Install","playStoreUrl":"https://example.invalid/app"}}"""

    /**
     * Resets Billing's answer to NONE after each test so that a paid or pending answer cannot
     * carry into later tests.
     */
    @After
    fun reset() = Billing.setAnswer(Purchase.NONE)

    /**
     * Clearing the active network makes the app see no connection, which puts the splash on its
     * fixed 3 s path.
     */
    private fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    /**
     * Marks the app as installed by the store installer; the tests show that the 15 s splash wait
     * and the purchase icon depend on this.
     */
    private fun fromStore() = shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, "com.android.vending", "com.android.vending")
    /**
     * Sets the rationale flag for every calendar permission: true makes Allow in the denial dialog
     * request again, and false sends the user to the app's system settings.
     */
    private fun rationale(show: Boolean) = cal.forEach { shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(it, show) }
    private fun splash() = build(SplashActivity::class.java).setup().get()
    /**
     * Runs the whole launch from a splash intent and returns the activity it ends on, such as
     * MainActivity or DemoActivity.
     */
    private fun launch() = H.launch(Intent(app, SplashActivity::class.java))
    /**
     * Asserts that from started cls next, then builds cls from that same intent so extras such as
     * comeFromDemo reach it; fails at once if nothing, or something else, was started.
     */
    private fun <T : Activity> open(from: Activity, cls: Class<T>): T {
        val next = H.nextStarted(from)
        assertEquals(cls.name, next?.component?.className)
        return build(cls, next).setup().get()
    }
    /** Offline launch, calendar permissions granted: the splash opens Main after 3 s. */
    private fun main(): MainActivity {
        // Granting first lets the splash skip its own request and start Main once 3 s have passed;
        // 3100 leaves a margin past that timer.
        offline(); H.grant(*cal)
        val s = splash(); H.run(3100)
        return open(s, MAIN)
    }
    /**
     * performClick returns true only when a click listener ran, so this also fails when the view
     * has no handler.
     */
    private fun click(a: Activity, id: Int) = assertTrue(a.findViewById<View>(id).performClick())
    /**
     * Searches the most recently shown dialog and returns null when that dialog lacks the view.
     */
    private fun dialog(id: Int): View? = ShadowDialog.getLatestDialog().findViewById(id)
    private fun tap(id: Int) = assertTrue(dialog(id)!!.performClick())
    private fun dialogText(id: Int) = (dialog(id) as TextView).text.toString()
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun inApp(a: Activity) = a.findViewById<View>(R.id.ivInApp).visibility
    /**
     * Missing keys read as false.
     */
    private fun flag(key: String) = pref.getBoolean(key, false)
    /**
     * The shadow's record of the latest permission request; it stays null until the activity asks.
     */
    private fun req(a: Activity) = shadowOf(a).lastRequestedPermission

    @Test // 1
    fun offlineSplashWaits3sAsksAndOpensMain() {
        H.install(); offline()
        val s = splash()
        assertEquals("Version 1.0.2", text(s, R.id.tvAppVersion))
        // No request exists at 2900 ms and one does exist 200 ms later, which pins the request to
        // the 3 s mark; 100 is the splash's request code.
        H.run(2900); assertNull(req(s))
        H.run(200)
        assertEquals(100, req(s).requestCode); assertArrayEquals(cal, req(s).requestedPermissions)
        H.answerPermissionRequest(s)
        open(s, MAIN)
    }

    @Test
    fun splashWait15sOnlyOnlineFromStoreWithAds() {
        // Without a store install source the splash waits 3000 ms and Main has started by 3500.
        // From the store it waits 15000 ms: nothing has started at 14500 and Main has started by
        // 16000.
        AdConfigServer("""{"showAds":false}""").start().use { server ->
            H.install(server); H.grant(*cal)
            val notStore = splash(); H.run(3500)
            assertEquals(3000, notStore.delayMillis)
            assertEquals(MAIN.name, H.nextStarted(notStore)?.component?.className)
            fromStore()
            val s = splash(); H.run(14500)
            assertEquals(15000, s.delayMillis); assertNull(H.nextStarted(s))
            H.run(1500); open(s, MAIN)
            setAdsEnabled(true) // timer starts at once; the interstitial ends the wait
            val ad = splash(); H.run(200); open(ad, MAIN)
            // A paid answer plus a stored REMOVE_ADS_KEY brings the wait back to 3000 ms, even
            // though the install source is still the store.
            Billing.setAnswer(Purchase.PURCHASED); AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
            assertEquals(3000, splash().delayMillis)
        }
    }

    @Test
    fun splashDenialRationaleAsksAgainOrSettings() {
        H.install(); offline()
        val s = splash(); H.run(3100)
        val title = s.getString(R.string.contact_permission_msg)
        // Denials arriving after the 3100 ms request must show the permission dialog titled with
        // contact_permission_msg.
        s.onRequestPermissionsResult(100, cal, no)
        assertEquals(title, dialogText(R.id.tvPermissionTitle))
        val first = req(s)
        // With the rationale flag on, Allow issues a new request object under the same code 100.
        rationale(true); tap(R.id.tvAllow)
        assertNotSame(first, req(s)); assertEquals(100, req(s).requestCode)
        s.onRequestPermissionsResult(100, cal, no)
        // With the flag off, Allow opens this app's details screen in system settings for a
        // result, again under code 100.
        rationale(false); tap(R.id.tvAllow)
        val settings = shadowOf(s).nextStartedActivityForResult
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action); assertEquals(100, settings.requestCode)
        // Clearing the recorded dialogs makes sure the title read next comes from a dialog shown
        // after the settings result.
        ShadowDialog.reset()
        shadowOf(s).receiveResult(settings.intent, Activity.RESULT_CANCELED, null) // still denied
        assertEquals(title, dialogText(R.id.tvPermissionTitle))
        // Skip goes on to Main with the permission still denied.
        tap(R.id.tvSkip)
        open(s, MAIN)
    }

    @Test // 2
    fun adAnswerIsStoredAndReachesMain() {
        AdConfigServer("""{"showAds":true}""").start().use { server ->
            H.install(server)
            // The launch must end on Main, and the server's answer must appear in what
            // app.readFile() returns.
            assertTrue(launch() is MainActivity)
            assertTrue(app.readFile().contains("\"showAds\":true"))
            // An answer without a changeStatus block leaves isStatusChanged false.
            assertTrue(isAdsEnabled()); assertFalse(flag("isStatusChanged"))
            assertEquals(1, server.requests.size) // Main uses the known configuration
        }
    }

    @Test
    fun adServerErrorOrDownStillReachesMain() {
        AdConfigServer("{}", 500).start().use { server ->
            H.install(server)
            assertTrue(launch() is MainActivity)
            // A 500 answer stores nothing, so the file reads empty and ads stay off.
            assertEquals("", app.readFile()); assertFalse(isAdsEnabled())
            assertEquals(2, server.requests.size) // Splash, then Main asks again
        }
        val down = AdConfigServer("{}").start()
        // Points the stored ad server URL at a server that is then closed, so the request cannot
        // connect; the splash must still open Main within 4000 ms.
        pref.edit().putString(BaseActivity.AD_SERVER_URL_KEY, down.baseUrl).commit()
        down.close()
        val s = splash(); H.run(4000)
        open(s, MAIN)
    }

    @Test // 3
    fun statusChangeLeadsToPromoAndItsButtons() {
        AdConfigServer(promo).start().use { server ->
            H.install(server)
            // A changeStatus block sends the launch to DemoActivity instead of Main.
            val demo = launch() as DemoActivity
            val logo = demo.findViewById<android.widget.ImageView>(R.id.ivLogo)
            // The logo arrives asynchronously, so this polls in 100 ms steps for up to 5 s (50 ×
            // 100) before asserting.
            repeat(50) { if (logo.drawable == null) H.run(100) }
            assertNotNull(logo.drawable)   // loaded through Glide
            assertEquals("d", text(demo, R.id.tvDescription))
            assertEquals("Name", text(demo, R.id.tvName)); assertEquals("Install", text(demo, R.id.tvNavigate))
            click(demo, R.id.tvNavigate)
            assertEquals("https://example.invalid/app", H.nextStarted(demo)?.dataString)
            // Skip opens Main flagged comeFromDemo. Half a second later Main must neither start
            // another screen nor finish, so it does not bounce back to the promo.
            click(demo, R.id.tvSkip)
            val main = open(demo, MAIN)
            assertTrue(main.intent.getBooleanExtra("comeFromDemo", false))
            H.run(500)
            assertNull(H.nextStarted(main)?.component); assertFalse(main.isFinishing)
        }
    }

    @Test
    fun offlineStoredStatusOpensPromo() {
        // An online launch first stores a status whose buttonText has no ##. The server is closed
        // before the offline splash runs, so the promo must come from what was stored.
        AdConfigServer(promo.replace("Name##Install", "Get it")).start().use { H.install(it); launch() }
        offline()
        val s = splash(); H.run(3100)
        val demo = open(s, DemoActivity::class.java)
        // Text in one part goes to the button label alone, and the name view does not get it.
        assertEquals("Get it", text(demo, R.id.tvNavigate)); assertNotEquals("Get it", text(demo, R.id.tvName))
        demo.onBackPressed()
        assertTrue(demo.isFinishing)
    }

    @Test // 4
    fun tilesAskPermissionThenOpen() {
        H.install()
        val main = main()
        // Each tile has its own request code. 13 (birthday) and 14 (event) open
        // CustomCalenderActivity, and 15 (countdown) opens CountDownActivity. Only 13 sets the
        // birthday extra, and only 15 sets openedFromMain.
        for ((tile, code) in listOf(R.id.clBirthday to 13, R.id.clEvent to 14, R.id.clCountDown to 15)) {
            // Denying before each click makes every tile ask, whatever the previous round left
            // behind.
            shadowOf(app).denyPermissions(*cal)
            click(main, tile)
            assertEquals(code, req(main).requestCode)
            assertTrue(H.answerPermissionRequest(main))
            val next = H.nextStarted(main)!!
            assertEquals(code == 13, next.getBooleanExtra(IntentKeys.birthdayKey(), false))
            assertEquals(code == 15, next.getBooleanExtra(IntentKeys.openedFromMainKey(), false))
            val cls = if (code == 15) CountDownActivity::class.java else CustomCalenderActivity::class.java
            assertEquals(cls.name, next.component?.className)
            build(cls, next).setup()
        }
        // The widget tile opens WidgetActivity with no permission step.
        click(main, R.id.clWidget)
        open(main, WidgetActivity::class.java)
    }

    @Test
    fun mainDenialRationaleAsksAgainOrSettings() {
        H.install()
        val main = main(); shadowOf(app).denyPermissions(*cal)
        click(main, R.id.clBirthday)
        // Main's denial dialog has the fixed title checked below. The two paths match the splash:
        // with the rationale on, Allow asks again under code 13; with it off, Allow opens the
        // app's details settings with a package: URI.
        main.onRequestPermissionsResult(13, cal, no)
        assertEquals("Calendar Permission", dialogText(R.id.tvPermissionTitle))
        val first = req(main)
        rationale(true); tap(R.id.tvAllow)
        assertNotSame(first, req(main)); assertEquals(13, req(main).requestCode)
        main.onRequestPermissionsResult(13, cal, no)
        rationale(false); tap(R.id.tvAllow)
        val settings = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals("package:" + app.packageName, settings.dataString)
        // Because the permission is granted before the settings result comes back, Main acts on
        // the birthday tile even with RESULT_CANCELED and starts its screen with the birthday
        // extra.
        H.grant(*cal)
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null)
        assertTrue(H.nextStarted(main)!!.getBooleanExtra(IntentKeys.birthdayKey(), false))
    }

    @Test
    fun rateOpensStoreAndBackOffersExit() {
        H.install()
        val main = main()
        // Rate now opens the store listing through a market URI built from the package name.
        click(main, R.id.ivRateHome); tap(R.id.tvRateNow)
        assertEquals("market://details?id=" + app.packageName, H.nextStarted(main)?.dataString)
        // Back does not finish Main at once; it shows a dialog whose button reads Exit, and
        // tapping that button finishes Main.
        main.onBackPressed()
        assertFalse(main.isFinishing); assertEquals("Exit", dialogText(R.id.tvNoThanx))
        tap(R.id.tvNoThanx)
        assertTrue(main.isFinishing)
    }

    @Test
    fun mainStartsServiceWorkAndNotifications() {
        H.install()
        val main = main()
        // Main issues its own permission request on start, with code 333.
        assertEquals(333, req(main).requestCode)
        val service = shadowOf(app).nextStartedService
        assertEquals(CountDownTimerService::class.java.name, service.component?.className)
        assertEquals(main.getString(R.string.set_reminder_for_upcoming_event), service.getStringExtra(IntentKeys.serviceMessageKey()))
        // Exactly one notification job is queued under the tag made from NotificationWorkStart's
        // class name.
        val work = WorkManager.getInstance(app).getWorkInfosByTag(NotificationWorkStart::class.java.name).get().single()
        // The WorkSpec is read on another thread because Room rejects main-thread queries by
        // default. Its initial delay in minutes must be within one of minutesUntilNextWindow().
        val delay = CompletableFuture.supplyAsync {
            WorkManagerImpl.getInstance(app).workDatabase.workSpecDao().getWorkSpec(work.id.toString())!!.initialDelay }.get()
        assertTrue(Math.abs(delay / 60000 - minutesUntilNextWindow()) <= 1)
        // Once the service is reported as running, a new Main must not start it a second time.
        val running = ActivityManager.RunningServiceInfo().apply { this.service = ComponentName(app, CountDownTimerService::class.java) }
        shadowOf(app.getSystemService(ActivityManager::class.java)).setServices(listOf(running))
        build(MAIN).setup()
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test // 5
    fun settingsRows() {
        H.install()
        val main = main(); click(main, R.id.ivEnd)
        val set = open(main, SettingActivity::class.java)
        // License opens LicenseDetailActivity, whose WebView loads the license page bundled in
        // assets.
        click(set, R.id.tvLicense)
        val web = open(set, LicenseDetailActivity::class.java).findViewById<WebView>(R.id.wvAll)
        assertEquals("file:///android_asset/license/license.html", shadowOf(web).lastLoadedUrl)
        // Share starts a chooser, and the intent wrapped in EXTRA_INTENT carries text ending in
        // this package's store id.
        click(set, R.id.tvShare)
        val shared = H.nextStarted(set)!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + app.packageName))
        // Check update shows a dialog with an Update now view, and the back arrow finishes the
        // settings screen.
        click(set, R.id.tvCheckUpdate); assertNotNull(dialog(R.id.tvUpdateNow))
        click(set, R.id.ivBackArrow); assertTrue(set.isFinishing)
    }

    @Test // 6
    fun purchaseGoesThroughBilling() {
        AdConfigServer("""{"showAds":true}""").start().use { server ->
            H.install(server); fromStore()
            val main = launch()
            // A store install with ads on shows the purchase icon.
            assertEquals(View.VISIBLE, inApp(main))
            click(main, R.id.ivInApp); tap(R.id.tvBuy)
            // With Billing answering NONE, Buy leaves REMOVE_ADS_KEY unset; the same taps set it
            // only after a PURCHASED answer.
            assertFalse(flag("REMOVE_ADS_KEY"))
            Billing.setAnswer(Purchase.PURCHASED) // only this call makes the stand-in answer paid
            click(main, R.id.ivInApp); tap(R.id.tvBuy)
            assertTrue(flag("REMOVE_ADS_KEY"))
        }
    }

    @Test
    fun purchaseIconRulesAndOffline() {
        H.install()
        // When the app is not from the store, the purchase icon is hidden.
        assertEquals(View.GONE, inApp(main()))
        fromStore()
        val main = main()
        assertEquals(View.VISIBLE, inApp(main))
        // Tapping the icon shows the purchase dialog with a close button.
        click(main, R.id.ivInApp); assertNotNull(dialog(R.id.ivClose))
        // A paid answer plus the stored flag hides the icon again on a new Main.
        Billing.setAnswer(Purchase.PURCHASED); AppPref.getInstance().setValue("REMOVE_ADS_KEY", true)
        assertEquals(View.GONE, inApp(main()))
    }

    @Test
    fun checkPurchaseStoresAnswerPendingOneDialog() {
        AdConfigServer("""{"showAds":false}""").start().use { server ->
            H.install(server)
            // The flag starts true, so the assertions can see the pending answer clear it.
            pref.edit().putBoolean("REMOVE_ADS_KEY", true).commit()
            Billing.setAnswer(Purchase.PENDING)
            assertTrue(launch() is MainActivity)
            // PENDING clears REMOVE_ADS_KEY and sets IS_PURCHASE_PENDING, and exactly one buy
            // dialog is showing, one that has no Cancel view.
            assertFalse(flag("REMOVE_ADS_KEY")); assertTrue(flag("IS_PURCHASE_PENDING"))
            val pending = ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(R.id.tvBuy) != null }
            assertEquals(1, pending.size); assertNull(pending[0].findViewById(R.id.tvCancel))
        }
    }
}
