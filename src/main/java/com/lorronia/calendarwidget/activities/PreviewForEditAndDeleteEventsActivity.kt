/*
 * Shows one calendar event or birthday passed in through intent extras, and lets the user edit or
 * delete it unless it is a holiday. init first fixes the birthday or event flag, then copies the
 * extras into fields, binds them to text views and sets which buttons are shown. Edit forwards the
 * same fields to AddEventsActivity through editLauncher. If that screen returns RESULT_OK, this
 * one returns RESULT_OK too and closes. Delete asks for confirmation, removes the row from the
 * system calendar provider by eventId, refreshes both widgets and returns RESULT_OK.
 */
package com.lorronia.calendarwidget.activities

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View
import android.widget.RelativeLayout

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.common.module.storage.AppPref
import com.lorronia.calendarwidget.R

import app.calendar.callbacks.CompletionListener
import app.ads.banner.*
import app.ads.banner.IntentKeys.birthdayKey
import app.ads.banner.IntentKeys.eventIdKey
import app.ads.banner.IntentKeys.calendarIdKey
import app.ads.banner.IntentKeys.dateKey
import app.ads.banner.IntentKeys.descriptionKey
import app.ads.banner.IntentKeys.reminderMinutesKey
import app.ads.banner.IntentKeys.syncAccountNameKey
import app.ads.banner.IntentKeys.timeKey
import app.ads.banner.IntentKeys.titleKey
import app.ads.banner.IntentKeys.editModeKey
import app.ads.banner.IntentKeys.calendarDisplayNameKey

class PreviewForEditAndDeleteEventsActivity : BaseActivity(), CompletionListener, View.OnClickListener {
    private var eventTitle: String = ""
    private var dateText: String = ""
    private var timeText: String = ""
    private var syncAccountName: String = ""
    private var reminderMinutes: Long = 0L
    private var description: String = ""
    /**
     * isBirthday and isEvent are set by checkEventType so that exactly one is true. They choose
     * the toolbar title, the success message and the dialog's wording.
     */
    private var isBirthday: Boolean = false
    private var isEvent: Boolean = false
    /**
     * Both calendarEventId and eventId are read from the same eventIdKey extra, so they always
     * hold the same value.
     */
    private var calendarEventId: Int = 0
    private var calendarId: Int = 0
    private var eventId: Int = 0
    private var eventType: String = ""
    /**
     * This must be registered as a field initializer, before the activity is started, as the
     * Activity Result API requires. It only reacts to RESULT_OK and otherwise leaves this screen
     * open.
     */
    private val editLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == RESULT_OK) {
            // This passes success back to whoever opened this screen, since the edited details
            // shown here may now be out of date.
            setResult(RESULT_OK, Intent(this, CustomCalenderActivity::class.java))
            finish()
        }
    }

    private fun showDeleteConfirmation() {
        showDeleteDialog(
            this,
            getString(R.string.delete_events),
            getString(R.string.delete_event_message),
            getString(R.string.cancel),
            getString(R.string.delete),
            isBirthday,
            isEvent
        ) {
            // Builds the Events content URI with the id appended, such as the base events URI plus
            // "/42" for id 42. The deletion therefore targets that single event row.
            val eventUri = ContentUris.withAppendedId(
                CalendarContract.Events.CONTENT_URI,
                eventId.toLong()
            )
            contentResolver.delete(eventUri, null, null)
            // This is called with the event's calendar id after the delete, before any message or
            // widget refresh.
            setCalendarVisible(this, calendarId.toLong())
            if (isBirthday) {
                showMessage(getString(R.string.birthday_deleted_successfully), true)
            } else if (isEvent) {
                showMessage(getString(R.string.event_deleted_successfully), true)
            }
            // This resets the stored "EVENT_TIME" preference to zero after a deletion.
            AppPref.getInstance().setValue("EVENT_TIME", 0L)
            updateEventsListWidget()
            updateCalendarWidget()
            // The activity's own launching intent is returned as the result data.
            setResult(RESULT_OK, intent)
            finish()
        }
    }


    override fun getLayoutId(): Int? {
        return R.layout.activity_preview_for_edit_and_delete_events
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }


    /**
     * checkEventType must run before setUpToolbar, which reads the flags. loadIntentExtras must
     * run before bindEventDetails and updateActionButtons, which read the copied fields.
     */
    private fun init() {
        checkEventType()
        loadIntentExtras()
        bindEventDetails()
        updateActionButtons()
        setClickListeners()
        setUpToolbar()
        showBanner(findViewById<RelativeLayout>(R.id.rlAds))
    }

    private fun loadIntentExtras() {
        // A missing string extra other than the note becomes the text "null", not an empty
        // string, through Kotlin's nullable toString; a missing note reads as empty.
        eventTitle = (intent.getStringExtra(titleKey()) as String?).toString()
        dateText = (intent.getStringExtra(dateKey()) as String?).toString()
        timeText = (intent.getStringExtra(timeKey()) as String?).toString()
        syncAccountName = (intent.getStringExtra(syncAccountNameKey()) as String?).toString()
        // If the extra is absent, the reminder defaults to 30, which bindEventDetails shows as 30
        // followed by the minutes string.
        reminderMinutes = intent.getLongExtra(reminderMinutesKey(), 30L)
        description = intent.getStringExtra(descriptionKey()) ?: ""
        calendarEventId = intent.getIntExtra(eventIdKey(), 0)
        calendarId = intent.getIntExtra(calendarIdKey(), 0)
        eventId = intent.getIntExtra(eventIdKey(), 0)
        // This holds the calendar display name, which updateActionButtons compares with the
        // holiday string.
        eventType = (intent.getStringExtra(calendarDisplayNameKey()) as String?).toString()
    }

    private fun bindEventDetails() {
        findViewById<AppCompatTextView>(R.id.tvEventsName).text = eventTitle
        findViewById<AppCompatTextView>(R.id.tvEventsName).isSelected = true
        findViewById<AppCompatTextView>(R.id.tvDisplayDate).text = dateText
        findViewById<AppCompatTextView>(R.id.tvDisplayEventTime).text = timeText
        findViewById<AppCompatTextView>(R.id.tvDisplaySyncAccountNAme).text = syncAccountName
        findViewById<AppCompatTextView>(R.id.tvDisplayNotificationMinutes).text =
            reminderMinutes.toString() + " " + getString(R.string.minutes)
        findViewById<AppCompatTextView>(R.id.tvDisplayNoteWords).text = description
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBackArrow).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvEditEvents).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tvDeleteEvents).setOnClickListener(this)
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.tbCustomMain)
        applyEdgeToEdge(this, toolbar)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility =
            View.VISIBLE
        if (isBirthday) {
            findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
                getString(R.string.birthday)
        } else if (isEvent) {
            findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
                getString(R.string.event)
        }
    }


    override fun onComplete() {

    }

    override fun getCallback(): CompletionListener = this
    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun checkEventType() {
        // A missing birthday extra counts as false, so any intent without it is treated as an
        // ordinary event.
        if (intent.getBooleanExtra(birthdayKey(), false)) {
            isBirthday = true
        } else {
            isEvent = true
        }
    }

    private fun updateActionButtons() {
        // The match ignores case and checks either the calendar display name or the note. So a
        // note that is exactly the holiday word also hides both buttons.
        if (eventType.equals(
                getString(R.string.holiday),
                ignoreCase = true
            ) || description.equals(
                getString(R.string.holiday),
                ignoreCase = true
            )
        ) {
            findViewById<AppCompatTextView>(R.id.tvDeleteEvents).visibility =
                View.GONE
            findViewById<AppCompatTextView>(R.id.tvEditEvents).visibility =
                View.GONE
        } else {
            findViewById<AppCompatTextView>(R.id.tvDeleteEvents).visibility =
                View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tvEditEvents).visibility =
                View.VISIBLE
        }
    }


    private fun openEditScreen() {
        val intent = Intent(this, AddEventsActivity::class.java)
        // The birthday flag below is added only when true, so the edit screen sees it as absent
        // for ordinary events.
        intent.putExtra(editModeKey(), true)

        if (isBirthday) {
            intent.putExtra(birthdayKey(), true)
        }

        intent.putExtra(titleKey(), eventTitle)
        intent.putExtra(dateKey(), dateText)
        intent.putExtra(timeKey(), timeText)
        intent.putExtra(syncAccountNameKey(), syncAccountName)
        intent.putExtra(reminderMinutesKey(), reminderMinutes)
        intent.putExtra(descriptionKey(), description)
        // The id extras come from the fields filled in by loadIntentExtras, so the edit screen
        // gets the same event and calendar ids that this screen received.
        intent.putExtra(eventIdKey(), calendarEventId)
        intent.putExtra(calendarIdKey(), calendarId)
        editLauncher.launch(intent)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBackArrow -> onBackPressed()

            R.id.tvEditEvents -> openEditScreen()

            R.id.tvDeleteEvents -> showDeleteConfirmation()
        }
    }
}
