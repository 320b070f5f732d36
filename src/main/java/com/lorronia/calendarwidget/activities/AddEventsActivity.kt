/*
 * Lets the user create or edit an event or a birthday and writes it to the Android calendar
 * provider through CalendarContract. On startup, init reads the intent extras, loads the visible
 * calendars and groups them by account name into syncAccounts, and fills the date, time and
 * account labels; in edit mode populateEditFields then overwrites these with the passed event's
 * values. selectedDateTime is the one start instant that initDateTime, populateEditFields and both
 * pickers change, and that insertEvent or updateEvent read when the create button is pressed,
 * chosen by isCreateMode. Saving writes the event rows, gives each event an alert reminder of
 * reminderMinutes, calls both widget refresh methods, sets RESULT_OK and closes the screen.
 */
package com.lorronia.calendarwidget.activities

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.CalendarContract
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import app.ads.banner.*
import app.ads.banner.DateUtils
import app.ads.banner.IntentKeys
import app.ads.banner.showAddEventSyncAccountDialog
import app.calendar.callbacks.CompletionListener
import app.calendar.callbacks.SyncAccountForEventListener

import com.common.module.storage.AppPref
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.SyncAccountForAddEventModel


import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as its own click listener for every button, as the listener passed to the account dialog,
 * and as the CompletionListener that getCallback hands out.
 */
class AddEventsActivity : BaseActivity(),
                          CompletionListener,
                          View.OnClickListener,
                          SyncAccountForEventListener
{
    // Read from the intent in setUpToolbar. When true the create button inserts new events;
    // otherwise it goes to updateEvent.
    private var isCreateMode = false
    // Captured once when the activity is constructed. The date picker's edit and empty-date
    // branches and the time picker open at this moment, not at the time the dialog is shown.
    private val today: Calendar = Calendar.getInstance()

    // Start instant of the event being built. It begins at construction time, and init adds one
    // hour. Later steps may replace it, and it is both stored as DTSTART and checked against the
    // current time before saving.
    private val selectedDateTime : Calendar = Calendar.getInstance()
    // Used only to give the date picker its starting day when a date string was passed in.
    private val pickedDate : Calendar = Calendar.getInstance()

    // One entry per visible calendar row, each holding a single calendar id. It is rebuilt on
    // every loadCalendars call.
    private var calendarList: ArrayList<SyncAccountForAddEventModel> = arrayListOf()

    // One entry per distinct account name, in first-seen order, each collecting all of that
    // account's calendar ids. Index 0 fills the account label in setUpToolbar.
    private val syncAccounts = ArrayList<SyncAccountForAddEventModel>()

    // Index into syncAccounts for the account that events are written to. It starts at 0 to match
    // the label setUpToolbar shows, and the account dialog callback and updateEvent change it.
    private var selectedAccountIndex = 0

    // Exactly one of these two flags is set true by readEventType. They pick the toolbar and
    // button texts, the birthday title suffix in insertEvent, and the success message in
    // updateEvent.
    private var isBirthday: Boolean = false
    private var isEvent: Boolean = false
    // Minutes written to each new reminder. It defaults to 5 to match the initially highlighted
    // button, the four reminder buttons change it, and edit mode loads it from the intent.
    private var reminderMinutes = 5

    // These fields hold the extras of the event being edited. They are filled only by
    // populateEditFields.
    private var isEditMode: Boolean = false
    private var eventTitle: String = ""
    private var eventDate: String = ""
    private var eventTime: String = ""
    private var accountName: String = ""
    private var eventNote: String = ""
    private var selectedDateString: String = ""
    // eventId and calendarEventId both read the eventIdKey extra, one as a Long and one as an Int.
    // onClick passes calendarEventId to updateEvent.
    private var eventId: Long = 0
    private var calendarEventId: Int = 0

    override fun getLayoutId() = R.layout.activity_add_events

    // Callback from the account dialog. It shows the chosen account's name and remembers its index
    // for the next save. selectedIndex must be a valid index into accounts.
    override fun onAccountsForEventLoaded(
        accounts: ArrayList<SyncAccountForAddEventModel>,
        selectedIndex: Int
                                     )
    {
        findViewById<AppCompatTextView>(R.id.tvAddSyncedAccount).text = accounts[selectedIndex].accountName
        selectedAccountIndex = selectedIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

     // The order of these steps matters. readEventType must run before setUpToolbar, whose texts
     // depend on isBirthday and isEvent. loadCalendars must run before setUpToolbar, which reads
     // syncAccounts[0]. populateEditFields runs after initDateTime so that edit-mode values
     // replace the default labels and the default selectedDateTime. Each loadCalendars call
     // rebuilds both account lists from scratch.
     fun init() {
         // Gives a new event a default start one hour from now, for example 14:30 becomes 15:30.
         selectedDateTime.add(Calendar.HOUR, 1)
         readEventType()
         loadCalendars()
         setUpToolbar()
         initDateTime()
         loadCalendars()
         populateEditFields()
         setClickListeners()
         preloadInterstitial()
         findViewById<AppCompatEditText>(R.id.etAddEventName)?.requestFocus()
         toggleKeyboard(this, findViewById<AppCompatEditText>(R.id.etAddEventName))
     }

    override fun getCallback(): CompletionListener = this

    override fun onComplete() {
        preloadInterstitial()
    }

    private fun initDateTime() {
        // A missing extra becomes the text "null" through toString, so only an extra that is
        // actually empty takes the empty-string branch below.
        val selectedDate = (intent.getStringExtra("selectedDateInString") as String?).toString()
        selectedDateString = selectedDate
        isEditMode = intent.getBooleanExtra(IntentKeys.editModeKey(), false)
        // In edit mode the date label set here is temporary, because populateEditFields overwrites
        // it with the event's own date.
        if (isEditMode){
            findViewById<AppCompatTextView>(R.id.tvAddEventDate).text = SimpleDateFormat(
                "dd, MMMM yyyy", Locale.getDefault()
            ).format(Date())
        }
        else{
            if (selectedDate == ""){
                findViewById<AppCompatTextView>(R.id.tvAddEventDate).text = SimpleDateFormat(
                    "dd, MMMM yyyy", Locale.getDefault()
                ).format(Date())
            }
            else{
                // A passed date earlier than the current instant shows today's date on the label
                // and keeps selectedDateTime at now plus one hour. A later date takes that day
                // with the hour and minute of now plus one hour, as the time label shows. Example:
                // at 14:30, a future day becomes that day at 15:30.
                if ( DateUtils.parseToMillis(selectedDate,"dd, MMMM yyyy") < System.currentTimeMillis()){
                    findViewById<AppCompatTextView>(R.id.tvAddEventDate).text = SimpleDateFormat(
                        "dd, MMMM yyyy", Locale.getDefault()
                    ).format(Date())
                }
                else{
                    selectedDateTime.timeInMillis = DateUtils.parseToMillis(selectedDate,"dd, MMMM yyyy")

                    val currentTime = Calendar.getInstance()
                    currentTime.add(Calendar.HOUR, 1)
                    val currentHour = currentTime.get(Calendar.HOUR_OF_DAY)
                    val currentMinute = currentTime.get(Calendar.MINUTE)

                    selectedDateTime.set(Calendar.HOUR_OF_DAY,currentHour)
                    selectedDateTime.set(Calendar.MINUTE, currentMinute)

                    findViewById<AppCompatTextView>(R.id.tvAddEventDate).text = selectedDate
                }

            }
        }

        // The time label always starts at now plus one hour in the form "03 : 30 PM", upper-cased.
        // In the future-date branch above, this matches the hour and minute copied into
        // selectedDateTime.
        val nextHour = Calendar.getInstance()
        nextHour.add(Calendar.HOUR, 1)
        findViewById<AppCompatTextView>(R.id.tvAddEventTime).text =
            SimpleDateFormat("hh : mm a", Locale.getDefault()).format(nextHour.time).uppercase(
                Locale.ROOT
            )
    }

    // All of these views go to onClick, which dispatches on the view id.
    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBackArrow).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btnCreateEvent).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivCalender).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivAddEventCalender).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivSyncAccount).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.llForNotes).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn5Min).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn10Min).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn15Min).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.btn20Min).setOnClickListener(this)
    }

    // Preselects the dialog row whose account name equals the current label text. If no name
    // matches, it falls back to 0. The activity is passed as the listener, and its
    // onAccountsForEventLoaded applies the choice.
    private fun showAccountPicker() {
        var selectedAccount = 0

        syncAccounts.forEachIndexed { index, syncAccountForAddEventModel ->
            if (syncAccountForAddEventModel.accountName == findViewById<AppCompatTextView>(
                    R.id.tvAddSyncedAccount
                ).text.toString()
            ) {
                selectedAccount = index
            }
        }
        showAddEventSyncAccountDialog(syncAccounts, this, selectedAccount)
    }

    // Saves the edited event only when the name is non-blank, selectedDateTime is still in the
    // future, and isEditMode is true. If isEditMode is false, nothing is written and the screen
    // stays open. Any exception in the body, including a null reminder cursor, is caught and shown
    // as a generic error message.
    private fun updateEvent(eventId:Long){
        try{
            if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.etAddEventName).text.toString().trim())) {
                findViewById<AppCompatEditText>(R.id.etAddEventName).error = getString(R.string.enter_name)
            } else {
                if (System.currentTimeMillis() > selectedDateTime.timeInMillis) {
                    val message = getString(R.string.please_select_upcoming_time)
                    showMessage(message,true)
                } else {
                    if (isEditMode){
                        val values = ContentValues()
                        val uri: Uri =
                            ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId)

                        // Re-derives selectedAccountIndex from the label text, so the account
                        // shown on screen is the one written. When no name matches, the previous
                        // index stays.
                        syncAccounts.forEachIndexed { index, syncAccountForAddEventModel ->
                            if (syncAccountForAddEventModel.accountName == findViewById<AppCompatTextView>(R.id.tvAddSyncedAccount).text.toString()) {
                                setSelectedAccountIndex(index)
                            }
                        }


                        // Prefers the calendar id passed in the intent if the chosen account owns
                        // it; otherwise it uses the account's first id. Example: with ids [3, 7],
                        // a passed 7 gives 7, while a passed 5 or a missing extra (0) gives 3.
                        syncAccounts[selectedAccountIndex].lstCalenderId.let { ids -> ids.find { it == intent.getIntExtra(IntentKeys.calendarIdKey(), 0) } ?: ids.first() }.let { calendarId ->

                            values.put(CalendarContract.Events.DTSTART, selectedDateTime.timeInMillis)
                            // Unlike insertEvent, the title is stored exactly as typed, with no
                            // birthday suffix added.
                            values.put(
                                CalendarContract.Events.TITLE,
                                findViewById<AppCompatEditText>(R.id.etAddEventName).text.toString()
                            )
                            values.put(
                                CalendarContract.Events.DESCRIPTION,
                                findViewById<AppCompatEditText>(R.id.etNote).text.toString()
                            )
                            values.put(CalendarContract.Events.CALENDAR_ID, calendarId)
                            values.put(
                                CalendarContract.Events.EVENT_TIMEZONE,
                                TimeZone.getDefault().id
                            )
                            contentResolver.update(uri, values, null, null)
                            setCalendarVisible(this@AddEventsActivity, calendarId.toLong())

                            // Deleting every reminder before inserting one leaves the event with a
                            // single alert of the currently selected minutes.
                            deleteReminders(eventId)
                            insertReminder(eventId)
                            if (isBirthday) {
                                val message = getString(R.string.update_birthday_successfully)
                                showMessage(message,true)
                            } else if (isEvent) {
                                val message = getString(R.string.update_event_successfully)
                                showMessage(message,true)
                            }

                            // The same stored value is reset, and the same widget and result steps
                            // follow, as at the end of insertEvent.
                            AppPref.getInstance().setValue("EVENT_TIME", 0L)
                            updateEventsListWidget()
                            updateCalendarWidget()
                            setResult(RESULT_OK, intent)
                            finish()
                            showInterstitial()
                        }
                    }
                }
            }
        }
        catch (e:Exception){
            e.printStackTrace()
            val message = getString(R.string.something_went_wrong)
            showMessage(message,true)
        }
    }

    // Runs the same name and future-time checks as updateEvent, but has no try/catch, so a
    // provider exception propagates to the click handler.
    private fun insertEvent() {

        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.etAddEventName).text.toString().trim())) {
            findViewById<AppCompatEditText>(R.id.etAddEventName).error = getString(R.string.enter_name)
        } else {
            if (System.currentTimeMillis() > selectedDateTime.timeInMillis) {
                val message = getString(R.string.please_select_upcoming_time)
                showMessage(message,true)
            } else {
                var eventTitle = findViewById<AppCompatEditText>(R.id.etAddEventName).text.toString()

                // For birthdays, the birthday string is appended after a space unless the typed
                // name already contains it, ignoring case. This keeps repeated saves from adding
                // it twice.
                if (isBirthday) {
                    if (!findViewById<AppCompatEditText>(R.id.etAddEventName).text.toString()
                            .contains(getString(R.string.birthday), true)
                    ) {
                        eventTitle = "${findViewById<AppCompatEditText>(R.id.etAddEventName).text} ${getString(
                            R.string.birthday
                        )}"
                    }
                }

                // Writes one separate event into every calendar of the selected account. An
                // account grouped from three calendars therefore gets three event rows and three
                // reminders.
                for (calendarId in syncAccounts[selectedAccountIndex].lstCalenderId) {

                    val values = ContentValues().apply {
                        put(CalendarContract.Events.DTSTART, selectedDateTime.timeInMillis)
                        // DTEND equals DTSTART, so each event has zero duration.
                        put(CalendarContract.Events.DTEND, selectedDateTime.timeInMillis)
                        put(CalendarContract.Events.TITLE, eventTitle)
                        put(
                            CalendarContract.Events.DESCRIPTION,
                            findViewById<AppCompatEditText>(R.id.etNote).text.toString()
                        )
                        put(CalendarContract.Events.CALENDAR_ID, calendarId)
                        put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
                    }

                    val uri: Uri? =
                        contentResolver.insert(CalendarContract.Events.CONTENT_URI, values)

                    // The new row id is the last path segment of the returned URI. If insert
                    // returns null, eventId is null and the reminder is written with a null
                    // EVENT_ID.
                    val eventId: Long? = uri?.lastPathSegment?.toLong()
                    insertReminder(eventId)

                }
                AppPref.getInstance().setValue("EVENT_TIME", 0L)
                updateEventsListWidget()
                updateCalendarWidget()
                setResult(RESULT_OK, intent)
                // Closes the screen through onBackPressed, whereas updateEvent calls finish
                // directly.
                onBackPressed()
                showInterstitial()
            }
        }
    }

    // Removes every reminder attached to eventId. Column 0 is _ID because it comes first in the
    // projection. A null cursor throws here, which updateEvent's catch turns into an error
    // message.
    private fun deleteReminders(eventId: Long) {

        val projection = arrayOf(
            CalendarContract.Reminders._ID,
            CalendarContract.Reminders.METHOD,
            CalendarContract.Reminders.MINUTES
        )
        val cursor: Cursor? =
            CalendarContract.Reminders.query(contentResolver, eventId, projection)

        while (cursor!!.moveToNext()) {

            val reminderId: Long = cursor.getLong(0)
            val uri: Uri =
                ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminderId)

            contentResolver.delete(uri, null, null)
        }

        cursor.close()
    }

    // Any intent without a true birthdayKey extra, including one without the extra at all, is
    // treated as an event.
    private fun readEventType() {
        val isBirthdayExtra = intent.getBooleanExtra(IntentKeys.birthdayKey(),false)
        if(isBirthdayExtra){
            isBirthday = true
        }
        else{
            isEvent = true
        }
    }

    // Does nothing outside edit mode. In edit mode it sets the update texts after setUpToolbar's
    // create texts, loads every field from the extras, and highlights the reminder button matching
    // the passed minutes.
    private fun populateEditFields() {
        // This clears the value initDateTime stored, and nothing read afterwards depends on it.
        selectedDateString = ""
        val isFromBirthday = intent.getBooleanExtra(IntentKeys.birthdayKey(),false)
        isEditMode = intent.getBooleanExtra(IntentKeys.editModeKey(),false)
        if(isEditMode) {
            if(isFromBirthday){
                isBirthday = true
                findViewById<AppCompatTextView>(R.id.tvToolbarText).text = getString(R.string.update)
                findViewById<AppCompatButton>(R.id.btnCreateEvent).text = getString(R.string.update)
            }
            else{
                isEvent = true
                findViewById<AppCompatTextView>(R.id.tvToolbarText).text = getString(R.string.update)
                findViewById<AppCompatButton>(R.id.btnCreateEvent).text = getString(R.string.update)
            }
            eventTitle = (intent.getStringExtra(IntentKeys.titleKey()) as String?).toString()
            eventDate = (intent.getStringExtra(IntentKeys.dateKey()) as String?).toString()
            eventTime = (intent.getStringExtra(IntentKeys.timeKey()) as String?).toString()
            accountName = (intent.getStringExtra(IntentKeys.syncAccountNameKey()) as String?).toString()
            eventId = intent.getLongExtra(IntentKeys.eventIdKey(),0)
            eventNote = (intent.getStringExtra(IntentKeys.descriptionKey()) as String?).toString()
            calendarEventId = intent.getIntExtra(IntentKeys.eventIdKey(),0)
            // The reminderMinutesKey extra is read as a Long and narrowed to Int. A missing extra
            // gives 0, which matches no button, so all four stay unhighlighted.
            reminderMinutes = intent.getLongExtra(IntentKeys.reminderMinutesKey(),0).toInt()

            // The default locale is used, and the time text must have no spaces around the colon,
            // for example "03:30 PM", unlike the "hh : mm a" labels elsewhere. Text that does not
            // match throws a ParseException out of onCreate.
            val sdf = SimpleDateFormat("dd, MMMM yyyy hh:mm a")
            val date = sdf.parse("$eventDate $eventTime")

            // Replaces the default start set by init and initDateTime with the edited event's own
            // instant, which the future-time check at save then uses.
            selectedDateTime.time = date
            findViewById<AppCompatEditText>(R.id.etAddEventName).setText(eventTitle)
            findViewById<AppCompatTextView>(R.id.tvAddEventDate).text = eventDate
            findViewById<AppCompatTextView>(R.id.tvAddEventTime).text = eventTime
            findViewById<AppCompatTextView>(R.id.tvAddSyncedAccount).text = accountName
            findViewById<AppCompatEditText>(R.id.etNote).setText(eventNote)

            if (reminderMinutes == 5){
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_highlight_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#8DA3AE"))
            }
            else if (reminderMinutes == 10){
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_highlight_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#8DA3AE"))
            }
            else if (reminderMinutes == 15){
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_highlight_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#8DA3AE"))
            }
            else  if (reminderMinutes == 20){
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_highlight_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#ffffff"))
            }
            else{
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#8DA3AE"))
            }

        }
    }

    // Builds calendarList from every calendar row whose VISIBLE column is 1, then groups the rows
    // by account. Only _ID and ACCOUNT_NAME are read, even though five columns are requested. A
    // null cursor throws at the non-null assertion.
    private fun loadCalendars() {

        val calendarProjection = arrayOf(
            CalendarContract.Calendars._ID,
            CalendarContract.Calendars.ACCOUNT_NAME,
            CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
            CalendarContract.Calendars.OWNER_ACCOUNT,
            CalendarContract.Calendars.CALENDAR_COLOR
        )

        val calendarSelection =
            "(${CalendarContract.Calendars.VISIBLE} = ?)"
        val calendarSelectionArgs = arrayOf("1")

        calendarList.clear()

        val calendarCursor = contentResolver.query(
            CalendarContract.Calendars.CONTENT_URI,
            calendarProjection,
            calendarSelection,
            calendarSelectionArgs,
            null
        )!!

        calendarCursor.use {
            while (it.moveToNext()) {
                val calendarId = it.getInt(0)
                val accountName = it.getString(1)

                // Each row starts with a one-element id list. groupAccountsByName later appends
                // more ids to the first entry of each account.
                val calendarIds = arrayListOf(calendarId)
                calendarList.add(
                    SyncAccountForAddEventModel(
                        accountName,
                        calendarIds,
                        false
                    )
                )
            }
        }
        // syncAccounts is only valid after this call, so it has to run after calendarList is
        // filled.
        groupAccountsByName()
    }

    //Add Reminder
    private fun insertReminder(eventId: Long?) {
        // Adds one alert-method reminder that fires reminderMinutes before the event starts. It is
        // read through getReminderMinutes at save time, so the last button pressed wins.
        val values = ContentValues().apply {
            put(CalendarContract.Reminders.MINUTES, getReminderMinutes())
            put(CalendarContract.Reminders.EVENT_ID, eventId)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        contentResolver.insert(CalendarContract.Reminders.CONTENT_URI, values)
    }

    private fun preloadInterstitial() {
        loadInterstitial()
    }

    // In create mode it sets the add texts according to the birthday flag. In every mode it shows
    // the first grouped account. With no visible calendars, syncAccounts is empty and index 0
    // throws.
    private fun setUpToolbar() {
        isCreateMode = intent.getBooleanExtra(IntentKeys.createModeKey(), false)

        val toolbar = findViewById<Toolbar>(R.id.tbCustomMain)
        applyEdgeToEdge(this, toolbar)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility = View.VISIBLE

        if (isCreateMode) {
            if (isBirthday) {
                findViewById<AppCompatTextView>(R.id.tvToolbarText).text = getString(R.string.add_birthday)
                findViewById<AppCompatButton>(R.id.btnCreateEvent).text = getString(R.string.create_birthday)
            } else if (isEvent) {
                findViewById<AppCompatTextView>(R.id.tvToolbarText).text = getString(R.string.add_event)
                findViewById<AppCompatButton>(R.id.btnCreateEvent).text = getString(R.string.create_event)
            }
        }
        findViewById<AppCompatTextView>(R.id.tvAddSyncedAccount).text =
            syncAccounts[0].accountName
    }

    // All three branches install the same callback, which replaces only the year, month and day of
    // selectedDateTime and keeps the chosen hour and minute. The label is updated without a time
    // check, so a past time on today is rejected only at save.
    private fun showDatePicker() {
        val passedDate = intent.getStringExtra("selectedDateInString")
        // Edit mode always opens at the activity's creation day, not at the edited event's date.
        if (isEditMode){
            val currentYear = today.get(Calendar.YEAR)
            val currentMonth = today.get(Calendar.MONTH)
            val currentDay = today.get(Calendar.DAY_OF_MONTH)

            val datePickerDialog = DatePickerDialog(
                this,
                {  _, year, month, dayOfMonth ->
                    selectedDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                    selectedDateTime.set(Calendar.MONTH, month)
                    selectedDateTime.set(Calendar.YEAR, year)
                    findViewById<AppCompatTextView>(R.id.tvAddEventDate).text = SimpleDateFormat(
                        "dd, MMMM yyyy",
                        Locale.getDefault()
                    ).format(selectedDateTime.timeInMillis)
                },
                currentYear,
                currentMonth,
                currentDay
            )
            datePickerDialog.datePicker.minDate = System.currentTimeMillis()
            datePickerDialog.show()

        }
        else{
            if (passedDate == ""){
                val currentYear = today.get(Calendar.YEAR)
                val currentMonth = today.get(Calendar.MONTH)
                val currentDay = today.get(Calendar.DAY_OF_MONTH)

                val datePickerDialog = DatePickerDialog(
                    this,
                    {  _, year, month, dayOfMonth ->
                        selectedDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        selectedDateTime.set(Calendar.MONTH, month)
                        selectedDateTime.set(Calendar.YEAR, year)
                        findViewById<AppCompatTextView>(R.id.tvAddEventDate).text = SimpleDateFormat(
                            "dd, MMMM yyyy",
                            Locale.getDefault()
                        ).format(selectedDateTime.timeInMillis)
                    },
                    currentYear,
                    currentMonth,
                    currentDay
                )
                // As in the other branches, the earliest pickable day is today.
                datePickerDialog.datePicker.minDate = System.currentTimeMillis()
                datePickerDialog.show()

            }
            else{
                // This parses passedDate directly. A null extra reaches here as the text "null",
                // because null is not equal to "".
                pickedDate.timeInMillis = DateUtils.parseToMillis(passedDate.toString(), "dd, MMMM yyyy")

                val currentYear : Int
                val currentDay : Int
                val currentMonth : Int

                    // The dialog opens on the passed day. With minDate set to now, a passed day
                    // earlier than today still opens there, but the earlier days cannot be picked.
                    currentYear = pickedDate.get(Calendar.YEAR)
                    currentMonth = pickedDate.get(Calendar.MONTH)
                    currentDay = pickedDate.get(Calendar.DAY_OF_MONTH)


                val datePickerDialog = DatePickerDialog(
                    this,
                    {  _, year, month, dayOfMonth ->
                        selectedDateTime.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                        selectedDateTime.set(Calendar.MONTH, month)
                        selectedDateTime.set(Calendar.YEAR, year)
                        findViewById<AppCompatTextView>(R.id.tvAddEventDate).text = SimpleDateFormat(
                            "dd, MMMM yyyy",
                            Locale.getDefault()
                        ).format(selectedDateTime.timeInMillis)
                    },
                    currentYear,
                    currentMonth,
                    currentDay
                )
                datePickerDialog.datePicker.minDate = System.currentTimeMillis()
                datePickerDialog.show()

            }
        }

    }

    // Opens a 12-hour dialog at the activity's creation time. The chosen hour and minute are
    // written into selectedDateTime before the future check, so a rejected past time stays stored
    // and makes the next save attempt fail with the same message.
    private fun showTimePicker() {
        val currentHour = today.get(Calendar.HOUR_OF_DAY)
        val currentMinute = today.get(Calendar.MINUTE)

        TimePickerDialog(
            this,
            { _, hourOfDay, minute ->
                selectedDateTime.set(Calendar.HOUR_OF_DAY, hourOfDay)
                selectedDateTime.set(Calendar.MINUTE, minute)

                // Example: at 14:30 on today's date, picking 14:00 shows the upcoming-time message
                // and leaves the label unchanged, while picking 15:00 updates it to "03 : 00 PM".
                if (System.currentTimeMillis() < selectedDateTime.timeInMillis) {
                    findViewById<AppCompatTextView>(R.id.tvAddEventTime).text = SimpleDateFormat(
                        "hh : mm a",
                        Locale.getDefault()
                    ).format(selectedDateTime.timeInMillis).uppercase(Locale.ROOT)
                } else {
                    val message = getString(R.string.please_select_upcoming_time)
                    showMessage(message,true)
                }
            },
            currentHour,
            currentMinute,
            false
                  ).show()
    }

    // Merges calendar rows by account name while keeping first-seen order. seenAccounts and
    // syncAccounts are appended together, so an index into one is the same index into the other.
    // Example: rows (1,a), (2,b), (3,a) give a:[1,3] and b:[2]. The first model of each name is
    // reused, so its id list in calendarList grows as well.
    private fun groupAccountsByName()
    {
        syncAccounts.clear()

        val seenAccounts = mutableListOf<String>()

        calendarList.forEach { calendar ->
            if (!seenAccounts.contains(calendar.accountName)) {
                seenAccounts.add(calendar.accountName)
                syncAccounts.add(calendar)
            } else {

                val index = seenAccounts.indexOf(calendar.accountName)
                syncAccounts[index].lstCalenderId.add(calendar.lstCalenderId.first())
            }
        }
    }

    // Called by updateEvent to sync the index with the account name shown in the label.
    fun setSelectedAccountIndex(index: Int) {
        selectedAccountIndex = index
    }

    override fun onClick(view: View?) {
        when(view?.id) {
            R.id.ivBackArrow -> {
                onBackPressed()
            }
            // Whether the button inserts or updates depends only on the createModeKey extra. The
            // edit-mode flag is checked separately inside updateEvent.
            R.id.btnCreateEvent -> {
                if (isCreateMode) {
                    insertEvent()
                }
                else{
                    updateEvent(calendarEventId.toLong())
                }
            }
            R.id.ivCalender -> {
                showDatePicker()
            }
            R.id.ivAddEventCalender -> {
                showTimePicker()
            }
            R.id.ivSyncAccount -> {
                showAccountPicker()
            }
            R.id.llForNotes -> {
                findViewById<AppCompatEditText>(R.id.etNote).requestFocus()
                toggleKeyboard(this, findViewById<AppCompatEditText>(R.id.etNote))
            }
            // Each reminder button sets reminderMinutes and gives itself the highlight drawable
            // and white text, while the other three get the light drawable and grey text. These
            // are the same styles populateEditFields applies.
            R.id.btn5Min -> {
                reminderMinutes = 5
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this, R.drawable.drawable_highlight_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#8DA3AE"))

            }
            R.id.btn10Min -> {
                reminderMinutes = 10
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_highlight_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#8DA3AE"))
            }
            R.id.btn15Min -> {
                reminderMinutes = 15
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_highlight_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#ffffff"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#8DA3AE"))
            }
            R.id.btn20Min -> {
                reminderMinutes = 20
                findViewById<AppCompatButton>(R.id.btn5Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn10Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn15Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_light_notification_button)
                findViewById<AppCompatButton>(R.id.btn20Min).background = ContextCompat.getDrawable(this,R.drawable.drawable_highlight_notification_button)
                findViewById<AppCompatButton>(R.id.btn5Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn10Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn15Min).setTextColor(Color.parseColor("#8DA3AE"))
                findViewById<AppCompatButton>(R.id.btn20Min).setTextColor(Color.parseColor("#ffffff"))
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    // Read by insertReminder, so it returns the value in effect when the save happens.
    fun getReminderMinutes(): Int {
        return reminderMinutes
    }
}
