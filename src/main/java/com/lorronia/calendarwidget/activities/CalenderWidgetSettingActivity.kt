/*
 * Configures a home-screen calendar widget: its background and text colors, their opacities, text
 * size, week numbers and which calendar IDs it shows. init loads the visible calendars from
 * CalendarContract once permission is held, merges them per account name into uniqueAccounts and
 * fills selectedCalendarIds, then, when updating, overwrites fields and views from the saved JSON.
 * Pickers, the spinner and the checkbox write into the fields through setters.
 * createOrUpdateWidget serializes those fields into a CalendarWidgetModel JSON row in the widget
 * table and broadcasts to CustomCalendarWidget. Permission request codes 21 and 20, and the two
 * settings-screen launchers, route back to account loading and widget saving respectively.
 */
package com.lorronia.calendarwidget.activities

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Context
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
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CalendarWidgetModel
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.WidgetTableModel
import com.lorronia.calendarwidget.datalayers.model.SyncAccForWidgetModel
import com.lorronia.calendarwidget.notification.service.CountDownTimerService
import app.calendar.callbacks.CompletionListener
import app.calendar.callbacks.ItemListener
import app.calendar.callbacks.WidgetSyncListener
import app.ads.banner.IntentKeys
import app.ads.banner.PermissionUtils
import app.ads.banner.applyEdgeToEdge
import app.ads.banner.isServiceRunning
import app.ads.banner.loadInterstitial
import app.ads.banner.showBanner
import app.ads.banner.showColorPickerDialog
import app.ads.banner.showInterstitial
import app.ads.banner.showSyncAccForWidgetDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements the click, spinner, completion and widget-sync listener interfaces itself, so it
 * passes `this` wherever one of those listeners is needed.
 */
class CalenderWidgetSettingActivity : BaseActivity(), CompletionListener,
    View.OnClickListener, WidgetSyncListener, AdapterView.OnItemSelectedListener {

    /**
     * Stays null until init runs; every DAO call goes through `?.`, so a call made before init
     * reads or writes nothing.
     */
    private var database: CountDownDatabase? = null

    /**
     * Color.BLACK is 0xFF000000 as a signed ARGB int: alpha 255 and RGB zero, which is opaque black.
     */
    private var backgroundColor: Int = Color.BLACK
    /**
     * White text on the black default background; both colors are saved with their alpha bits,
     * though the labels show only RGB.
     */
    private var textColor: Int = Color.WHITE
    /**
     * Percent values: the pickers show them with a "%" suffix and the model stores them unchanged.
     */
    private var backgroundOpacity = 72
    private var textOpacity = 72
    /**
     * Formatted once, when the activity is constructed, as two-digit day, two-digit month and
     * four-digit year joined by hyphens; stored as datee in inserted rows only, since an update
     * rewrites just the JSON.
     */
    private var date =
        SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
    private val calendar = Calendar.getInstance()
    /**
     * Captured when the instance is created and written into every saved model, so an update
     * stores this screen's opening time, not the time of the original widget.
     */
    private val timeMillis = calendar.time.time

    /**
     * One entry per calendar row from the latest query; cleared before each query.
     */
    private var accounts = arrayListOf<SyncAccForWidgetModel>()
    /**
     * One entry per distinct account name, built by mergeAccountsByName; this is the list handed
     * to the account dialog and whose isSelected flags restoreWidgetSettings resets.
     */
    private val uniqueAccounts = arrayListOf<SyncAccForWidgetModel>()
    /**
     * Serialized into the model as lstSyncAccId. setSelectedCalendarIds swaps in another list
     * object, and later clear() calls then empty that object.
     */
    private var selectedCalendarIds = arrayListOf<Int>()
    private var textSize = "14" // Default size
    /**
     * Array index equals spinner position; the default "14" sits at index 3, which
     * setupSizeSpinner selects.
     */
    private val textSizeOptions = arrayOf("08", "10", "12", "14", "16")
    private var weekNumbers = true

    /**
     * Keeps the first entry for each account name and appends the first calendar ID of every later
     * entry with that name to it. Example: A[1], B[2], A[3] gives A[1,3], B[2]. seenAccountNames
     * and uniqueAccounts grow together, so an index in one addresses the same account in the
     * other. The kept entry's own ID list is mutated, and that entry is the same object held in
     * accounts.
     */
    private fun mergeAccountsByName() {
        uniqueAccounts.clear()
        val seenAccountNames = arrayListOf<String>()

        for (account in accounts) {
            if (!seenAccountNames.contains(account.accName)) {
                seenAccountNames.add(account.accName)
                uniqueAccounts.add(account)
            } else {
                // first() is safe for entries built by loadCalendarAccounts, which each hold
                // exactly one ID.
                uniqueAccounts[seenAccountNames.indexOf(account.accName)].lstCalenderId.add(
                    account.lstCalenderId.first()
                )
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_calender_widget_setting

    /**
     * Reloads accounts whatever the result code, when the user has granted the permission in app
     * settings; every calendar then becomes selected, as after the permission prompt.
     */
    private val syncAccountLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (PermissionUtils.hasPermissions(this, IntentKeys.calendarPermissions())) {
                loadCalendarAccounts()
                refreshSelectedIds()
            }
        }

    /**
     * Runs after returning from the app settings screen, whatever the result. createOrUpdateWidget
     * checks the permission again and re-requests with code 20 if it is still missing.
     */
    private val widgetLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            createOrUpdateWidget()
        }

    /**
     * position indexes textSizeOptions directly, so the spinner adapter must be built from that
     * same array.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        textSize = textSizeOptions[position]
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}

    fun setBackgroundColor(backgroundColor: Int) {
        this.backgroundColor = backgroundColor
    }

    fun setTextColor(textColor: Int) {
        this.textColor = textColor
    }

    fun setSelectedCalendarIds(selectedCalendarIds: ArrayList<Int>) {
        this.selectedCalendarIds = selectedCalendarIds
    }

    fun setBackgroundOpacity(backgroundOpacity: Int) {
        this.backgroundOpacity = backgroundOpacity
    }

    fun setTextOpacity(textOpacity: Int) {
        this.textOpacity = textOpacity
    }

    fun setWeekNumbers(weekNumbers: Boolean) {
        this.weekNumbers = weekNumbers
    }

    fun setTextSize(textSize: String) {
        this.textSize = textSize
    }

    /**
     * Rebuilds the selection from only the accounts flagged isSelected, taking all their calendar
     * IDs. Example: A[1,3] selected and B[2] not gives [1,3]. When nothing is selected the list is
     * left empty and a message is shown.
     */
    override fun onWidgetAccountsLoaded(accountList: ArrayList<SyncAccForWidgetModel>) {
        selectedCalendarIds.clear()
        for (account in accountList) {
            for (id in account.lstCalenderId) {
                if (account.isSelected) {
                    selectedCalendarIds.add(id)
                }
            }
        }

        if (selectedCalendarIds.isEmpty()) {
            showMessage(
                getString(R.string.please_select_any_acc),
                true
            )
        }
    }

    /**
     * Does nothing unless the update extra is true. It looks up the row by the widget ID extra,
     * parses its JSON and copies each saved value into both its view and its field, so a later
     * save writes back what is shown. If no row exists, the defaults stay.
     */
    fun restoreWidgetSettings() {
        val isUpdating = intent.getBooleanExtra(IntentKeys.isUpdateWidgetKey(), false)
        val appWidgetId = intent.getIntExtra(IntentKeys.widgetIdKey(), AppWidgetManager.INVALID_APPWIDGET_ID)
        if (isUpdating) {
            findViewById<AppCompatButton>(R.id.btnCreateCalenderWidget).text = getString(R.string.update_widget)

            val existingWidget = database?.countDownDao()?.getWidgetDetailFromId(appWidgetId)

            existingWidget?.let {
                val model = Gson().fromJson(
                    it.jsonString,
                    CalendarWidgetModel::class.java
                )

                // Masking with 0xFFFFFF drops the alpha byte before formatting. Example:
                // 0xFF336699 becomes "#336699". The background label gets a trailing comma; the
                // text label does not.
                val finalHexColor: String =
                    String.format("#%06X", (0xFFFFFF and model.backgroundColor))

                findViewById<LinearLayout>(R.id.llSetBackgroundColor).setBackgroundColor(model.backgroundColor)
                findViewById<AppCompatTextView>(R.id.tvBackgroundColorName).text = "$finalHexColor,"
                setBackgroundColor(model.backgroundColor)

                findViewById<AppCompatTextView>(R.id.tvtransparencyOfBgPercent).text = "${model.opacityOfBackgroundColor}%"
                setBackgroundOpacity(model.opacityOfBackgroundColor)

                findViewById<LinearLayout>(R.id.llSetTextColor).setBackgroundColor(model.textColor)
                val finalTextHexColor: String =
                    String.format("#%06X", (0xFFFFFF and model.textColor))
                findViewById<AppCompatTextView>(R.id.tvTextColorName).text = finalTextHexColor
                setTextColor(model.textColor)

                findViewById<AppCompatTextView>(R.id.tvtransparencyOftxtPercent).text = "${model.opacityOfTextColor}%"
                setTextOpacity(model.opacityOfTextColor)

                // Replaces the list object with the deserialized one; the selection loop below
                // reads this list.
                setSelectedCalendarIds(model.lstSyncAccId)

                // Clears every flag, then the loop below re-flags any account that owns at least
                // one saved ID. Example: saved [3] with A[1,3], B[2] selects only A.
                uniqueAccounts.forEach { it.isSelected = false }

                // Restore text size as-is
                setTextSize(model.textSize)
                // A saved size that matches none of the five options leaves the spinner where it
                // was, while textSize keeps the saved string.
                when (getTextSize()) {
                    "08" -> findViewById<Spinner>(R.id.spSize).setSelection(0)
                    "10" -> findViewById<Spinner>(R.id.spSize).setSelection(1)
                    "12" -> findViewById<Spinner>(R.id.spSize).setSelection(2)
                    "14" -> findViewById<Spinner>(R.id.spSize).setSelection(3)
                    "16" -> findViewById<Spinner>(R.id.spSize).setSelection(4)
                }

                // The checkbox, its yes/no label and the field are set together, so all three
                // agree after the restore.
                if (model.weekNum) {
                    findViewById<AppCompatCheckBox>(R.id.cbWeakNumbers).isChecked = true
                    findViewById<AppCompatTextView>(R.id.tvWeek_numb).text = getString(R.string.yes_for_week_num)
                    setWeekNumbers(true)
                } else {
                    findViewById<AppCompatCheckBox>(R.id.cbWeakNumbers).isChecked = false
                    findViewById<AppCompatTextView>(R.id.tvWeek_numb).text = getString(R.string.no_for_weekNum)
                    setWeekNumbers(false)
                }

                getSelectedCalendarIds().forEach { id ->
                    uniqueAccounts.forEach { account ->
                        account.lstCalenderId.forEach {
                            if (id == it) {
                                account.isSelected = true
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's ID; a null view matches no branch.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnCreateCalenderWidget -> {
                createOrUpdateWidget()
            }

            R.id.ivBackArrow -> {
                onBackPressed()
            }

            R.id.rlBackgroundColor -> {
                showBackgroundColorPicker()
            }

            R.id.rlTextColor -> {
                showTextColorPicker()
            }

            R.id.rlSyncAccount -> {
                showAccountPicker()
            }

            // A checkbox toggles its state before it calls its click listener, so isChecked here
            // is already the new value.
            R.id.cbWeakNumbers -> {
                val weekNumbersCheckBox = findViewById<AppCompatCheckBox>(R.id.cbWeakNumbers)
                if (weekNumbersCheckBox.isChecked) {
                    setWeekNumbers(true)
                    findViewById<AppCompatTextView>(R.id.tvWeek_numb).text = getString(R.string.yes_for_week_num)
                } else {
                    setWeekNumbers(false)
                    findViewById<AppCompatTextView>(R.id.tvWeek_numb).text = getString(R.string.no_for_weekNum)
                }
            }

        }
    }

    private fun setClickListeners() {
        findViewById<AppCompatButton>(R.id.btnCreateCalenderWidget)?.setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivBackArrow)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlBackgroundColor)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlTextColor)?.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSyncAccount)?.setOnClickListener(this)
        findViewById<Spinner>(R.id.spSize).onItemSelectedListener = this
        findViewById<AppCompatCheckBox>(R.id.cbWeakNumbers).setOnClickListener(this)
    }

    /**
     * Selecting index 3 shows "14", matching the default textSize.
     */
    private fun setupSizeSpinner() {
        val adapter = ArrayAdapter(this, R.layout.item_layout_spinner_text, textSizeOptions)
        adapter.setDropDownViewResource(R.layout.layout_simple_spinner_dropdown)
        findViewById<Spinner>(R.id.spSize).adapter = adapter
        findViewById<Spinner>(R.id.spSize).setSelection(3)
    }

    private fun checkCalendarPermission() {
        if (PermissionUtils.hasPermissions(this@CalenderWidgetSettingActivity, IntentKeys.calendarPermissions())) {
            loadCalendarAccounts()
        } else {
            // 21: request made while loading the synced calendar accounts
            PermissionUtils.requestPermissions(this@CalenderWidgetSettingActivity, IntentKeys.calendarPermissions(), 21)
        }
    }

    /**
     * Code 21 rechecks the full permission set. On success it loads accounts and refreshes the
     * IDs, because init's refreshSelectedIds ran while uniqueAccounts was still empty. Code 20
     * counts the granted results. Only a non-empty, fully granted result retries the save. An
     * empty result, as from a cancelled request, gives 0 == 0 and so shows neither the save nor
     * the rationale.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            21 -> {
                if (PermissionUtils.hasPermissions(this@CalenderWidgetSettingActivity, IntentKeys.calendarPermissions())) {
                    loadCalendarAccounts()
                    refreshSelectedIds()
                } else {
                    showPermissionRationale(
                        requestCode,
                        getString(R.string.calender_permission),
                        getString(R.string.calender_permission_msg),
                    )
                }
            }

            20 -> {
                val grantedPermissions = mutableListOf<String>()
                for (i in grantResults.indices) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        grantedPermissions.add(permissions[i])
                    }
                }
                if (grantedPermissions.size == grantResults.size) {
                    if (grantResults.isNotEmpty()) {
                        createOrUpdateWidget()
                    }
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
     * Queries only calendars whose VISIBLE column equals "1". Cursor indices follow the projection
     * order: 0 ID, 1 account name, 2 display name, 3 owner, 4 color. Each row becomes one selected
     * single-ID entry, and the merge at the end folds rows that share an account name.
     */
    private fun loadCalendarAccounts() {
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
            "(${CalendarContract.Calendars.VISIBLE} = ?)",
            arrayOf("1"),
            null
        )!!

        while (cursor.moveToNext()) {
            val displayName = cursor.getString(2)
            val accountName = cursor.getString(1)
            val ownerAccount = cursor.getString(3)
            val calendarId = cursor.getInt(0)
            val color = cursor.getInt(4)

            accounts.add(
                SyncAccForWidgetModel(
                    accountName,
                    arrayListOf<Int>().apply { add(calendarId) },
                    true
                )
            )
        }
        cursor.close()
        mergeAccountsByName()
    }

    private fun setupAds() {
        loadInterstitial()
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.tbCustomMain)
        applyEdgeToEdge(this, toolbar)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
            getString(R.string.calender_widget_settings)
    }

    /**
     * Two paths, both gated on calendar permission. The update path builds the model from the
     * current fields, inserts a row if the ID has none or otherwise replaces its JSON, broadcasts
     * and returns. The create path refuses when any row of the custom calendar type exists.
     * Otherwise it stores the model under the host's EXTRA_APPWIDGET_ID, broadcasts, ensures the
     * service runs, sets RESULT_OK and finishes. Without permission it requests with code 20, and
     * onRequestPermissionsResult calls back here once granted.
     */
    private fun createOrUpdateWidget() {
        // The update path uses the app's own widget ID extra; the create path below reads the
        // platform's EXTRA_APPWIDGET_ID instead.
        val appWidgetId = intent.getIntExtra(IntentKeys.widgetIdKey(), AppWidgetManager.INVALID_APPWIDGET_ID)
        if (PermissionUtils.hasPermissions(this@CalenderWidgetSettingActivity, IntentKeys.calendarPermissions())) {
            val isUpdateWidget = intent.getBooleanExtra(IntentKeys.isUpdateWidgetKey(), false)
            if (isUpdateWidget) {
                val calendarWidgetModel = CalendarWidgetModel(
                    backgroundColor,
                    textColor,
                    backgroundOpacity,
                    textOpacity,
                    timeMillis,
                    selectedCalendarIds,
                    textSize,
                    weekNumbers
                )
                val newJson = Gson().toJson(calendarWidgetModel)
                val existingWidget: WidgetTableModel? = database?.countDownDao()?.getWidgetDetailFromId(appWidgetId)

                if (existingWidget == null) {
                    database?.countDownDao()?.insertToWidgetTable(
                        WidgetTableModel(
                            widgettId = appWidgetId,
                            type = getString(R.string.custom_calendar_widget),
                            jsonString = Gson().toJson(calendarWidgetModel),
                            datee = date
                        )
                    )
                } else {
                    // Only the JSON column is replaced; type and datee keep their inserted values.
                    database?.countDownDao()?.update(newJson, appWidgetId)
                }

                runOnUiThread {
                    broadcastWidgetUpdate(this@CalenderWidgetSettingActivity, appWidgetId)
                }
                return
            }

            val existingWidgetOfType: WidgetTableModel? = database?.countDownDao()
                ?.getWidgetByType(getString(R.string.custom_calendar_widget))

            // A null row gives a null type, which never equals the string, so the create path
            // runs. Any existing row of this type blocks a second widget.
            if (existingWidgetOfType?.type == getString(R.string.custom_calendar_widget)) {
                showMessage(
                    getString(R.string.already_widget_added),
                    true
                )
            } else {
                // Null when the intent carries no extras; that value then goes into the row and
                // the broadcast as is.
                val newWidgetId = intent?.extras?.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
                )

                val calendarWidgetModel = CalendarWidgetModel(
                    backgroundColor,
                    textColor,
                    backgroundOpacity,
                    textOpacity,
                    timeMillis,
                    selectedCalendarIds,
                    textSize,
                    weekNumbers
                )
                database?.countDownDao()?.insertToWidgetTable(
                    WidgetTableModel(
                        widgettId = newWidgetId,
                        type = getString(R.string.custom_calendar_widget),
                        jsonString = Gson().toJson(calendarWidgetModel),
                        datee = date
                    )
                )

                val widgetUpdateIntent = Intent(this, CustomCalendarWidget::class.java)
                widgetUpdateIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, newWidgetId)
                sendBroadcast(widgetUpdateIntent)

                // Starts the reminder service only if it is not already running, so a second
                // widget setup does not start it again.
                if (!isServiceRunning(
                        CountDownTimerService::class.java
                    )
                ) {
                    val serviceIntent = Intent(this, CountDownTimerService::class.java)
                    serviceIntent.putExtra(
                        IntentKeys.serviceMessageKey(),
                        getString(R.string.set_reminder_for_upcoming_event)
                    )
                    // Uses startForegroundService on P and later, and startService below that.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        startForegroundService(serviceIntent)
                    } else {
                        startService(serviceIntent)
                    }
                }

                val resultValue =
                    Intent(AppWidgetManager.ACTION_APPWIDGET_PICK).putExtra(
                        AppWidgetManager.EXTRA_APPWIDGET_ID,
                        newWidgetId
                    )
                // The host reads EXTRA_APPWIDGET_ID from this result intent to tie the configured
                // widget to newWidgetId.
                setResult(Activity.RESULT_OK, widgetUpdateIntent)
                finish()
            }
        } else {
            // 20: request made while creating or updating the widget
            PermissionUtils.requestPermissions(this@CalenderWidgetSettingActivity, IntentKeys.calendarPermissions(), 20)
        }
    }

    /**
     * Sends the widget ID to the provider, then finishAffinity closes every activity in this task,
     * ending the update flow.
     */
    private fun broadcastWidgetUpdate(context: Context, appWidgetId: Int) {
        val updateIntent = Intent(context, CustomCalendarWidget::class.java)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
        context.sendBroadcast(updateIntent)
        finishAffinity()
    }

    override fun onComplete() {}

    override fun getCallback(): CompletionListener = this

    /**
     * Order matters. The database is set before restoreWidgetSettings needs the DAO. Accounts load
     * before refreshSelectedIds reads uniqueAccounts. The spinner gets its adapter before the
     * restore calls setSelection. The restore runs last among these, so its flags land on the
     * loaded accounts. When permission is still pending, the IDs stay empty until code 21 returns.
     */
    fun init() {
        showBanner(findViewById<RelativeLayout>(R.id.rlAds))
        database = CountDownDatabase.getInstance(this@CalenderWidgetSettingActivity)
        setUpToolbar()
        checkCalendarPermission()
        refreshSelectedIds()
        setupSizeSpinner()
        setClickListeners()
        restoreWidgetSettings()
        setupAds()
    }

    /**
     * Opens MainActivity, lets the default back handling finish this screen, then shows the
     * interstitial loaded by setupAds.
     */
    override fun onBackPressed() {
        startScreen(Intent(this, MainActivity::class.java))
        super.onBackPressed()
        showInterstitial()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setAppStopped(false)
        init()
    }

    /**
     * Each callback updates its swatch, its label and the backing field together. The color and
     * the opacity arrive through separate callbacks, and only the chosen color is stored in
     * backgroundColor.
     */
    private fun showBackgroundColorPicker() {
        showColorPickerDialog(
            this@CalenderWidgetSettingActivity,
            getString(R.string.background_color),
            getString(R.string.cancel),
            getString(R.string.ok),
            object : ItemListener {
                override fun onColorSelected(finalPrimaryColor: Int) {
                    findViewById<LinearLayout>(R.id.llSetBackgroundColor).setBackgroundColor(finalPrimaryColor)

                    val finalHexColor =
                        String.format("#%06X", (0xFFFFFF and finalPrimaryColor))
                    findViewById<AppCompatTextView>(R.id.tvBackgroundColorName).text = "$finalHexColor,"
                    setBackgroundColor(finalPrimaryColor)
                }

                override fun onOpacitySelected(opacityEnd: Int) {
                    findViewById<AppCompatTextView>(R.id.tvtransparencyOfBgPercent).text = "${opacityEnd}%"
                    setBackgroundOpacity(opacityEnd)
                }

            },
            true

        )
    }

    /**
     * Same as the background picker but writes textColor and textOpacity, and passes false where
     * the background picker passes true.
     */
    private fun showTextColorPicker() {
        showColorPickerDialog(
            this@CalenderWidgetSettingActivity,
            getString(R.string.text_color),
            getString(R.string.cancel),
            getString(R.string.ok),
            object : ItemListener {
                override fun onColorSelected(finalPrimaryColor: Int) {

                    findViewById<LinearLayout>(R.id.llSetTextColor).setBackgroundColor(finalPrimaryColor)
                    val finalHexColor =
                        String.format("#%06X", (0xFFFFFF and finalPrimaryColor))
                    findViewById<AppCompatTextView>(R.id.tvTextColorName).text = finalHexColor
                    setTextColor(finalPrimaryColor)
                }

                // Sets textOpacity only; the text color is set separately by onColorSelected.
                override fun onOpacitySelected(opacityEnd: Int) {
                    findViewById<AppCompatTextView>(R.id.tvtransparencyOftxtPercent).text = "${opacityEnd}%"
                    setTextOpacity(opacityEnd)
                }
            },
            false
        )
    }

    /**
     * Hands over uniqueAccounts itself, not a copy, and registers this activity as the
     * WidgetSyncListener whose onWidgetAccountsLoaded rebuilds the selection.
     */
    private fun showAccountPicker() {
        this@CalenderWidgetSettingActivity.showSyncAccForWidgetDialog(
            uniqueAccounts,
            this@CalenderWidgetSettingActivity
        )
    }

    fun getTextSize(): String {
        return textSize
    }

    fun getSelectedCalendarIds(): ArrayList<Int> {
        return selectedCalendarIds
    }

    /**
     * Adds every ID of every merged account, whatever its isSelected flag. Example: A[1,3], B[2]
     * gives [1,3,2].
     */
    fun refreshSelectedIds() {
        selectedCalendarIds.clear()
        uniqueAccounts.forEach { account ->
            account.lstCalenderId.forEach {
                selectedCalendarIds.add(it)
            }
        }
    }

    /**
     * Dismisses any open permission dialog first, so only one shows. On allow, if no rationale
     * should be shown, it opens this app's details settings through the launcher matching the
     * request code. Otherwise it asks again with the same code. Skip does nothing.
     */
    private fun showPermissionRationale(requestCode: Int, msgTitle: String, msg: String) {
        PermissionUtils.dismissPermissionDialog()
        PermissionUtils.showPermissionDialog(this@CalenderWidgetSettingActivity, msgTitle, msg,
            allowListener = {
                if (!PermissionUtils.shouldShowRationale(this@CalenderWidgetSettingActivity, IntentKeys.calendarPermissions())) {
                    val settingsIntent = Intent()
                    settingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                    val uri = Uri.fromParts("package", this@CalenderWidgetSettingActivity.packageName, null)
                    settingsIntent.data = uri
                    when (requestCode) {
                            21 -> {
                                syncAccountLauncher.launch(settingsIntent)
                            }
                            20 -> {
                                widgetLauncher.launch(settingsIntent)
                            }
                        }
                } else {
                    PermissionUtils.requestPermissions(this@CalenderWidgetSettingActivity, IntentKeys.calendarPermissions(), requestCode)
                }
            },
            skipListener = {
            }
        )
    }

}
