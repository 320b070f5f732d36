// Stands in for the view accessors the Kotlin Android Extensions plug-in generated for item_sync_account_for_add_event_list.
package kotlinx.android.synthetic.main.item_sync_account_for_add_event_list.view

/**
 * Found below the receiver on every read, using the same ids as the widget list row, so a file
 * should import from only one of these packages.
 */
val android.view.View.tvFirstLetter: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvFirstLetter)

val android.view.View.tvAccountNames: androidx.appcompat.widget.AppCompatTextView
    get() = findViewById(com.lorronia.calendarwidget.R.id.tvAccountNames)

/**
 * This row has an image view here, where the widget list row has the cbSelectAcc checkbox.
 */
val android.view.View.ivSelectDialogue: androidx.appcompat.widget.AppCompatImageView
    get() = findViewById(com.lorronia.calendarwidget.R.id.ivSelectDialogue)
