/*
 * Lets the user create a new countdown or edit an existing one, collecting a name, a target date
 * and time, and background and text colors with transparency percentages. onCreate runs init once.
 * init sets up the toolbar, fills default labels with today's date and a time one hour ahead,
 * overwrites those defaults with Intent extras in edit mode, and then wires the click listeners.
 * Picker callbacks write into selectedCalendar and the selected color and transparency fields, and
 * these are the only values saveNewCountDown and updateCountDown read when they build a
 * CountDownModel. Editing also rewrites the stored JSON of every countdown-timer widget row that
 * shows the same countdown id, and broadcasts to CountDownWidget for each of those rows.
 */
package com.lorronia.calendarwidget.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TimePicker
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import app.ads.banner.*
import app.ads.banner.DateUtils
import app.ads.banner.IntentKeys
import app.ads.banner.showColorPickerDialog
import app.calendar.callbacks.CompletionListener
import app.calendar.callbacks.ItemListener
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.CountDownModel
import com.lorronia.calendarwidget.datalayers.database.WidgetTableModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Implements View.OnClickListener so one onClick dispatches every tap by view id, and
 * CompletionListener so getCallback can hand out the activity itself.
 */
class AddCountDownActivity : BaseActivity(), View.OnClickListener, CompletionListener {
    override fun getLayoutId(): Int? {
        return R.layout.activity_add_count_down
    }

    /**
     * Each lazy view field resolves through findViewById on first access, so it is valid only once
     * the content view holding this layout exists.
     */
    private val metCountDownName: AppCompatEditText by lazy {
        findViewById(R.id.etAddCountDownName)
    }
    private val tvCountDownDate: AppCompatTextView by lazy {
        findViewById(R.id.tvCountDownDate)
    }
    private val tvCountDownTime: AppCompatTextView by lazy {
        findViewById(R.id.tvCountDownTime)
    }
    private val llSetBackgroundColor: LinearLayout by lazy {
        findViewById(R.id.llSetBackgroundColor)
    }
    private val tvBackgroundColorName: AppCompatTextView by lazy {
        findViewById(R.id.tvBackgroundColorName)
    }
    private val tvtransparencyOfBgPercent: AppCompatTextView by lazy {
        findViewById(R.id.tvtransparencyOfBgPercent)
    }
    private val llSetTextColor: LinearLayout by lazy {
        findViewById(R.id.llSetTextColor)
    }
    private val tvTextColorName: AppCompatTextView by lazy {
        findViewById(R.id.tvTextColorName)
    }
    private val tvTransparencyOfTextPercent: AppCompatTextView by lazy {
        findViewById(R.id.tvtransparencyOfTextPercent)
    }
    private val btnCreateCountDown: AppCompatButton by lazy {
        findViewById(R.id.btnCreateCountDown)
    }

    private val tvToolbarText: AppCompatTextView by lazy {
        findViewById(R.id.tvToolbarText)
    }
    /**
     * Set only in edit mode, from the Intent; it seeds selectedCalendar and both labels, and stays
     * 0 when creating.
     */
    private var targetTimeMillis: Long = 0
    /**
     * The three initial values come from the Intent in edit mode and are copied into the matching
     * selected fields, which are what gets saved.
     */
    private var initialBackgroundColor: Int = 0
    private var initialTextColor: Int = 0
    private var initialBackgroundTransparency: Int = 0

    /**
     * Stays null until the first save or update assigns it through getInstance, which is why each
     * dao call goes through ?.
     */
    private var database: CountDownDatabase? = null

    private var isUpdateMode: Boolean = false
    /**
     * 0 when creating; in edit mode it is the id passed in, used both as the row key for
     * updateCountdown and to find the widgets that show this countdown.
     */
    private var countDownId: Int = 0
    /**
     * Captured when the activity is constructed and used only to set the initial values of the
     * date and time pickers.
     */
    private val currentCalendar: Calendar = Calendar.getInstance()
    /**
     * Holds the target moment: the date picker overwrites day, month and year, and the time picker
     * overwrites hour and minute, so seconds and milliseconds stay as setDefaultDateTime or
     * loadExtras left them.
     */
    private val selectedCalendar: Calendar = Calendar.getInstance()

    /**
     * These defaults are saved unchanged when creating a countdown unless a color picker reports
     * another value.
     */
    private var selectedBackgroundColor: Int = Color.BLACK
    private var selectedTextColor: Int = Color.WHITE

    /**
     * Both transparencies are percentages, shown with a "%" suffix; 72 holds until loadExtras or
     * the color picker reports another value.
     */
    private var selectedBackgroundTransparency: Int = 72

    /**
     * In edit mode a missing extra leaves this at 72, while a missing background opacity extra
     * gives 0.
     */
    private var selectedTextTransparency: Int = 72

    private var countDownName: String = ""

    /**
     * setDefaultDateTime runs before loadExtras, and setUpToolbar before loadExtras, so in edit
     * mode the stored time and the update title overwrite the defaults rather than the other way
     * round.
     */
    fun init() {
        isUpdateMode = intent.getBooleanExtra(IntentKeys.editModeKey(), false)

        setUpToolbar()

        setDefaultDateTime()

        loadExtras()

        setClickListeners()

        metCountDownName.requestFocus()
        toggleKeyboard(this, metCountDownName)
    }

    private fun loadExtras() {
        // Reads the same key as init, so this method sees the same flag even when called on its
        // own.
        isUpdateMode = intent.getBooleanExtra(IntentKeys.editModeKey(), false)
        if (isUpdateMode) {
            findViewById<AppCompatButton>(R.id.btnCreateCountDown).text =
                getString(R.string.update_countdown)
            tvToolbarText.text = getString(R.string.update_countdown)
            countDownId = intent.getIntExtra(IntentKeys.countDownIdKey(), 0)
            // A missing name extra turns into the text "null", because toString on a null String?
            // returns that word.
            countDownName = (intent.getStringExtra(IntentKeys.countDownNameKey()) as String?).toString()
            targetTimeMillis = intent.getLongExtra(IntentKeys.targetTimeKey(), 0)
            initialBackgroundColor = intent.getIntExtra(IntentKeys.backgroundColorKey(), 0)
            initialTextColor = intent.getIntExtra(IntentKeys.textColorKey(), 0)
            initialBackgroundTransparency =
                intent.getIntExtra(IntentKeys.opacityKey(), 0)
            selectedBackgroundColor = initialBackgroundColor
            selectedTextColor = initialTextColor
            selectedBackgroundTransparency = initialBackgroundTransparency
            selectedTextTransparency = intent.getIntExtra(IntentKeys.textOpacityKey(), 72)


            metCountDownName.setText(countDownName)
            // Starts the calendar at the stored target, so each picker replaces only the fields it
            // owns.
            selectedCalendar.setTimeInMillis(targetTimeMillis)
            tvCountDownDate.text = DateUtils.formatTime(targetTimeMillis, "dd, MMMM yyyy")
            tvCountDownTime.text = DateUtils.formatTime(targetTimeMillis, "hh : mm a")

            llSetBackgroundColor.setBackgroundColor(initialBackgroundColor)
            // The mask keeps the RGB part and drops alpha: 0xFF336699 becomes 0x336699 and shows
            // as "#336699,".
            tvBackgroundColorName.text =
                String.format("#%06X", 0xFFFFFF and initialBackgroundColor) + ","
            tvtransparencyOfBgPercent.text = "$initialBackgroundTransparency%"
            llSetTextColor.setBackgroundColor(initialTextColor)
            tvTextColorName.text = String.format("#%06X", 0xFFFFFF and initialTextColor)
            tvTransparencyOfTextPercent.text = "$selectedTextTransparency%"
        }
    }

    /**
     * Sets the labels and moves selectedCalendar one hour ahead with the time label, until a picker
     * or loadExtras changes it.
     */
    private fun setDefaultDateTime() {
        // The date label shows today, while the time and selectedCalendar are set one hour ahead
        // below.
        val dateFormat = SimpleDateFormat(getString(R.string.dd_MMMM_yyyy), Locale.getDefault())
        tvCountDownDate.text = dateFormat.format(Date())

        val calendar = Calendar.getInstance().apply {
            // Example: at 14:20 the calendar becomes 15:20 and the label reads "03 : 20 PM".
            add(Calendar.HOUR, 1)
        }
        selectedCalendar.timeInMillis = calendar.timeInMillis

        val timeFormat = SimpleDateFormat("hh : mm a", Locale.getDefault())

        // Uppercasing with Locale.ROOT shows the marker as "PM" even when the locale formats it as
        // "pm".
        tvCountDownTime.text = timeFormat.format(calendar.getTime()).uppercase(Locale.ROOT)
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBackArrow).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivCountDownCalender).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivCountDownTime).setOnClickListener(this)
        btnCreateCountDown.setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSetBackGround).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlSetTextBackground).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // A null view or an id not listed here does nothing.
        when (view?.id) {
            R.id.ivBackArrow -> onBackPressed()
            R.id.ivCountDownCalender -> showDatePicker()
            R.id.ivCountDownTime -> showTimePicker()
            // The same button inserts or updates, depending on the flag read from the Intent.
            R.id.btnCreateCountDown -> if (isUpdateMode) updateCountDown() else saveNewCountDown()
            R.id.rlSetBackGround -> showBackgroundColorPicker()
            R.id.rlSetTextBackground -> showTextColorPicker()
        }
    }

    /**
     * The listener updates the swatch, the hex label and selectedBackgroundColor when a color is
     * reported, and the percent label and selectedBackgroundTransparency when an opacity is
     * reported. The trailing flag is true here and false for the text picker.
     */
    private fun showBackgroundColorPicker() {
        showColorPickerDialog(
            this,
            getString(R.string.background_color),
            getString(R.string.cancel),
            getString(R.string.ok),
            object : ItemListener {
                override fun onColorSelected(color: Int) {
                    llSetBackgroundColor.setBackgroundColor(color)
                    tvBackgroundColorName.text =
                        String.format("#%06X", 0xFFFFFF and color) + ","
                    setSelectedBackgroundColor(color)
                }

                override fun onOpacitySelected(transparency: Int) {
                    tvtransparencyOfBgPercent.text = "$transparency%"
                    setSelectedBackgroundTransparency(transparency)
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
                    tvTextColorName.text = String.format("#%06X", 0xFFFFFF and color) + ","
                    setSelectedTextColor(color)
                }

                override fun onOpacitySelected(transparency: Int) {
                    tvTransparencyOfTextPercent.text = "$transparency%"
                    setSelectedTextTransparency(transparency)
                }
            },
            false
        )
    }

    /**
     * The dialog opens at the date the activity was created, and minDate stops any day before now
     * from being picked.
     */
    private fun showDatePicker() {
        val datePickerDialog = DatePickerDialog(
            this,
            { picker, year, month, day ->
                updateDateText(picker, year, month, day)
            },
            currentCalendar[Calendar.YEAR],
            currentCalendar[Calendar.MONTH],
            currentCalendar[Calendar.DAY_OF_MONTH]
        )
        datePickerDialog.datePicker.minDate = System.currentTimeMillis()
        datePickerDialog.show()
    }

    private fun updateDateText(
        datePicker: DatePicker?,
        selectedYear: Int,
        selectedMonth: Int,
        selectedDay: Int
    ) {
        // Only the date fields change; hour and minute keep their earlier values, so the combined
        // time is checked again on save.
        selectedCalendar[Calendar.DAY_OF_MONTH] = selectedDay
        selectedCalendar[Calendar.MONTH] = selectedMonth
        selectedCalendar[Calendar.YEAR] = selectedYear

        tvCountDownDate.text = SimpleDateFormat(
            "dd, MMMM yyyy",
            Locale.getDefault()
        ).format(selectedCalendar.getTimeInMillis())
    }

    private fun showTimePicker() {
        // The final false asks for a 12-hour clock, matching the "hh : mm a" label.
        val timePickerDialog = TimePickerDialog(
            this,
            { picker, hourOfDay, minute ->
                updateTimeText(picker, hourOfDay, minute)
            },
            currentCalendar[Calendar.HOUR_OF_DAY],
            currentCalendar[Calendar.MINUTE],
            false
        )
        timePickerDialog.show()
    }

    private fun updateTimeText(
        timePicker: TimePicker?,
        selectedHour: Int,
        selectedMinute: Int
    ) {
        // These fields stay changed even when the check below rejects them, so the label can lag
        // behind selectedCalendar until a valid time is picked. The save methods check
        // selectedCalendar again in any case.
        selectedCalendar[Calendar.HOUR_OF_DAY] = selectedHour
        selectedCalendar[Calendar.MINUTE] = selectedMinute

        // Needs a moment strictly after now. Example: at 10:00 today, picking 09:30 on today's
        // date shows the message and leaves the old label in place.
        if (System.currentTimeMillis() < selectedCalendar.getTimeInMillis()) {
            tvCountDownTime.text = SimpleDateFormat(
                "hh : mm a",
                Locale.getDefault()
            ).format(selectedCalendar.getTimeInMillis()).uppercase(Locale.ROOT)
        } else {
            showMessage(
                getString(R.string.please_select_upcoming_time),
                true
            )
        }
    }

    private fun saveNewCountDown() {
        // A name of only spaces fails this check, but the name that gets stored at 311 is not
        // trimmed, so surrounding spaces are kept.
        if (TextUtils.isEmpty(metCountDownName.text.toString().trim())) {
            metCountDownName.error = getString(R.string.enter_name)
            return
        }

        // A target equal to the current millisecond passes here, while updateTimeText accepts only
        // strictly later times.
        if (System.currentTimeMillis() > selectedCalendar.getTimeInMillis()) {
            showMessage(
                getString(R.string.please_select_upcoming_time),
                true
            )
            return
        }

        val name = metCountDownName.text.toString()
        val countDownTimeInMillis = selectedCalendar.getTimeInMillis()
        val backgroundColor = selectedBackgroundColor
        val textColor = selectedTextColor
        val backgroundTransparency = selectedBackgroundTransparency
        val textTransparency = selectedTextTransparency

        database = CountDownDatabase.getInstance(this)
        // Builds the row with id 0 and false in the sixth position; every other value is the
        // current selection.
        val countDownModel = CountDownModel(
            0,
            name,
            countDownTimeInMillis,
            backgroundColor,
            textColor,
            false,
            backgroundTransparency,
            textTransparency
        )

        // The insert is called directly from the click handler, so it runs on the main thread.
        database?.countDownDao()?.insert(countDownModel)

        // The result is set before the activity is closed, so the caller receives RESULT_OK with
        // the launching Intent.
        setResult(RESULT_OK, intent)
        onBackPressed()

        showInterstitial()
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.tbCustomMain)
        // applyEdgeToEdge gets the toolbar. The add title set below is replaced by the update
        // title in loadExtras when editing.
        applyEdgeToEdge(this, toolbar)
        tvToolbarText.visibility = View.VISIBLE
        tvToolbarText.text = getString(R.string.add_countdown)
    }

    /**
     * The four setters below are called only from the color picker listeners, and they keep the
     * values that the save methods read.
     */
    fun setSelectedBackgroundColor(color: Int) {
        selectedBackgroundColor = color
    }


    fun setSelectedTextColor(color: Int) {
        selectedTextColor = color
    }


    fun setSelectedBackgroundTransparency(transparency: Int) {
        selectedBackgroundTransparency = transparency
    }


    fun setSelectedTextTransparency(transparency: Int) {
        selectedTextTransparency = transparency
    }

    /**
     * Runs the same name and future-time checks as saveNewCountDown. The row is then written field
     * by field through updateCountdown, and the model built here serves only as the JSON copied
     * into matching widget rows.
     */
    private fun updateCountDown() {
        if (TextUtils.isEmpty(metCountDownName.text.toString().trim())) {
            metCountDownName.error = getString(R.string.enter_name)
            return
        }

        if (System.currentTimeMillis() > selectedCalendar.getTimeInMillis()) {
            showMessage(
                getString(R.string.please_select_upcoming_time),
                true
            )
            return
        }
        val name = metCountDownName.text.toString()
        val countDownTimeInMillis = selectedCalendar.getTimeInMillis()
        val backgroundColor = selectedBackgroundColor
        val textColor = selectedTextColor
        val backgroundTransparency = selectedBackgroundTransparency
        val textTransparency = selectedTextTransparency

        database = CountDownDatabase.getInstance(this)
        val countDownModel = CountDownModel(
            countDownId,
            name,
            countDownTimeInMillis,
            backgroundColor,
            textColor,
            false,
            backgroundTransparency,
            textTransparency
        )
        database?.countDownDao()?.updateCountdown(
            countDownId,
            name,
            countDownTimeInMillis,
            backgroundColor,
            textColor,
            false,
            backgroundTransparency,
            textTransparency
        )
        // Loads every stored widget row so that the rows showing this countdown can be found.
        val jsonList = database?.countDownDao()?.getAllWidgetData() as ArrayList<WidgetTableModel>
        // Refresh every countdown widget that shows this countdown
        jsonList.forEach {
            // Only countdown-timer widget rows are decoded; their jsonString holds a serialized
            // CountDownModel, and rows of other widget types are left untouched.
            if (it.type == getString(R.string.countDownTimerWidget)) {
                val widgetCountDownModel =
                    Gson().fromJson(it.jsonString, CountDownModel::class.java)
                // getCountDownId returns countDownId, the id of the row just updated.
                if (widgetCountDownModel.countDownId == getCountDownId()) {
                    val updatedJson = Gson().toJson(countDownModel)
                    // A row without a widget id gets no database update, but it is still broadcast
                    // below.
                    it.widgettId?.let { widgetId ->
                        database?.countDownDao()?.update(updatedJson, widgetId)
                    }
                    // Sends an explicit Intent addressed to CountDownWidget that carries the
                    // widget id, one for each matching row.
                    CountDownWidget::class.java.let { widgetClass ->
                        val intent = Intent(this, widgetClass)
                        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it.widgettId)
                        sendBroadcast(intent)
                    }
                }
            }
        }
        // Unlike saveNewCountDown, this closes with finish directly.
        setResult(RESULT_OK, intent)
        finish()

        showInterstitial()
    }

    /**
     * Returns the activity itself, so onComplete below is the callback that is handed out.
     */
    override fun getCallback(): CompletionListener {
        return this
    }

    /**
     * When notified, loads the next interstitial through preloadInterstitial.
     */
    override fun onComplete() {
        preloadInterstitial()
    }

    fun getCountDownId(): Int {
        return countDownId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init runs after super.onCreate, so it and every lazy view lookup come after the base
        // class's own setup.
        init()
    }

    private fun preloadInterstitial() {
        loadInterstitial()
    }
}
