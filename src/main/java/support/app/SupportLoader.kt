/*
 * install only calls AppOpenAdManager.getInstance with the application and drops the result, so
 * any setup happens inside that call.
 */
package support.app

import app.ads.AppOpenAdManager
import com.lorronia.calendarwidget.application.BaseApplication

/** Starts the app-wide parts at process start: the app-open ad manager follows the activities from here on. */
object SupportLoader {
    fun install(application: BaseApplication) {
        AppOpenAdManager.getInstance(application)
    }
}
