// Stands in for the view accessors the Kotlin Android Extensions plug-in generated for item_sync_acc_list_for_widget.
package kotlinx.android.synthetic.main.item_sync_acc_list_for_widget.view

/**
 * tvFirstLetter and tvAccountNames are declared the same way in two other row packages, so
 * importing more than one of them into a file makes the names ambiguous.
 */
val android.view.View.tvFirstLetter: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvFirstLetter)

val android.view.View.tvAccountNames: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvAccountNames)

val android.view.View.cbSelectAcc: androidx.appcompat.widget.AppCompatCheckBox
    get() = findViewById(com.lorronia.calendarwidget.R.id.cbSelectAcc)
