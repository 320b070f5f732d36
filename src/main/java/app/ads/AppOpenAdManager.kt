/*
 * Manages a single app open ad. loadAd fetches one through the Google Mobile Ads SDK and records
 * when it arrived, showAdIfAvailable shows it over the activity last tracked by the lifecycle
 * callbacks, and dismissing the ad clears it and starts the next load. The ad and the showing flag
 * live in the companion object, so every caller shares them, while the load time belongs to the
 * instance. Both entry points act only when all three flags passed in are true.
 */
package app.ads

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.format.DateUtils
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.appopen.AppOpenAd
import com.lorronia.calendarwidget.application.BaseApplication
import java.util.Date

class AppOpenAdManager(myApplication: BaseApplication) : Application.ActivityLifecycleCallbacks {

    /**
     * Set on start and resume and cleared on any destroy; an ad can only be shown while this holds
     * an activity.
     */
    private var currentActivity: Activity? = null
    private val application: BaseApplication = myApplication
    private var loadTime: Long = 0

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    /**
     * Compares elapsed milliseconds with numHours hours, so 4 gives a limit of 14,400,000 ms.
     * While loadTime is still 0, the difference is the whole epoch time and the result is false.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = DateUtils.HOUR_IN_MILLIS
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * An ad counts as available only if one is cached and was loaded under four hours ago; an
     * older ad is treated as missing and gets reloaded.
     */
    fun isAdAvailable(): Boolean {
        return appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: AppOpenAdManager? = null
        private var appOpenAd: AppOpenAd? = null
        private var isShowing = false


        /**
         * The first call creates the manager, whose init registers it for lifecycle callbacks.
         * Later calls return that same instance and ignore the argument.
         */
        fun getInstance(baseApplication: BaseApplication): AppOpenAdManager? {
            if (instance == null) {
                instance = AppOpenAdManager(baseApplication)
            }

            return instance
        }
    }

    fun loadAd(isAppFirstTime: Boolean, isBillingInit: Boolean, isPurchased: Boolean) {
        if (!isAppFirstTime || !isBillingInit || !isPurchased) {
            return
        }
        // Skips the request while a fresh ad is already cached.
        if (isAdAvailable()) {
            return
        }

        val loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {

            // Only success is handled: storing the ad and stamping the time makes isAdAvailable
            // true for the next four hours.
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                AppOpenAdManager.appOpenAd = appOpenAd
                loadTime = Date().time
            }
        }
        val request: AdRequest = AdRequest.Builder().build()
        AppOpenAd.load(
            application,
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            request,
            loadCallback
        )
    }


    fun showAdIfAvailable(
        isAppFirstTime: Boolean, isBillingInit: Boolean, isPurchased: Boolean
    ) {
        if (!isAppFirstTime || !isBillingInit || !isPurchased) {
            return
        }
        // While an ad is on screen or none is fresh, this requests a load instead of showing
        // anything.
        if (isShowing || !isAdAvailable()) {
            loadAd(isAppFirstTime, isBillingInit, isPurchased)
            return
        }


        val fullScreenContentCallback: FullScreenContentCallback =
            object : FullScreenContentCallback() {
                // Drops the used ad and clears the flag, then preloads the next ad with the same
                // flags.
                override fun onAdDismissedFullScreenContent() {
                    appOpenAd = null
                    isShowing = false
                    loadAd(isAppFirstTime, isBillingInit, isPurchased)
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                }

                override fun onAdShowedFullScreenContent() {
                    isShowing = true
                }
            }
        // With no tracked activity nothing is shown, and the cached ad stays for a later call.
        currentActivity?.let {
            appOpenAd?.show(it)
        }
        appOpenAd?.fullScreenContentCallback = fullScreenContentCallback
    }

    override fun onActivityDestroyed(activity: Activity) {
        currentActivity = null
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {

    }

    override fun onActivityStopped(activity: Activity) {

    }
}
