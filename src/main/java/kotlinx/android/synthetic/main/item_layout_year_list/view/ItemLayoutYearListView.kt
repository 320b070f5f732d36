// Stands in for the view accessors the Kotlin Android Extensions plug-in generated for item_layout_year_list.
package kotlinx.android.synthetic.main.item_layout_year_list.view

/**
 * Searches below the receiver on every read, and throws when there is no tvYearName of this type.
 */
val android.view.View.tvYearName: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvYearName)
