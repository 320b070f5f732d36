// The host's part, shared by the start command and the tests: what the device and the merged library manifests
// would do before the app runs (the calendar provider, WorkManager's and lifecycle-process's initializers, the
// ad-configuration server's address), the user's answer to the system permission prompt, and the clock.
package host

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.work.Configuration
import androidx.work.WorkManager
import com.common.module.storage.AppPref
import com.lorronia.calendarwidget.activities.BaseActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

object AppHost {
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun install(adServer: AdConfigServer? = null) {
        Robolectric.setupContentProvider(CalendarProviderStub::class.java, "com.android.calendar")
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java)
        WorkManager.initialize(app, Configuration.Builder().build())
        adServer?.let {
            AppPref.getInstance().sharedPreferences.edit().putString(BaseActivity.AD_SERVER_URL_KEY, it.baseUrl).commit()
        }
    }

    private var answered: Any? = null

    fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Lets the main looper run for [millis] of device time, in steps, giving real network answers time to come. */
    fun run(millis: Long, step: Long = 100) {
        var left = millis
        while (left > 0) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            left -= step
        }
    }

    /** Answers the activity's last permission request as the system prompt would: all granted. */
    fun answerPermissionRequest(activity: Activity): Boolean {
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
            activity = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
        }
    }
}
