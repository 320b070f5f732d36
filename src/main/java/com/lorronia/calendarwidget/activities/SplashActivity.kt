/*
 * Runs the launch screen. onCreate decides whether to start the splash flow; init then loads an
 * interstitial ad and starts a countdown whose length comes from stored flags and connectivity.
 * The countdown ending, the ad loading, or a 3 s retry after a failed ad load all lead into
 * checkPermissionsAndProceed, which either navigates or requests requiredPermissions. The
 * navigated, permissionRequested and splashFinished flags stop these steps from running twice and
 * decide whether leaving the screen ends the process.
 */
package com.lorronia.calendarwidget.activities

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import app.calendar.callbacks.CompletionListener
import app.ads.banner.*
import app.ads.banner.PermissionUtils
import com.common.module.storage.AppPref
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.lorronia.calendarwidget.R
import java.util.ArrayList

class SplashActivity : BaseActivity(), CompletionListener {
    /**
     * Kept so the ad callbacks can cancel the countdown when they take over navigation.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set by the first navigateNext call, so later calls from the timer, an ad callback or a
     * permission result return at once.
     */
    private var navigated = false
    /**
     * Stays false until navigation or the hand-off to app settings; while false, onStop and back
     * press end the process.
     */
    private var splashFinished = false
    private var permissionRequested = false
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set by loadDelayConfig before the timer is built; readable outside, writable only here.
     */
    var delayMillis = 0
        private set

    override fun getLayoutId(): Int? {
        return R.layout.activity_splash
    }

    private fun init() {
        setAppStopped(false)
        // Without the version view, init returns before loading the ad or starting the timer, so
        // no navigation is scheduled.
        if (findViewById<AppCompatTextView>(R.id.tvAppVersion) == null) {
            return
        }
        showVersion()
        loadInterstitialAd()
        loadDelayConfig()
        // onTick is empty, so only onFinish matters; with a 15000 ms delay it fires after 15 s
        // unless an ad callback cancels the timer first.
        countDownTimer = object : CountDownTimer(delayMillis.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                checkPermissionsAndProceed()
            }
        }.start()
    }

    private fun cancelTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun checkPermissionsAndProceed() {
        // Once a request has been made, later timer or ad triggers do nothing; the flow resumes
        // only from onRequestPermissionsResult or onActivityResult.
        if (permissionRequested) {
            return
        }
        if (requiredPermissions.isNotEmpty()) {
            if (PermissionUtils.hasPermissions(this, requiredPermissions)) {
                navigateNext()
            } else {
                permissionRequested = true
                PermissionUtils.dismissPermissionDialog()
                requestPermissionsNow()
            }
        } else {
            navigateNext()
        }
    }

    private fun loadInterstitialAd() {
        if (isAdsEnabled()) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                this,
                "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID",
                adRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        interstitialAd = ad
                        // A loaded ad ends the wait early: the countdown is dropped and the
                        // permission check runs at once.
                        cancelTimer()
                        checkPermissionsAndProceed()
                    }

                    override fun onAdFailedToLoad(adError: LoadAdError) {
                        interstitialAd = null
                        // The countdown is replaced by a fixed 3000 ms wait, so a failed load
                        // moves on about 3 s later whatever delayMillis is.
                        cancelTimer()
                        Handler(Looper.getMainLooper()).postDelayed({
                            cancelTimer()
                            checkPermissionsAndProceed()
                        }, 3000L)
                    }
                }
            )
        }
    }

    // Shorter splash when ads are removed, when offline or when not installed from the Play Store
    private fun loadDelayConfig() {
        // The checks run in order and any 3000 sticks: online, ads not removed and from the store
        // gives 15000; offline or not from the store gives 3000.
        delayMillis = if (AppPref.getInstance().getValue("REMOVE_ADS_KEY", false)!!) 3000 else 15000
        if (!isInternetAvailable()) {
            delayMillis = 3000
        }
        if (!AppPref.getInstance().getValue("IS_FROM_PLAY_STORE", false)!!) {
            delayMillis = 3000
        }
    }

    private fun navigateNext() {
        if (navigated) return
        navigated = true

        // Goes to DemoActivity only when offline with isStatusChanged stored as true; otherwise
        // MainActivity opens through startScreen.
        if (!isInternetAvailable() && AppPref.getInstance().getValue("isStatusChanged", false)!!) {
            startActivity(Intent(this@SplashActivity, DemoActivity::class.java))
            finish()
        } else {
            val mainIntent = Intent(this, MainActivity::class.java)
            startScreen(mainIntent)
        }
        // Uses the install-source flag stored in onCreate; if no ad has loaded, interstitialAd is
        // null and the ?. call does nothing.
        if (AppPref.getInstance().getValue("IS_FROM_PLAY_STORE", false)!!) {
            interstitialAd?.show(this)
        }
        // Set before finish so that the onStop which follows does not end the process.
        splashFinished = true
        finish()
    }

    private fun proceed() {
        navigateNext()
    }

    private fun showVersion() {
        val versionText: TextView? = findViewById<AppCompatTextView>(R.id.tvAppVersion)
        versionText?.let {
            val version = "1.0.2"
            it.text = getString(R.string.version) + version
        }
    }

    private fun showPermissionRationale(requestCode: Int, title: String, message: String) {
        PermissionUtils.dismissPermissionDialog()
        PermissionUtils.showPermissionDialog(
            this,
            title,
            message,
            {
                // Positive action: if shouldShowRationale returns false, app settings are opened
                // and splashFinished is set so that leaving for settings does not kill the app;
                // otherwise the request is repeated with the same code.
                if (!PermissionUtils.shouldShowRationale(this, requiredPermissions)) {
                    // No rationale to show: open the app settings
                    openAppSettings(requestCode)
                    splashFinished = true
                } else {
                    PermissionUtils.requestPermissions(
                        this,
                        requiredPermissions,
                        requestCode
                    )
                }
            },
            {
                // Negative action navigates on without the permissions.
                proceed()
            }
        )
    }

    override fun onComplete() {
        init()
    }

    override fun getCallback(): CompletionListener? = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val toolbar = findViewById<Toolbar>(R.id.tbMain)
        applyEdgeToEdge(this, toolbar)
        // Both branches call checkPurchase, so it runs when either stored flag is true.
        if (AppPref.getInstance().getValue("REMOVE_ADS_KEY", false)!!) {
            checkPurchase()
        } else if (AppPref.getInstance().getValue("IS_PURCHASE_PENDING", false)!!) {
            checkPurchase()
        }
        // Stored on every launch before init, which reads it in loadDelayConfig and navigateNext.
        AppPref.getInstance().setValue("IS_FROM_PLAY_STORE", isFromTrustedStore())
        // init runs at once when offline, or when online with ads enabled or ads removed; in any
        // other case it runs only when onComplete is called on the listener that getCallback
        // returns.
        if (!isInternetAvailable()) {
            init()
        } else if (isAdsEnabled() || AppPref.getInstance()
                .getValue("REMOVE_ADS_KEY", false)!!
        ) {
            init()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Before the splash finishes, back press ends the process, so super.onBackPressed is
        // reached only afterwards.
        if (!splashFinished) {
            exitApp()
        }
        super.onBackPressed()
    }

    override fun onStop() {
        if (!splashFinished) {
            exitApp()
        }
        super.onStop()
    }

    private fun exitApp() {
        // Sends the task to the back, finishes, then kills this process; System.exit follows in
        // case the process is still running.
        moveTaskToBack(true)
        finish()
        Process.killProcess(Process.myPid())
        System.exit(0)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Collects the granted entries and compares counts: two requested with one granted gives 1
        // against 2 and shows the dialog again; an empty result does nothing.
        if (requestCode == permissionRequestCode) {
            val grantedPermissions = ArrayList<String>()
            for (i in grantResults.indices) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i])
                }
            }

            if (grantedPermissions.size == grantResults.size) {
                if (grantResults.isNotEmpty()) {
                    proceed()
                }
            } else {
                val title = getString(R.string.contact_permission_msg)
                val message = getString(R.string.allow_read_phone_state_permission_text_2)
                showPermissionRationale(requestCode, title, message)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles the return from the settings screen opened with this code by checking the
        // permissions again.
        if (requestCode == permissionRequestCode) {
            if (PermissionUtils.hasPermissions(this, requiredPermissions)) {
                proceed()
            } else {
                val title = getString(R.string.contact_permission_msg)
                val message = getString(R.string.allow_read_phone_state_permission_text_2)
                showPermissionRationale(requestCode, title, message)
            }
        }
    }
}
