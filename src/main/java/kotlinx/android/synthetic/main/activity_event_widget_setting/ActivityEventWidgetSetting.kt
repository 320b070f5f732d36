// Stands in for the activity accessors the Kotlin Android Extensions plug-in generated for activity_event_widget_setting.
package kotlinx.android.synthetic.main.activity_event_widget_setting

/**
 * These accessors are declared on every Activity, so any screen that imports them compiles. Each
 * getter runs findViewById on every read without caching, and it throws when the current layout
 * lacks the id or holds a view of another type under it.
 */
val android.app.Activity.rlAds: android.widget.RelativeLayout
    get() = findViewById(com.lorronia.calendarwidget.R.id.rlAds)

/**
 * Two reads return the same Toolbar object as long as the layout stays, since each read finds it
 * again.
 */
val android.app.Activity.tbCustomMain: androidx.appcompat.widget.Toolbar
    get() = findViewById(com.lorronia.calendarwidget.R.id.tbCustomMain)

val android.app.Activity.tvToolbarText: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvToolbarText)

val android.app.Activity.ivBackArrow: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(com.lorronia.calendarwidget.R.id.ivBackArrow)

/**
 * The property name repeats the R.id field exactly, so renaming the id in the layout breaks this
 * getter at compile time.
 */
val android.app.Activity.tvWidgetdata_display_event: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvWidgetdata_display_event)

val android.app.Activity.spSize: android.widget.Spinner
    get() = findViewById(com.lorronia.calendarwidget.R.id.spSize)

val android.app.Activity.rlBackgroundColor: android.widget.RelativeLayout
    get() = findViewById(com.lorronia.calendarwidget.R.id.rlBackgroundColor)

val android.app.Activity.rlTextColor: android.widget.RelativeLayout
    get() = findViewById(com.lorronia.calendarwidget.R.id.rlTextColor)

val android.app.Activity.rlSyncAccount: android.widget.RelativeLayout
    get() = findViewById(com.lorronia.calendarwidget.R.id.rlSyncAccount)

val android.app.Activity.rlShowDayInCalendar: android.widget.RelativeLayout
    get() = findViewById(com.lorronia.calendarwidget.R.id.rlShowDayInCalendar)

val android.app.Activity.btnCreateEventWidget: androidx.appcompat.widget.AppCompatButton
    get() = findViewById(com.lorronia.calendarwidget.R.id.btnCreateEventWidget)

/**
 * The same spelling rule applies: callers import cbWeakNumbers under this name, so the property
 * cannot be renamed on its own.
 */
val android.app.Activity.cbWeakNumbers: androidx.appcompat.widget.AppCompatCheckBox
    get() = findViewById(com.lorronia.calendarwidget.R.id.cbWeakNumbers)

val android.app.Activity.tvWeek_numb: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvWeek_numb)

/**
 * This is a LinearLayout, whereas rlBackgroundColor is a RelativeLayout; each type must match its
 * XML tag.
 */
val android.app.Activity.llSetBackgroundColor: android.widget.LinearLayout
    get() = findViewById(com.lorronia.calendarwidget.R.id.llSetBackgroundColor)

val android.app.Activity.tvBackgroundColorName: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvBackgroundColorName)

/**
 * tvtransparencyOfBgPercent and tvtransparencyOftxtPercent differ only in the middle, and both are
 * AppCompatTextView, so mixing them up still compiles.
 */
val android.app.Activity.tvtransparencyOfBgPercent: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvtransparencyOfBgPercent)

val android.app.Activity.llSetTextColor: android.widget.LinearLayout
    get() = findViewById(com.lorronia.calendarwidget.R.id.llSetTextColor)

val android.app.Activity.tvTextColorName: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvTextColorName)

val android.app.Activity.tvtransparencyOftxtPercent: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvtransparencyOftxtPercent)
