// The host's part, shared by the start command and the tests: what the device and the merged library manifests
// would do before the app runs (the calendar provider, WorkManager's and lifecycle-process's initializers, the
// ad-configuration server's address), the user's answer to the system permission prompt, and the clock.
package host

import android.app.Activity
import android.app.Application
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.provider.CalendarContract
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import app.ads.AppOpenAdManager
import app.ads.banner.ScreenUtils
import app.ads.banner.setAdsEnabled
import app.ads.banner.setInterstitialAd
import com.lorronia.calendarwidget.application.BaseApplication
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.common.module.storage.AppPref
import com.lorronia.calendarwidget.activities.BaseActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Each test gets a new Application while process-wide singletons outlive it: they are cleared here, as a new
     * process would have them.
     */
    fun install(adServer: AdConfigServer? = null) {
        WorkManagerImpl.setDelegate(null)
        clearStatic(WorkManagerImpl::class.java, "sDefaultInstance")
        clearStatic(CountDownDatabase::class.java, "instance")
        clearStatic(AppOpenAdManager::class.java, "instance")
        clearStatic(AppOpenAdManager::class.java, "appOpenAd")
        AppOpenAdManager.getInstance(app as BaseApplication)
        setAdsEnabled(false)
        setInterstitialAd(null)
        ScreenUtils.setInterstitialShowing(false)
        Robolectric.setupContentProvider(CalendarProviderStub::class.java, "com.android.calendar")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        // The process lifecycle starts as a new process's would: nothing started, no stop pending.
        val lifecycle = ProcessLifecycleOwner.get()
        listOf("mStartedCounter", "mResumedCounter").forEach { field(lifecycle.javaClass, it).setInt(lifecycle, 0) }
        listOf("mPauseSent", "mStopSent").forEach { field(lifecycle.javaClass, it).setBoolean(lifecycle, true) }
        BaseActivity.setAppStopped(false)
        WorkManager.initialize(app, Configuration.Builder().build())
        adServer?.let {
            AppPref.getInstance().sharedPreferences.edit().putString(BaseActivity.AD_SERVER_URL_KEY, it.baseUrl).commit()
        }
    }

    private var answered: Any? = null

    private fun field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }

    private fun clearStatic(owner: Class<*>, name: String) = field(owner, name).set(null, null)

    /** The device's calendars: one account with a personal calendar and a holiday calendar, both shown. */
    fun seedCalendars(account: String = "user@example.com") = listOf("Personal", "Holiday").map { name ->
        app.contentResolver.insert(CalendarContract.Calendars.CONTENT_URI, ContentValues().apply {
            put(CalendarContract.Calendars.ACCOUNT_NAME, account)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google")
            put(CalendarContract.Calendars.OWNER_ACCOUNT, account)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name)
            put(CalendarContract.Calendars.CALENDAR_COLOR, 0xFF1E88E5.toInt())
            put(CalendarContract.Calendars.VISIBLE, 1)
        })!!.lastPathSegment!!.toLong()
    }

    /**
     * Puts a widget of [provider] on the home screen and returns its id. A real widget service ignores updates for
     * the invalid id 0 (which the providers send for broadcasts without an id); Robolectric's fails on them, so id 0
     * is given a place too.
     */
    fun createWidget(provider: Class<out AppWidgetProvider>, layout: Int): Int {
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        widgets.addBoundWidget(AppWidgetManager.INVALID_APPWIDGET_ID, AppWidgetProviderInfo().apply {
            this.provider = ComponentName(app, provider)
            initialLayout = layout
        })
        return widgets.createWidget(provider, layout)
    }

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Lets the main looper run for [millis] of device time, in steps, giving real network answers time to come. */
    fun run(millis: Long, step: Long = 100) {
        // Device time moves by step for each 20 ms of real sleep, so with the default step of 100
        // timers and delays run five times faster than on a device, while network replies still
        // get real time.
        var left = millis
        while (left > 0) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    /** Answers the activity's last permission request as the system prompt would: all granted. */
    fun answerPermissionRequest(activity: Activity): Boolean {
        // Unlike the system prompt, which lets the user deny, every requested permission is
        // granted: the zero-filled results are PackageManager.PERMISSION_GRANTED, and a request
        // already answered (the same object) is not answered again.
        val request = shadowOf(activity).lastRequestedPermission ?: return false
        if (request === answered) return false
        answered = request
        grant(*request.requestedPermissions)
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size)
        )
        return true
    }

    fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    /**
     * Launches [intent]'s activity and follows the screens it opens, answering permission prompts,
     * until one opens nothing more within [millis] of device time. Returns the last one.
     */
    fun launch(intent: Intent, millis: Long = 20000): Activity {
        var activity: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
        while (true) {
            var next: Intent? = null
            var waited = 0L
            while (next == null && waited < millis) {
                run(100)
                waited += 100
                answerPermissionRequest(activity)
                next = nextStarted(activity)
            }
            if (next?.component == null) return activity
            // Each next screen is built fresh with setup() while the one that opened it is never
            // paused or stopped, unlike on a device, where the covered activity is stopped.
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }
}
