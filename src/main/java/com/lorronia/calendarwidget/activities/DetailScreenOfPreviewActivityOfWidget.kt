/*
 * Displays one event's details in a read-only screen with a toolbar, a back arrow and a banner
 * area, taking every value from the launching intent. init sets up the toolbar and back arrow,
 * reads the extras into fields, then writes those fields into the text views. Reading must come
 * before populating, or the views would show the empty-string and zero defaults. The activity
 * hands itself to the base class as its CompletionListener, and its onComplete does nothing.
 */
package com.lorronia.calendarwidget.activities

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.lorronia.calendarwidget.R
import app.calendar.callbacks.CompletionListener
import app.ads.banner.*
import app.ads.banner.IntentKeys

class DetailScreenOfPreviewActivityOfWidget : BaseActivity(), CompletionListener, View.OnClickListener {

    private var eventName = ""
    private var eventDate = ""
    private var eventTime = ""
    private var reminderMinutes: Long = 0
    private var noteText = ""


    private fun readIntentExtras() {
        // A missing string extra other than the note becomes the literal text "null", because
        // toString on a null String? returns "null"; a missing note reads as empty.
        eventName = (intent.getStringExtra(IntentKeys.titleKey()) as String?).toString()
        eventDate = (intent.getStringExtra(IntentKeys.dateKey()) as String?).toString()
        eventTime = (intent.getStringExtra(IntentKeys.timeKey()) as String?).toString()
        // Falls back to 30 minutes when the launcher passed no reminder value.
        reminderMinutes = intent.getLongExtra(IntentKeys.reminderMinutesKey(), 30L)
        noteText=intent.getStringExtra(IntentKeys.descriptionKey()) ?: ""
        // Retrieve the event ID and color
        val eventId = intent.getIntExtra(IntentKeys.eventIdKey(), 0)
        val eventColor = intent.getIntExtra(IntentKeys.eventColorKey(), 0)
    }

    private fun populateViews() {
        findViewById<AppCompatTextView>(R.id.tvEventsName).text = eventName
        findViewById<AppCompatTextView>(R.id.tvDisplayDate).text = eventDate
        findViewById<AppCompatTextView>(R.id.tvDisplayEventTime).text = eventTime
        // With reminderMinutes 30 this shows 30, a space and the localised minutes word.
        findViewById<AppCompatTextView>(R.id.tvDisplayNotificationMinutes).text = "${reminderMinutes} ${getString(R.string.minutes)}"
        findViewById<AppCompatTextView>(R.id.tvDisplayNoteWords).text = noteText
    }

    private fun setClickListener() {
        findViewById<AppCompatImageView>(R.id.ivBackArrow).setOnClickListener(this)
    }
    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.tbCustomMain)
        applyEdgeToEdge(this, toolbar)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarText).text = getString(R.string.event_detail)
    }


    override fun getCallback(): CompletionListener? {
        return this
    }

    override fun getLayoutId(): Int? {
        return R.layout.activity_detail_screen_of_preview_of_widget
    }


    fun init() {
        setUpToolbar()
        setClickListener()
        readIntentExtras()
        populateViews()
        // Runs last, after the text is in place, and puts the banner in the rlAds container.
        showBanner(findViewById(R.id.rlAds))
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // The back arrow takes the same path as the system back key.
            R.id.ivBackArrow -> onBackPressed()
        }
    }

    override fun onComplete() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }


}
