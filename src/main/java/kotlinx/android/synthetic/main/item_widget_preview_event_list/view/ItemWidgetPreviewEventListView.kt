// Stands in for the view accessors the Kotlin Android Extensions plug-in generated for item_widget_preview_event_list.
package kotlinx.android.synthetic.main.item_widget_preview_event_list.view

/**
 * Four getters search below the receiver on each read; while the row's layout is unchanged,
 * repeated reads return the same child views.
 */
val android.view.View.tvEventsName: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvEventsName)

val android.view.View.tvDate: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvDate)

/**
 * tvDays and tvDate are both AppCompatTextView, so swapping them still compiles.
 */
val android.view.View.tvDays: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvDays)

val android.view.View.tvEventsTime: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvEventsTime)
