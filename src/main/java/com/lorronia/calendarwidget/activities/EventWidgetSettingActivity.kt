/*
 * Lets the user configure a home-screen event list widget: background and text colors with
 * opacities, which calendars feed it, which days' events it shows, week numbers and text size. On
 * start it checks calendar permission, queries the visible calendars from the calendar provider
 * and merges calendars that share an account name into one entry per account. Picker dialogs, the
 * checkbox and the spinner then write into the activity's fields. Saving serializes those fields
 * with Gson into an EventWidgetModel stored as JSON in a widget table row, inserting or updating
 * depending on the update flag in the intent, then broadcasts to the widget class and finishes.
 * Permission denials are handled through request codes 18 (saving) and 19 (listing calendars),
 * which can lead through a rationale dialog and app settings and come back through the two result
 * launchers.
 */
package com.lorronia.calendarwidget.activities

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.Settings
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.EventWidgetModel
import com.lorronia.calendarwidget.datalayers.database.WidgetTableModel
import com.lorronia.calendarwidget.datalayers.model.SyncAccForWidgetModel
import com.lorronia.calendarwidget.notification.service.CountDownTimerService
import app.calendar.callbacks.CompletionListener
import app.calendar.callbacks.ItemListener
import app.calendar.callbacks.StringResultListener
import app.calendar.callbacks.WidgetSyncListener
import app.ads.banner.*
import app.ads.banner.PermissionUtils
import app.ads.banner.applyEdgeToEdge
import app.ads.banner.IntentKeys.calendarPermissions
import app.ads.banner.IntentKeys.isUpdateWidgetKey
import app.ads.banner.isServiceRunning
import app.ads.banner.IntentKeys.serviceMessageKey
import app.ads.banner.showColorPickerDialog
import app.ads.banner.showSelectDaysDialog
import app.ads.banner.showSyncAccForWidgetDialog
import app.ads.banner.IntentKeys.widgetIdKey
import kotlinx.android.synthetic.main.activity_event_widget_setting.*
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class EventWidgetSettingActivity : BaseActivity(),
    CompletionListener,
    View.OnClickListener,
    WidgetSyncListener,
    StringResultListener, AdapterView.OnItemSelectedListener {
    override fun getLayoutId(): Int?
        = R.layout.activity_event_widget_setting

    /**
     * Set in init; every DAO call goes through ?. so database work is skipped while this is null.
     */
    private var countDownDatabase: CountDownDatabase? = null
    private var backgroundColor: Int = Color.BLACK
    private var textColor: Int = Color.WHITE
    /**
     * Opacity values are percentages, shown with a trailing "%" in their labels once set by a
     * picker or by restoring a saved widget.
     */
    private var backgroundOpacity = 72
    private var textOpacity = 100
    /**
     * Taken once, when the activity is created, as two-digit day and month plus four-digit year
     * joined by hyphens; it is written only into newly inserted table rows.
     */
    private var date = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
    /**
     * Replaced by onResult from the days dialog or by a restored model, and saved as the model's
     * day selection.
     */
    private var selectedDays = "Today's Event"
    /**
     * Kept as the zero-padded string from sizeOptions, so the default "14" lines up with spinner
     * index 3.
     */
    private var textSizeValue = "14"
    /**
     * One entry per visible calendar, each holding a single calendar id; rebuilt from scratch by
     * loadCalendars.
     */
    private var accounts: ArrayList<SyncAccForWidgetModel> = ArrayList<SyncAccForWidgetModel>()
    /**
     * One entry per distinct account name, built from accounts. The entries are the same objects
     * as the first matching items in accounts, so merging ids also grows those items' own lists.
     */
    private val groupedAccounts = ArrayList<SyncAccForWidgetModel>()
    private var showWeekNumbers = true
    /**
     * Ids written into the saved model. Filled with every grouped id on load, then replaced by the
     * sync dialog's choice or by a restored model's list.
     */
    private var selectedCalendarIds: ArrayList<Int> = ArrayList()
    /**
     * The order must match the string-to-index mapping in loadExistingWidget and the default index
     * 3.
     */
    private val sizeOptions = arrayOf("08", "10", "12", "14", "16")

    /**
     * Runs on return from app settings opened for request 19. Once the permission is granted it
     * reloads calendars and rebuilds selectedCalendarIds, like the permission result for 19.
     */
    private val loadCalendarsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        onCalendarPermissionResult(this, result)
    }

    /**
     * Runs on return from app settings opened for request 18 and retries saveWidget whatever the
     * result code; saveWidget checks the permission again itself.
     */
    private val saveWidgetLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        onEventSettingsResult(this, result)
    }

    /**
     * Merges accounts by accName while keeping first-seen order. seenNames and groupedAccounts
     * grow in step, so an index found in one points at the same account in the other. For example,
     * calendars (5,"a"), (7,"b"), (9,"a") give "a" with ids [5, 9] and "b" with [7]. Only first()
     * of each later list is taken, which is enough because loadCalendars puts exactly one id into
     * each.
     */
    private fun groupAccountsByName() {
        groupedAccounts.clear()
        val seenNames = mutableListOf<String>()

        for (account in accounts) {
            if (!seenNames.contains(account.accName)) {
                seenNames.add(account.accName)
                groupedAccounts.add(account)
            } else {
                val index = seenNames.indexOf(account.accName)
                groupedAccounts[index].lstCalenderId.add(account.lstCalenderId.first())
            }
        }

    }

    /**
     * Required by CompletionListener, which getCallback returns; it takes no action.
     */
    override fun onComplete() {}


    override fun onNothingSelected(parent: AdapterView<*>?) {}

    /**
     * Order matters: the database must be set before loadExistingWidget reads it, and
     * requestCalendarPermission fills groupedAccounts before rebuildSelectedCalendarIds copies
     * their ids. Without permission the selection starts empty until request 19 succeeds.
     * loadExistingWidget runs last, so a restored widget's saved ids and size replace the
     * defaults.
     */
    fun init() {
        setLoading(false)
        showBanner(rlAds)
        countDownDatabase = CountDownDatabase.getInstance(this)

        setupToolbar()
        requestCalendarPermission()
        rebuildSelectedCalendarIds()
        setupSizeSpinner()
        bindClickListeners()
        loadExistingWidget()
        loadAds()
    }

    /**
     * The result code is ignored; saveWidget decides on its own whether the permission is now
     * held.
     */
    private fun onEventSettingsResult(activity: EventWidgetSettingActivity, result: ActivityResult) {
        activity.saveWidget()
    }

    /**
     * Acts only when the permission is actually held after returning from settings; otherwise
     * nothing changes.
     */
    private fun onCalendarPermissionResult(activity: EventWidgetSettingActivity, result: ActivityResult) {
        if (PermissionUtils.hasPermissions(activity, calendarPermissions())) {
            activity.loadCalendars()
            activity.rebuildSelectedCalendarIds()
        }
    }

    private fun setupToolbar() {
        applyEdgeToEdge(this, tbCustomMain)
        tvToolbarText.visibility = View.VISIBLE
        tvToolbarText.text = getString(R.string.event_widget_setting)
        tvWidgetdata_display_event.text = ": ${getString(R.string.todays_event)}"
    }

    /**
     * When permission is missing, the outcome arrives later in onRequestPermissionsResult under
     * code 19.
     */
    private fun requestCalendarPermission() {
        if (PermissionUtils.hasPermissions(this, calendarPermissions())) {
            loadCalendars()
        } else {
            // 19: permission needed to list the calendars
            PermissionUtils.requestPermissions(this, calendarPermissions(), 19)
        }
    }

    /**
     * Reads only calendars whose VISIBLE column equals "1". Of the five projected columns only _ID
     * (index 0) and ACCOUNT_NAME (index 1) are used. Each calendar becomes its own entry marked
     * selected, and grouping then merges them by account. accounts is cleared first, so repeated
     * calls do not pile up duplicates.
     */
    fun loadCalendars() {
        val projection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.CALENDAR_COLOR
        )
        accounts.clear()
        val cursor = contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            projection,
            "(" + CalendarContract.Calendars.VISIBLE + " = ?)",
            arrayOf("1"),
            null
        )

        while (cursor!!.moveToNext()) {
            val id = cursor.getInt(0)
            val accName = cursor.getString(1)

            val calendarIds = arrayListOf<Int>()
            calendarIds.add(id)

            val newItem = SyncAccForWidgetModel(accName, calendarIds, true)

            accounts.add(newItem)
        }
        cursor.close()

        groupAccountsByName()

    }

    /**
     * Flattens the ids of every grouped account without looking at isSelected, so by default all
     * visible calendars are selected. Groups "a" [5, 9] and "b" [7] give [5, 9, 7].
     */
    fun rebuildSelectedCalendarIds() {
        selectedCalendarIds.clear()
        groupedAccounts.forEach { item ->
            item.lstCalenderId.forEach { id -> selectedCalendarIds.add(id) }
        }
    }

    private fun setupSizeSpinner() {
        val adapter = ArrayAdapter(this, R.layout.item_layout_spinner_text, sizeOptions)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown)

        spSize.setAdapter(adapter)
        spSize.setSelection(3) // Default "14"
    }

    private fun bindClickListeners() {
        ivBackArrow?.setOnClickListener(this)
        rlBackgroundColor?.setOnClickListener(this)
        rlTextColor?.setOnClickListener(this)
        btnCreateEventWidget?.setOnClickListener(this)
        rlSyncAccount?.setOnClickListener(this)
        rlShowDayInCalendar?.setOnClickListener(this)
        // The checkbox uses a click listener, so its new checked state is read in onClick after
        // the tap has toggled it.
        cbWeakNumbers?.setOnClickListener(this)
        spSize.setOnItemSelectedListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBackArrow -> onBackPressed()
            R.id.rlBackgroundColor -> showBackgroundColorPicker()
            R.id.rlTextColor -> showTextColorPicker()
            R.id.btnCreateEventWidget -> saveWidget()
            R.id.rlSyncAccount -> openSyncAccountPicker()
            // Passes this activity, which implements StringResultListener through onResult.
            R.id.rlShowDayInCalendar -> showSelectDaysDialog(this)
            R.id.cbWeakNumbers -> {
                if (cbWeakNumbers.isChecked) {
                    showWeekNumbers = true
                    tvWeek_numb.text = getString(R.string.yes_for_week_num)
                } else {
                    showWeekNumbers = false
                    tvWeek_numb.text = getString(R.string.no_for_weekNum)
                }
            }
        }
    }

    /**
     * Passes the grouped list and this activity as the WidgetSyncListener, whose
     * onWidgetAccountsLoaded rebuilds the selection.
     */
    private fun openSyncAccountPicker() {
        showSyncAccForWidgetDialog(groupedAccounts, this)
    }

    private fun showBackgroundColorPicker() {
        showColorPickerDialog(
            this,
            getString(R.string.background_color),
            getString(R.string.cancel),
            getString(R.string.ok),
            object : ItemListener {
                override fun onColorSelected(color: Int) {
                    llSetBackgroundColor.setBackgroundColor(color)
                    // Masking with 0xFFFFFF drops the alpha byte so the label shows six hex
                    // digits. Opaque red 0xFFFF0000 becomes "#FF0000,"; only the background label
                    // gets the comma.
                    tvBackgroundColorName.text =
                        String.format("#%06X", 0xFFFFFF and color) + ","
                    backgroundColor = color
                }

                override fun onOpacitySelected(opacity: Int) {
                    tvtransparencyOfBgPercent.text = "$opacity%"
                    backgroundOpacity = opacity
                }
            },
            true
        )
    }

    private fun showTextColorPicker() {
        showColorPickerDialog(
            this,
            getString(R.string.text_color),
            getString(R.string.cancel),
            getString(R.string.ok),
            object : ItemListener {
                override fun onColorSelected(color: Int) {
                    llSetTextColor.setBackgroundColor(color)
                    // The same masking as the background label, without the trailing comma.
                    tvTextColorName.text = String.format("#%06X", 0xFFFFFF and color)
                    textColor = color
                }

                override fun onOpacitySelected(opacity: Int) {
                    tvtransparencyOftxtPercent.text = "$opacity%"
                    textOpacity = opacity
                }
            },
            false
        )
    }


    private fun loadAds() {
        loadInterstitial()
    }

    /**
     * Stores the chosen day text exactly as it will be saved; only the label gets the ": " prefix.
     */
    override fun onResult(selectedDay: String) {
        selectedDays = selectedDay
        tvWidgetdata_display_event.text = ": $selectedDay"
    }

    /**
     * Runs only when the intent carries the update flag, using the widget id from the intent. Each
     * saved field is restored into both its view and its backing field, so saving again without
     * changes writes the same values back.
     */
    private fun loadExistingWidget() {
        val isEdit = intent.getBooleanExtra(isUpdateWidgetKey(), false)
        val widgetId = intent.getIntExtra(widgetIdKey(), AppWidgetManager.INVALID_APPWIDGET_ID)

        if (isEdit) {
            btnCreateEventWidget.text = getString(R.string.update_widget)
            val widget = countDownDatabase?.countDownDao()?.getWidgetDetailFromId(widgetId)
            widget?.let {
                // Parses the row's JSON into the same EventWidgetModel class that saveWidget
                // serializes.
                val model = Gson().fromJson(widget.jsonString, EventWidgetModel::class.java)

                // === Restore Background Color ===
                llSetBackgroundColor.setBackgroundColor(model.backgroundColor)
                tvBackgroundColorName.text =
                    String.format("#%06X", 0xFFFFFF and model.backgroundColor) + ","
                setBackgroundColor(model.backgroundColor)

                // === Restore Background Opacity ===
                tvtransparencyOfBgPercent.text =
                    model.opacityOfBackgroundColor.toString() + "%"
                setBackgroundOpacity(model.opacityOfBackgroundColor)

                // === Restore Text Color ===
                llSetTextColor.setBackgroundColor(model.textColor)
                tvTextColorName.text =
                    String.format("#%06X", 0xFFFFFF and model.textColor)
                setTextColor(model.textColor)

                // === Restore Text Opacity ===
                tvtransparencyOftxtPercent.text = model.opacityOfTextColor.toString() + "%"
                setTextOpacity(model.opacityOfTextColor)


                tvWidgetdata_display_event.text = model.selectDaysForEvent
                setSelectedDays(model.selectDaysForEvent)

                // === Week Numbers ===
                if (model.weekNum) {
                    cbWeakNumbers.isChecked = true
                    tvWeek_numb.text = getString(R.string.yes_for_week_num)
                    setShowWeekNumbers(true)
                } else {
                    cbWeakNumbers.isChecked = false
                    tvWeek_numb.text = getString(R.string.no_for_weekNum)
                    setShowWeekNumbers(false)
                }

                // === Text Size Spinner ===
                setTextSize(model.textSize)
                // Maps the saved size string to a spinner index; a size outside the five options
                // leaves the spinner where it was.
                when (getTextSize()) {
                    "08" -> spSize.setSelection(0)
                    "10" -> spSize.setSelection(1)
                    "12" -> spSize.setSelection(2)
                    "14" -> spSize.setSelection(3)
                    "16" -> spSize.setSelection(4)
                }

                // === Restore Selected Calendars ===
                setSelectedCalendarIds(model.lstSyncAccId)
                // Clears every mark, then marks each group that holds any saved id, so the sync
                // dialog shows the saved calendars as chosen. Saved [9] marks group "a" [5, 9] and
                // leaves "b" [7] unmarked.
                groupedAccounts.forEach { it.isSelected = false }
                getSelectedCalendarIds().forEach { id ->
                    groupedAccounts.forEach { account ->
                        if (id in account.lstCalenderId) {
                            account.isSelected = true
                        }
                    }
                }

            }
        }
    }

    /**
     * Rebuilds the selection from scratch, taking ids only from accounts flagged isSelected. An
     * empty result shows a message, but the empty list stays in place.
     */
    override fun onWidgetAccountsLoaded(accountList: ArrayList<SyncAccForWidgetModel>) {

        selectedCalendarIds.clear()
        accountList.forEach { account ->
            account.lstCalenderId.forEach {
                if(account.isSelected) {
                    selectedCalendarIds.add(it)
                }
            }
        }

        if (selectedCalendarIds.isEmpty()) {
            showMessage(getString(R.string.please_select_any_acc), true)
        }
    }

    /**
     * Both branches need calendar permission. Without it, request 18 is sent, and
     * onRequestPermissionsResult calls this method again once every requested permission is
     * granted.
     */
    private fun saveWidget() {
        if(PermissionUtils.hasPermissions(this, calendarPermissions())) {
            val isEdit = intent.getBooleanExtra(isUpdateWidgetKey(), false)
            val widgetId = intent.getIntExtra(widgetIdKey(), AppWidgetManager.INVALID_APPWIDGET_ID)

            if (isEdit) {
                val eventWidgetModel = EventWidgetModel(
                    backgroundColor,
                    textColor,
                    backgroundOpacity,
                    textOpacity, selectedCalendarIds, selectedDays, showWeekNumbers, textSizeValue
                )
                val jsonData = Gson().toJson(eventWidgetModel)

                val existingWidget = countDownDatabase?.countDownDao()?.getWidgetDetailFromId(widgetId)
                // With no row for this id yet, a new row is inserted with this id and the current
                // date. Otherwise only the JSON of the existing row is updated, keeping its stored
                // type and date.
                if (existingWidget == null) {
                    val widgetTableModel = WidgetTableModel(
                        0, widgetId, getString(R.string.event_list_widget),
                        Gson().toJson(eventWidgetModel), date
                    )
                    countDownDatabase?.countDownDao()?.insertToWidgetTable(widgetTableModel)
                } else {
                    countDownDatabase?.countDownDao()?.update(jsonData, widgetId)
                }

                // Broadcasts the refresh and closes the task's activities.
                runOnUiThread {
                    refreshWidgetAndFinish(this, widgetId)
                }

            } else {
                // For a new widget, at most one row of the event list type is allowed; the check
                // goes by the type string.
                var newWidgetId: Int? = null
                val dao = countDownDatabase?.countDownDao()
                val existingWidgetOfType = dao?.getWidgetByType(getString(R.string.event_list_widget))
                // An existing row of this type blocks creation with a message, and the activity
                // stays open.
                if (existingWidgetOfType?.type == getString(R.string.event_list_widget)) {
                    showMessage(getString(R.string.already_widget_added), true)
                } else {

                    // When present, the id comes from the standard app widget extra, or is
                    // INVALID_APPWIDGET_ID if that extra is absent.
                    intent.extras?.let {
                        // newWidgetId stays null when the intent has no extras.
                        newWidgetId = it.getInt(
                            AppWidgetManager.EXTRA_APPWIDGET_ID,
                            AppWidgetManager.INVALID_APPWIDGET_ID
                        )
                    }

                    val eventWidgetModel = EventWidgetModel(
                        backgroundColor,
                        textColor,
                        backgroundOpacity,
                        textOpacity,
                        selectedCalendarIds,
                        selectedDays,
                        showWeekNumbers,
                        textSizeValue
                    )
                    val jsonData = Gson().toJson(eventWidgetModel)

                    // The row stores whatever id was found above, which may be null or
                    // INVALID_APPWIDGET_ID.
                    val widgetTableModel = WidgetTableModel(
                        0, newWidgetId, getString(R.string.event_list_widget),
                        jsonData, date
                    )
                    countDownDatabase?.countDownDao()?.insertToWidgetTable(widgetTableModel)

                    // An explicit broadcast to EventsListWidget carrying the new id, so that class
                    // can redraw from the new row.
                    val widgetUpdateIntent =
                        Intent(this, com.lorronia.calendarwidget.activities.EventsListWidget::class.java)
                    widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newWidgetId)
                    sendBroadcast(widgetUpdateIntent)

                    // Starts the reminder service only when it is not already running, using
                    // startForegroundService from API 28 (P) upward.
                    if (!isServiceRunning(CountDownTimerService::class.java)) {
                        val serviceIntent = Intent(this, CountDownTimerService::class.java)
                        serviceIntent.putExtra(
                            serviceMessageKey(),
                            getString(R.string.set_reminder_for_upcoming_event)
                        )
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            startForegroundService(serviceIntent)
                        } else {
                            startService(serviceIntent)
                        }
                    }

                    val resultValue =
                        Intent(AppWidgetManager.ACTION_APPWIDGET_PICK).apply {
                            putExtra(
                                AppWidgetManager.EXTRA_APPWIDGET_ID, newWidgetId
                            )
                        }
                    // The returned result is the update intent, which carries EXTRA_APPWIDGET_ID.
                    setResult(RESULT_OK, widgetUpdateIntent)
                    finish()
                }
            }
        }else{
            // 18: permission needed to save the widget
            PermissionUtils.requestPermissions(this, calendarPermissions(), 18)
        }
    }

    /**
     * Broadcasts to the widget class, then notifies lvWidget_list that its data changed so the
     * list reloads. finishAffinity closes this activity and those below it with the same affinity
     * in the task.
     */
    private fun refreshWidgetAndFinish(activity: EventWidgetSettingActivity, widgetId: Int) {
        val widgetUpdateIntent = Intent(
            activity,
            com.lorronia.calendarwidget.activities.EventsListWidget::class.java
        )
        widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        activity.sendBroadcast(widgetUpdateIntent)

        AppWidgetManager.getInstance(activity).notifyAppWidgetViewDataChanged(
            widgetId,
            R.id.lvWidget_list
        )

        activity.finishAffinity()
    }

    /**
     * This and the following setters are plain assignments used when restoring a saved widget.
     */
    fun setBackgroundColor(value: Int) {
        this.backgroundColor = value
    }

    fun setTextColor(value: Int) {
        this.textColor = value
    }

    fun setBackgroundOpacity(value: Int) {
        this.backgroundOpacity = value
    }

    fun setTextOpacity(value: Int) {
        this.textOpacity = value
    }

    /**
     * Keeps the passed list itself rather than a copy, so later clears in onWidgetAccountsLoaded
     * or rebuildSelectedCalendarIds empty that same list.
     */
    fun setSelectedCalendarIds(value: ArrayList<Int>) {
        this.selectedCalendarIds = value
    }

    fun setSelectedDays(value: String) {
        this.selectedDays = value
    }

    fun setShowWeekNumbers(value: Boolean) {
        this.showWeekNumbers = value
    }

    fun setTextSize(value: String) {
        this.textSizeValue = value
    }

    fun getTextSize() = this.textSizeValue

    fun getSelectedCalendarIds() = this.selectedCalendarIds

    /**
     * Dismisses any open permission dialog before showing a new one. The positive action carries
     * the request code into onRationaleAction.
     */
    private fun showPermissionRationale(requestCode: Int, title: String, msg: String) {
        PermissionUtils.dismissPermissionDialog()
        PermissionUtils.showPermissionDialog(
            this,
            title,
            msg,
            { onRationaleAction(this, requestCode, it) },
            { noOpClick(it) }
        )
    }


    private fun noOpClick(view: View) {
    }

    /**
     * When the system no longer offers a rationale, this opens the app's details settings through
     * the launcher matching the request code; codes other than 18 or 19 open nothing. Otherwise it
     * requests the permissions again with the same code.
     */
    private fun onRationaleAction(
        activity: EventWidgetSettingActivity,
        requestCode: Int,
        view: View
    ) {
        if (!PermissionUtils.shouldShowRationale(activity, calendarPermissions())) {
            val settingsIntent = Intent()
            settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            settingsIntent.setData(Uri.fromParts("package", activity.packageName, null))

            if (requestCode == 18) {
                activity.saveWidgetLauncher.launch(settingsIntent)
            } else if (requestCode == 19) {
                activity.loadCalendarsLauncher.launch(settingsIntent)
            }
        } else {
            PermissionUtils.requestPermissions(activity, calendarPermissions(), requestCode)
        }
    }

    /**
     * setLoading(false) is also called at the start of init.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setLoading(false)
        init()

    }

    /**
     * Gives BaseActivity this activity as its CompletionListener, whose onComplete does nothing.
     */
    override fun getCallback(): CompletionListener {
        return this
    }

    /**
     * Starts MainActivity, then finishes through super, then shows an interstitial.
     */
    override fun onBackPressed() {
        startScreen(Intent(this, MainActivity::class.java))
        super.onBackPressed()
        showInterstitial()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // saving the widget
            18 -> {
                val hasPermission = PermissionUtils.hasPermissions(this, calendarPermissions())
                val listOfGranted = ArrayList<String>()
                // Collects the names of the permissions that were granted, by position in
                // grantResults.
                for (i in grantResults.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        listOfGranted.add(permissions[i])
                    }
                }
                // Saves only when every requested permission was granted. An empty grantResults
                // makes both sizes 0 but fails isNotEmpty, so nothing happens. Two permissions
                // with one denied give 1 against 2 and show the rationale.
                if (listOfGranted.size == grantResults.size ) {
                    if (grantResults.isNotEmpty()) {
                        saveWidget()
                        return
                    }
                } else {
                    val title = getString(R.string.calender_permission)
                    val msg = getString(R.string.calender_permission_msg)
                    showPermissionRationale(requestCode, title, msg)
                }
            }

            // listing the calendars
            19 -> {
                // Checks the current permission state rather than grantResults, then reloads and
                // reselects every visible calendar.
                if (PermissionUtils.hasPermissions(this, calendarPermissions())) {
                    loadCalendars()
                    rebuildSelectedCalendarIds()
                } else {
                    val title = getString(R.string.calender_permission)
                    val msg = getString(R.string.calender_permission_msg)
                    showPermissionRationale(requestCode, title, msg)
                }
            }
        }
    }


    /**
     * Position indexes sizeOptions directly, so position 1 stores "10".
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        textSizeValue = sizeOptions[position]
    }
}
