/*
 * Home screen that sends taps to the event, birthday, countdown, widget and settings screens, and
 * checks calendar permissions before opening the calendar-backed ones. On creation, init asks for
 * the notification permission, starts the countdown service, wires the views, enqueues the
 * notification worker, shows an interstitial and checks for a pending purchase. Each
 * permission-gated screen has its own request code (11, 13, 14, 15). On a denial, a dialog's
 * settings button either asks again with the same code or opens the app details settings through
 * the launcher tied to that code. The ad area and purchase icon are shown or hidden from AppPref
 * flags both in onResume and in onComplete.
 */
package com.lorronia.calendarwidget.activities

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.RelativeLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.calendar.callbacks.CompletionListener
import app.ads.banner.*
import com.common.module.storage.AppPref
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.serverad.OnAdLoaded
import com.lorronia.calendarwidget.notification.service.CountDownTimerService
import com.lorronia.calendarwidget.notification.workmanager.NotificationWorkStart
import java.util.concurrent.TimeUnit

/**
 * Acts as its own click listener, completion listener and ad-load listener, so the overridden
 * callbacks below are the entry points from the views and from the base class.
 */
class MainActivity : BaseActivity(), CompletionListener, OnAdLoaded,
    View.OnClickListener {

    /**
     * Set in init from the presence of the "comeFromDemo" extra. When true, adLoad never redirects
     * to DemoActivity.
     */
    private var fromDemo = false
    /**
     * Holds only the notification permission, which is requested with code 333. The calendar
     * screens use IntentKeys.calendarPermissions instead. The permissions parameter of
     * onRequestPermissionsResult shadows this field inside that method.
     */
    private val permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS)

    // Launchers for returning from the app details settings screen
    private val eventLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onEventSettingsResult(result) }

    /**
     * One launcher per request code: onPermissionSettingsClick picks the launcher, so the callback
     * that runs after settings matches the screen the user tried to open.
     */
    private val birthdayLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onBirthdaySettingsResult(result) }

    private val widgetLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onWidgetSettingsResult(result) }

    private val countDownLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onCountDownSettingsResult(result) }

    override fun getLayoutId(): Int? = R.layout.activity_main

    /**
     * Supplies this activity as the CompletionListener, so onComplete below is the callback that
     * receives it.
     */
    override fun getCallback(): CompletionListener = this

    /**
     * Redirects to DemoActivity only when this activity was not opened from the demo and the
     * "isStatusChanged" preference is true.
     */
    override fun adLoad(isEnabled: Boolean) {
        if (!fromDemo) {
            if (AppPref.getInstance().sharedPreferences.getBoolean("isStatusChanged", false)) {
                val demoIntent = Intent(this, DemoActivity::class.java)
                startActivity(demoIntent)
                // Finishing removes this screen from the back stack, so back from DemoActivity
                // does not return here.
                finish()
            }
        }
    }

    /**
     * Back does not close the screen directly. The rate dialog's first action opens the Play
     * Store, and its second finishes the activity.
     */
    override fun onBackPressed() {
        showRateAppDialog(
            this,
            { onBackFeedbackConfirmed() },
            { onBackExitConfirmed() }
        )
    }

    /**
     * A null view or an id not listed does nothing. The clEvent card goes to openWidgetCalendar
     * (code 14), not openEventCalendar (code 11).
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivInApp -> onInAppClick()
            R.id.ivRateHome -> onRateClick()
            R.id.ivEnd -> openSettings()
            R.id.clBirthday -> openBirthdayCalendar()
            R.id.clEvent -> openWidgetCalendar()
            R.id.clCountDown -> openCountDownScreen()
            R.id.clWidget -> openWidgetSettings()
        }
    }

    /**
     * Applies the same ad and purchase-icon rules as onResume, except that it does not check
     * IS_FROM_PLAY_STORE.
     */
    override fun onComplete() {
        if (isAdsEnabled())
            showMediumRectangleAd(findViewById<RelativeLayout>(R.id.rlAds))
        else
            findViewById<RelativeLayout>(R.id.rlAds).visibility = View.GONE


        if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            findViewById<AppCompatImageView>(R.id.ivInApp).visibility = View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    /**
     * The four branches differ only in the screen they reopen. Each branch counts the granted
     * results, and when every result is granted it calls the open method again; that method
     * rechecks the permission before starting the screen. Codes not listed, such as 333 from the
     * notification request, match no branch.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            11 -> {
                val grantedPermissions = mutableListOf<String>()
                grantResults.forEachIndexed { index, result ->
                    if (result == PackageManager.PERMISSION_GRANTED)
                        grantedPermissions.add(permissions[index])
                }
                // Example: with two calendar permissions and one granted, 1 != 2, so the rationale
                // dialog is shown. With both granted, 2 == 2 and the screen opens.
                if (grantedPermissions.size == grantResults.size) {
                    // An empty result array gives 0 == 0 but fails isNotEmpty, so nothing happens:
                    // no screen opens and no dialog appears.
                    if (grantResults.isNotEmpty()) openEventCalendar()
                } else {
                    showPermissionRationale(
                        requestCode,
                        getString(R.string.calender_permission),
                        getString(R.string.calender_permission_msg)
                    )
                }
            }

            // Code 13 comes from openBirthdayCalendar.
            13 -> {
                val grantedPermissions = mutableListOf<String>()
                grantResults.forEachIndexed { index, result ->
                    if (result == PackageManager.PERMISSION_GRANTED)
                        grantedPermissions.add(permissions[index])
                }
                if (grantedPermissions.size == grantResults.size) {
                    if (grantResults.isNotEmpty()) openBirthdayCalendar()
                } else {
                    showPermissionRationale(
                        requestCode,
                        getString(R.string.calender_permission),
                        getString(R.string.calender_permission_msg)
                    )
                }
            }

            // Code 14 comes from openWidgetCalendar, which the clEvent card triggers.
            14 -> {
                val grantedPermissions = mutableListOf<String>()
                grantResults.forEachIndexed { index, result ->
                    if (result == PackageManager.PERMISSION_GRANTED)
                        grantedPermissions.add(permissions[index])
                }
                if (grantedPermissions.size == grantResults.size) {
                    if (grantResults.isNotEmpty()) openWidgetCalendar()
                } else {
                    showPermissionRationale(
                        requestCode,
                        getString(R.string.calender_permission),
                        getString(R.string.calender_permission_msg)
                    )
                }
            }

            // Code 15 comes from openCountDownScreen.
            15 -> {
                val grantedPermissions = mutableListOf<String>()
                grantResults.forEachIndexed { index, result ->
                    if (result == PackageManager.PERMISSION_GRANTED)
                        grantedPermissions.add(permissions[index])
                }
                if (grantedPermissions.size == grantResults.size) {
                    if (grantResults.isNotEmpty()) openCountDownScreen()
                } else {
                    showPermissionRationale(
                        requestCode,
                        getString(R.string.calender_permission),
                        getString(R.string.calender_permission_msg)
                    )
                }
            }
        }
    }

    /**
     * Runs after onCreate, so hiding ivInApp here overrides the VISIBLE that setUpToolbar sets in
     * init. Either a purchased ad removal or a false IS_FROM_PLAY_STORE flag is enough to hide it.
     */
    override fun onResume() {
        if (isAdsEnabled())
            showMediumRectangleAd(findViewById<RelativeLayout>(R.id.rlAds))
        else
            findViewById<RelativeLayout>(R.id.rlAds).visibility = View.GONE


        if (AppPref.getInstance().sharedPreferences.getBoolean("REMOVE_ADS_KEY", false)) {
            findViewById<AppCompatImageView>(R.id.ivInApp).visibility = View.GONE
        }
        if (!AppPref.getInstance().sharedPreferences.getBoolean("IS_FROM_PLAY_STORE", false)) {
            findViewById<AppCompatImageView>(R.id.ivInApp).visibility = View.GONE
        }
        super.onResume()
    }

    /**
     * The safe calls skip any view missing from the layout instead of throwing. These are the same
     * ids that onClick dispatches on.
     */
    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivRateHome)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivEnd)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivInApp)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clBirthday)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clEvent)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clCountDown)?.setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.clWidget)?.setOnClickListener(this)
    }

    /**
     * The ad-free purchase dialog is offered only when a connection is available; otherwise the
     * user sees the connection dialog.
     */
    private fun onInAppClick() {
        if (isInternetAvailable()) {
            showBuyAdFreeDialog(
                this
            ) { onInAppDialogConfirmed() }
        } else {
            showInternetConnectionDialog()
        }
    }

    private fun onInAppDialogConfirmed() {
        openPurchaseScreen()
    }

    private fun onRateClick() {
        showRateAppDialogWithoutExit(
            this
        ) { onRateDialogConfirmed() }
    }

    private fun onRateDialogConfirmed() {
        openPlayStore()
    }

    private fun onBackFeedbackConfirmed() {
        openPlayStore()
    }

    private fun onBackExitConfirmed() {
        finish()
    }

    private fun setupAds() {
        showInterstitialAd()
    }

    private fun showInterstitialAd() {
        showInterstitial()
    }

    /**
     * Only on API 33 and above, where POST_NOTIFICATIONS is a runtime permission. Nothing is
     * requested when the permission is already held.
     */
    private fun requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtils.hasPermissions(this, permissions))
                PermissionUtils.requestPermissions(
                    this,
                    permissions,
                    333
                )
        }
    }

    // Results of returning from the app details settings screen
    private fun onEventSettingsResult(result: ActivityResult) {
        // On return from settings, the app-open ad is not shown on this resume and the event
        // screen is reopened. That screen rechecks the permission and requests it again with
        // code 11 if it is still missing.
        setAppStopped(false)
        openEventCalendar()
    }

    /**
     * Mirrors onEventSettingsResult for birthdays: the reopened birthday screen rechecks the
     * permission and re-requests with code 13.
     */
    private fun onBirthdaySettingsResult(result: ActivityResult) {
        setAppStopped(false)
        openBirthdayCalendar()
    }

    /**
     * Unlike the event and birthday paths, returning from settings here and for the countdown only
     * clears the stopped flag. The user stays on this screen and taps the card again.
     */
    private fun onWidgetSettingsResult(result: ActivityResult) {
        setAppStopped(false)
    }

    private fun onCountDownSettingsResult(result: ActivityResult) {
        setAppStopped(false)
    }

    /**
     * Called once from init, so a pending purchase is reported each time the activity is created.
     */
    private fun checkPurchasePending() {
        val isPurchasePending: Boolean =
            AppPref.getInstance().sharedPreferences.getBoolean("IS_PURCHASE_PENDING", false)
        if (isPurchasePending) {
            showBuyAdFreePendingDialog(this)
        }
    }

    /**
     * Dismisses any permission dialog already shown before building a new one. The requestCode is
     * captured in the settings callback so the follow-up action targets the same screen.
     */
    private fun showPermissionRationale(requestCode: Int, title: String, message: String) {
        PermissionUtils.dismissPermissionDialog()
        PermissionUtils.showPermissionDialog(
            this,
            title,
            message,
            { onPermissionSettingsClick(requestCode) },
            { onPermissionDismissClick() }
        )
    }

    /**
     * When shouldShowRationale returns false, the user is sent to the app details settings through
     * the launcher for this code. Otherwise the calendar permissions are requested again with the
     * same code, so the result lands back in the matching branch of onRequestPermissionsResult. A
     * code other than 11, 13, 14 or 15 launches nothing.
     */
    private fun onPermissionSettingsClick(requestCode: Int) {
        if (!PermissionUtils.shouldShowRationale(this, IntentKeys.calendarPermissions())) {
            val intent = Intent().apply {
                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                data = Uri.fromParts("package", packageName, null)
            }
            when (requestCode) {
                11 -> eventLauncher.launch(intent)
                13 -> birthdayLauncher.launch(intent)
                14 -> widgetLauncher.launch(intent)
                15 -> countDownLauncher.launch(intent)
            }
        } else {
            PermissionUtils.requestPermissions(this, IntentKeys.calendarPermissions(), requestCode)
        }
    }

    /**
     * Dismissing leaves the user on this screen with the permission still missing.
     */
    private fun onPermissionDismissClick() {}

    /**
     * Starts the service only if isServiceRunning reports it is not already running, and passes it
     * the reminder text under the service message key. On API 28 and above it is started as a
     * foreground service.
     */
    private fun startCountDownService() {
        if (!isServiceRunning(CountDownTimerService::class.java)) {
            val serviceIntent = Intent(this, CountDownTimerService::class.java)
            serviceIntent.putExtra(
                IntentKeys.serviceMessageKey(),
                getString(R.string.set_reminder_for_upcoming_event)
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                this.startForegroundService(serviceIntent)
            } else {
                this.startService(serviceIntent)
            }
        }
    }

    private fun scheduleNotificationWork() {
        // Start the notification worker after the computed delay in minutes.
        val delayMinutes = minutesUntilNextWindow()
        // A delay of 0 minutes makes the work eligible to run right away.
        val notifyRequest = OneTimeWorkRequest.Builder(NotificationWorkStart::class.java)
            .setInitialDelay(delayMinutes, TimeUnit.MINUTES)
            .build()
        // Unique work under the worker's name with KEEP, so a later creation of this activity
        // leaves a pending request in place instead of adding another.
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(
            NotificationWorkStart::class.java.name, ExistingWorkPolicy.KEEP, notifyRequest)
    }

    /**
     * setUpToolbar runs after setClickListeners and makes the three toolbar icons visible.
     * onResume, which follows onCreate, may then hide ivInApp again.
     */
    private fun init() {
        requestNotificationPermission()
        startCountDownService()
        fromDemo = intent.hasExtra("comeFromDemo")
        setClickListeners()
        setUpToolbar()
        scheduleNotificationWork()
        setupAds()
        checkPurchasePending()
    }

    /**
     * Opens the calendar activity without the birthday extra. Without permission it requests with
     * code 11, and a full grant calls this method again from onRequestPermissionsResult.
     */
    private fun openEventCalendar() {
        if (PermissionUtils.hasPermissions(this, IntentKeys.calendarPermissions())) {
            startScreen(
                Intent(
                    this,
                    CustomCalenderActivity::class.java
                )
            )
        } else {
            PermissionUtils.requestPermissions(
                this,
                IntentKeys.calendarPermissions(),
                11
            )
        }
    }

    /**
     * Without permission it requests with code 13, whose grant branch calls this method again.
     */
    private fun openBirthdayCalendar() {
        if (PermissionUtils.hasPermissions(this, IntentKeys.calendarPermissions())) {
            val intent = Intent(this, CustomCalenderActivity::class.java)
            // Birthdays use the same calendar activity as events, told apart by the birthday
            // extra set to true.
            intent.putExtra(IntentKeys.birthdayKey(), true)
            startScreen(intent)
        } else {
            PermissionUtils.requestPermissions(
                this,
                IntentKeys.calendarPermissions(),
                13
            )
        }
    }

    /**
     * applyEdgeToEdge receives the toolbar. The transparent background lets the edge-to-edge
     * layout show behind it.
     */
    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.tbMain)
        applyEdgeToEdge(this, toolbar)
        toolbar.setBackgroundColor(resources.getColor(android.R.color.transparent))
        findViewById<AppCompatImageView>(R.id.ivRateHome)?.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivEnd)?.visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivInApp)?.visibility = View.VISIBLE
    }

    /**
     * Adds the opened-from-main extra set to true. Without permission it requests with code 15,
     * whose grant branch calls this method again.
     */
    private fun openCountDownScreen() {
        if (PermissionUtils.hasPermissions(this, IntentKeys.calendarPermissions())) {
            val countDownIntent = Intent(this, CountDownActivity::class.java)
            countDownIntent.putExtra(IntentKeys.openedFromMainKey(), true)
            startScreen(countDownIntent)
        } else {
            PermissionUtils.requestPermissions(
                this,
                IntentKeys.calendarPermissions(),
                15
            )
        }
    }

    /**
     * Starts the same intent as openEventCalendar but requests with code 14. A grant therefore
     * returns here, and a trip to settings uses widgetLauncher, which does not reopen the screen.
     */
    private fun openWidgetCalendar() {
        if (PermissionUtils.hasPermissions(this, IntentKeys.calendarPermissions())) {
            startScreen(
                Intent(
                    this,
                    CustomCalenderActivity::class.java
                )
            )
        } else {
            PermissionUtils.requestPermissions(
                this,
                IntentKeys.calendarPermissions(),
                14
            )
        }
    }

    /**
     * Settings and the widget screen open without any permission check.
     */
    private fun openSettings() {
        startScreen(
            Intent(
                this,
                SettingActivity::class.java
            )
        )
    }

    private fun openWidgetSettings() {
        startScreen(
            Intent(
                this,
                WidgetActivity::class.java
            )
        )
    }
}
