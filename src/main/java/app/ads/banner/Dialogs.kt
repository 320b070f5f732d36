package app.ads.banner

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.WindowManager
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.common.module.view.CustomRecyclerView
import com.jaredrummler.android.colorpicker.ColorPickerView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.SyncAccForWidgetModel
import com.lorronia.calendarwidget.datalayers.model.SyncAccountForAddEventModel
import com.lorronia.calendarwidget.datalayers.model.SyncAccountsModel
import adapters.AccountSelectAdapter
import adapters.SyncAccountsAdapter
import adapters.SyncAccountsWidgetAdapter
import app.calendar.callbacks.ItemListener
import app.calendar.callbacks.StringResultListener
import app.calendar.callbacks.SyncAccountForEventListener
import app.calendar.callbacks.SyncAccountsListener
import app.calendar.callbacks.WidgetSyncListener

/**
 * Shared by every call of showSelectDaysDialog for the life of the process. It holds the text of
 * the last radio button confirmed with OK. An empty value means nothing has been confirmed yet.
 */
private var selectedDays = ""

/*************************************************************************
 * A generic function which can be used in kotlin project
 * to display different types of dialogs
 *************************************************************************/

fun showBuyAdFreePendingDialog(context: Context) {
    val dialog = Dialog(context)
    dialog.setContentView(R.layout.dialog_buy_adfree_pending)
    val layoutParams = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        // Starts from the window's current attributes so that only width and height change.
        // Gravity, animations and flags stay as they were.
        layoutParams.copyFrom(window.attributes)
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // This replaces the MATCH_PARENT width set just above, giving 90% of the screen width by
        // integer division. For example, on a 1080 px screen: 1080 - 1080 / 10 = 972 px.
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }
    // Back press and outside touches do not close this dialog. tvBuy is the only way to dismiss
    // it.
    dialog.setCancelable(false)
    val tvBuy = dialog.findViewById<AppCompatTextView>(R.id.tvBuy)
    tvBuy.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

fun showBuyAdFreeDialog(context: Context?, onClickListener: View.OnClickListener) {
    // A null context throws here, before any view is created.
    val dialog = Dialog(context!!)
    dialog.setContentView(R.layout.dialog_buy_adfree)
    val layoutParams = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }
    // Only outside touches are blocked. Back still closes the dialog, and onClickListener is not
    // called.
    dialog.setCanceledOnTouchOutside(false)
    val btnCancel = dialog.findViewById<AppCompatTextView>(R.id.tvCancel)
    val tvBuy = dialog.findViewById<AppCompatTextView>(R.id.tvBuy)
    tvBuy.setOnClickListener {
        onClickListener.onClick(it)
        dialog.dismiss()
    }
    btnCancel.setOnClickListener {
        dialog.dismiss()
    }
    dialog.show()
}

fun Context.showSyncAccountDialog(lstSyncAccounts: ArrayList<SyncAccountsModel>, syncAccountsListener: SyncAccountsListener) {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.layout_sync_account_dialogue)
    val layoutParams = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }
    dialog.setCancelable(false)
    val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btnOk)
    val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btnCancel)
    val recyclerView = dialog.findViewById<CustomRecyclerView>(R.id.rvSyncAccountsForAddEvents)
    // The adapter is given the caller's list. The OK handler rebuilds that same list from
    // accountCopies.
    val syncAccountsAdapter = SyncAccountsAdapter(this, lstSyncAccounts)
    recyclerView.setAdapter(syncAccountsAdapter)
    btnOkay.setOnClickListener {
        // The caller's list is changed in place: it is cleared, then refilled from the adapter's
        // accountCopies. Cancel leaves it as it was. The listener receives this same list object.
        lstSyncAccounts.clear()
        for (syncAccountsModel in syncAccountsAdapter.accountCopies) {
            lstSyncAccounts.add(syncAccountsModel)
        }
        syncAccountsListener.onAccountsLoaded(lstSyncAccounts)
        dialog.dismiss()
    }
    btnCancel.setOnClickListener { dialog.dismiss() }
    dialog.show()
}

fun Context.showUpdateCheckDialog() {
    val dialog = Dialog(this)
    dialog.setContentView(R.layout.dialog_update_check_temp)
    val params = WindowManager.LayoutParams()
    val window = dialog.window
    if (window != null) {
        params.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        params.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(params)
    }
    val tvUpdateNow = dialog.findViewById<TextView>(R.id.tvUpdateNow)
    val tvLater = dialog.findViewById<TextView>(R.id.tvLater)
    tvUpdateNow.setOnClickListener {
        openPlayStore()
        // The Play Store is opened before the dialog is cancelled. No cancel listener is set here,
        // so cancel has the same effect as dismiss.
        dialog.cancel()
    }
    tvLater.setOnClickListener { dialog.cancel() }
    // Back press still cancels this dialog. Only outside touches are ignored.
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}

/**
 * The dialog is attached to the context parameter, but string resources are read from the
 * receiver.
 */
fun Context.showDeleteDialog(context: Context, title: String, msg: String, cancelBtnTxt: String, okBtnTxt: String, isBirthday: Boolean, isEvent: Boolean, onClickOkBtn: View.OnClickListener) {

    // Create a new Dialog instance
    val dialog = Dialog(context)

    // Set the content view to the layout resource file
    dialog.setContentView(R.layout.layout_delete_dialogue)

    // Create layout parameters for the dialog
    val layoutParams = WindowManager.LayoutParams()

    // Get the window of the dialog
    val window = dialog.window

    // If window exists, set its properties
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }

    // Set the dialog to not be cancelable
    dialog.setCancelable(false)

    // Find views in the dialog layout
    val tvTitle = dialog.findViewById<AppCompatTextView>(R.id.tvSyncAccountForAddEvent)
    val tvMessage = dialog.findViewById<AppCompatTextView>(R.id.tvMessage)
    val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btnOk)
    val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btnCancel)

    // Set dialog texts based on parameters
    if (isBirthday) {
        // isBirthday takes priority over isEvent. In both fixed branches, title, msg and the
        // button texts are ignored, so the buttons keep their layout labels.
        tvTitle.text = getString(R.string.delete_birthday)
        tvMessage.text = getString(R.string.delete_birthday_message)
    } else if (isEvent) {
        tvTitle.text = getString(R.string.delete_events)
        tvMessage.text = getString(R.string.delete_event_message)
    } else {
        // Only this branch applies the caller's button texts.
        tvTitle.text = title
        tvMessage.text = msg
        btnOkay.text = okBtnTxt
        btnCancel.text = cancelBtnTxt
    }

    // Set click listeners for the buttons
    btnOkay.setOnClickListener {
        // The callback runs before dismiss, so it sees the dialog still showing.
        onClickOkBtn.onClick(it)
        dialog.dismiss()
    }
    btnCancel.setOnClickListener {
        dialog.dismiss()
    }

    // Show the dialog
    dialog.show()
}

fun Context.showSelectDaysDialog(selectDaysInterface: StringResultListener) {

    // Create a new Dialog instance
    val dialog = Dialog(this)

    // Set the content view to the layout resource file
    dialog.setContentView(R.layout.layout_select_daysofevents_dialogue)

    // Create layout parameters for the dialog
    val layoutParams = WindowManager.LayoutParams()

    // Get the window of the dialog
    val window = dialog.window

    // If window exists, set its properties
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }

    // Set the dialog to not be cancelable
    dialog.setCancelable(false)

    // Find views in the dialog layout
    val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btnOk)
    val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btnCancel)
    val rbToday = dialog.findViewById<AppCompatRadioButton>(R.id.rbToday)
    val rbTodayAndTomorrow = dialog.findViewById<AppCompatRadioButton>(R.id.rbTodayAndTomorrow)

    // Set initial state of radio buttons based on selectedDays variable
    if ((!selectedDays.equals("")) && (!selectedDays.equals("Today's Event"))) {
        rbTodayAndTomorrow.isChecked = true
    } else rbToday.isChecked = true

    // Set click listener for the Ok button
    btnOkay.setOnClickListener {
        // If neither button is checked, selectedDays keeps its previous value, and that value is
        // still reported to the listener.
        if (rbToday.isChecked) selectedDays = rbToday.text.toString()
        else if (rbTodayAndTomorrow.isChecked) selectedDays = rbTodayAndTomorrow.text.toString()

        // Notify the selectDaysInterface about the selected days
        selectDaysInterface.onResult(selectedDays)

        // Dismiss the dialog
        dialog.dismiss()
    }

    // Set click listener for the Cancel button
    btnCancel.setOnClickListener { dialog.dismiss() }

    // Show the dialog
    dialog.show()
}

fun Context.showAddEventSyncAccountDialog(lstAddEventSyncAccounts: ArrayList<SyncAccountForAddEventModel>, selectSyncedAccountInterface: SyncAccountForEventListener, selectedPosition: Int) {

    // Create a new Dialog instance
    val dialog = Dialog(this)

    // Set the content view to the layout resource file
    dialog.setContentView(R.layout.sync_account_for_add_event_dialog)

    // Create layout parameters for the dialog
    val layoutParams = WindowManager.LayoutParams()

    // Get the window of the dialog
    val window = dialog.window

    // If window exists, set its properties
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }

    // Set the dialog to not be cancelable
    dialog.setCancelable(false)

    // Find views in the dialog layout
    val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btnOk)
    val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btnCancel)
    val recyclerView = dialog.findViewById<CustomRecyclerView>(R.id.rvSyncAccountsForAddEvents)

    // Create an instance of the AccountSelectAdapter and set it to the recyclerView
    val accountSelectAdapter = AccountSelectAdapter(this, lstAddEventSyncAccounts, selectedPosition)
    recyclerView.setAdapter(accountSelectAdapter)

    // Set the list of accounts with updated data
    accountSelectAdapter.setAccounts(lstAddEventSyncAccounts)

    // Set click listener for the Ok button
    btnOkay.setOnClickListener {
        // The listener receives the caller's list itself, together with the adapter's current
        // selectedPosition. That position may differ from the one passed in when the dialog was
        // built.
        accountSelectAdapter.setAccounts(lstAddEventSyncAccounts)
        // Notify the selectSyncedAccountInterface about the loaded accounts and selected position
        selectSyncedAccountInterface.onAccountsForEventLoaded(lstAddEventSyncAccounts, accountSelectAdapter.selectedPosition)

        // Dismiss the dialog
        dialog.dismiss()
    }

    // Set click listener for the Cancel button
    btnCancel.setOnClickListener { dialog.dismiss() }

    // Show the dialog
    dialog.show()
}

fun Context.showSyncAccForWidgetDialog(lstSyncAccForWidget: ArrayList<SyncAccForWidgetModel>, updateEventListForWidgetInterface: WidgetSyncListener) {

    // Create a new Dialog instance
    val dialog = Dialog(this)

    // Set the content view to the layout resource file
    dialog.setContentView(R.layout.sync_acc_for_widget_dialog)

    // Create layout parameters for the dialog
    val layoutParams = WindowManager.LayoutParams()

    // Get the window of the dialog
    val window = dialog.window

    // If window exists, set its properties
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }

    // Set the dialog to not be cancelable
    dialog.setCancelable(false)

    // Find views in the dialog layout
    val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btnOk)
    val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btnCancel)
    val recyclerView = dialog.findViewById<CustomRecyclerView>(R.id.rvSyncAccountsForWidget)

    // Create an instance of the SyncAccountsWidgetAdapter and set it to the recyclerView
    val syncAccountsWidgetAdapter = SyncAccountsWidgetAdapter(this, lstSyncAccForWidget)
    recyclerView.setAdapter(syncAccountsWidgetAdapter)

    // Set the list of source accounts with updated data
    syncAccountsWidgetAdapter.setSourceAccounts(lstSyncAccForWidget)

    // Set click listener for the Ok button
    btnOkay.setOnClickListener {
        // The caller's list is changed in place, the same way as in showSyncAccountDialog. The
        // listener is notified even when no account is selected.
        lstSyncAccForWidget.clear()
        for (syncAccForWidgetModel in syncAccountsWidgetAdapter.accountModels) {
            lstSyncAccForWidget.add(syncAccForWidgetModel)
        }

        // Notify the updateEventListForWidgetInterface about the loaded accounts
        updateEventListForWidgetInterface.onWidgetAccountsLoaded(lstSyncAccForWidget)

        // Dismiss the dialog if there are selected accounts
        for (account in lstSyncAccForWidget) {
            // The dialog closes only if at least one account is selected. Otherwise it stays open,
            // and since it is not cancelable, Cancel is the only other way out.
            if (account.isSelected) {
                dialog.dismiss()
            }
        }
    }

    // Set click listener for the Cancel button
    btnCancel.setOnClickListener { dialog.dismiss() }

    // Show the dialog
    dialog.show()
}

fun Context.showInternetConnectionDialog() {

    // Create a new Dialog instance
    val dialog = Dialog(this)

    // Set the content view to the layout resource file
    dialog.setContentView(R.layout.dialog_internet_connection)

    // Create layout parameters for the dialog
    val layoutParams = WindowManager.LayoutParams()

    // Get the window of the dialog
    val window = dialog.window

    // If window exists, set its properties
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }


    // Find the ImageView for the close button and set its click listener
    val ivClose = dialog.findViewById<AppCompatImageView>(R.id.ivClose)
    // No cancelable flag is set here, so back press and outside touches also close this dialog.
    ivClose.setOnClickListener { dialog.dismiss() }

    // Show the dialog
    dialog.show()
}

/**
 * Shows a dialog for rating the app, with options to rate now or exit.
 *
 * @param context The context in which to display the dialog.
 * @param rateNowClickListener The click listener for the "Rate Now" button.
 * @param exitClickListener The click listener for the "Exit" button.
 */
fun showRateAppDialog(context: Context?, rateNowClickListener: View.OnClickListener, exitClickListener: View.OnClickListener) {

    // Create a new dialog instance
    val dialogRateApp = Dialog(context!!)

    // Set the content view to the layout resource file
    dialogRateApp.setContentView(R.layout.dialog_rateapp)

    // Set a transparent background for the dialog window
    val window = dialogRateApp.window
    // Unlike the other dialogs, no width is set here, so the window keeps its default size.
    if (window != null) window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    // Find references to UI elements in the layout
    val tvLater = dialogRateApp.findViewById<TextView>(R.id.tvLater)
    val tvNoThanx = dialogRateApp.findViewById<TextView>(R.id.tvNoThanx)
    val tvRateNow = dialogRateApp.findViewById<TextView>(R.id.tvRateNow)

    // Hide the "Later" button and set the texts for "Rate Now" and "Exit"
    tvLater.visibility = View.GONE
    // tvLater is hidden above, so tvRateNow and tvNoThanx are the only buttons left.
    tvRateNow.setText(R.string.rate_now)
    tvNoThanx.setText(R.string.exit)

    // Set click listeners for "Exit" and "Rate Now" buttons
    tvNoThanx.setOnClickListener {
        // The exit callback runs while the dialog is still showing, and dismiss follows it.
        exitClickListener.onClick(it)
        dialogRateApp.dismiss()
    }

    tvRateNow.setOnClickListener {
        // Here dismiss comes before the callback, which is the reverse of the Exit button's order.
        dialogRateApp.dismiss()
        rateNowClickListener.onClick(it)
    }

    // Show the dialog
    dialogRateApp.show()
}

/**
 * Shows a color picker dialog with customizable options.
 *
 * @param context The context in which to display the dialog.
 * @param title The title of the color picker dialog.
 * @param cancelBtnTxt The text for the cancel button.
 * @param okBtnTxt The text for the OK button.
 * @param colorPickerDialogueInterface The callback interface for color picker events.
 * @param showOpacity Whether to display an opacity slider.
 */
fun Context.showColorPickerDialog(context: Context, title: String, cancelBtnTxt: String, okBtnTxt: String, colorPickerDialogueInterface: ItemListener, showOpacity: Boolean) {

    // Create a new dialog instance
    val dialog = Dialog(context)

    // Set the content view to the layout resource file
    dialog.setContentView(R.layout.layout_color_picker_dialogue)

    // Create layout parameters for the dialog
    val layoutParams = WindowManager.LayoutParams()

    // Get the window of the dialog
    val window = dialog.window

    // If window exists, set its properties
    if (window != null) {
        layoutParams.copyFrom(window.attributes)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT

        layoutParams.width = ScreenUtils.getScreenWidth() - ScreenUtils.getScreenWidth() / 10
        window.setAttributes(layoutParams)
    }
    dialog.setCancelable(false)

    // Find references to UI elements in the layout
    val tvTitle = dialog.findViewById<AppCompatTextView>(R.id.tvTitle)
    val btnOkay = dialog.findViewById<AppCompatButton>(R.id.btnOk)
    val btnCancel = dialog.findViewById<AppCompatButton>(R.id.btnCancel)
    val colorPicker = dialog.findViewById<ColorPickerView>(R.id.colorPickerView)
    val tvOpacity = dialog.findViewById<AppCompatTextView>(R.id.tvOpacity)
    val tvSeekbarTitle = dialog.findViewById<AppCompatTextView>(R.id.tvSeekbarPercent)

    // Set the title and button texts
    tvTitle.text = title
    btnOkay.text = okBtnTxt
    btnCancel.text = cancelBtnTxt

    // Initialize the seek bar and its percentage text view
    val seekBar = dialog.findViewById<SeekBar>(R.id.sbOpacity)
    // This is the same view as tvSeekbarTitle, because both look up tvSeekbarPercent. Hiding one
    // hides the other.
    val tvPercent = dialog.findViewById<AppCompatTextView>(R.id.tvSeekbarPercent)

    // Initialize the seek bar's progress percentage
    var seekBarProgressPercent = 72

    // Show or hide the opacity slider based on the value of showOpacity
    if (!showOpacity) {
        tvOpacity.visibility = View.GONE
        tvSeekbarTitle.visibility = View.GONE
        // Even when the slider is hidden, it is still styled and set to 72. OK then reports 72 as
        // the opacity.
        seekBar.visibility = View.GONE
    }

    // Set initial seek bar progress to 72% and style the seek bar
    seekBar.progressDrawable
        .setColorFilter(ContextCompat.getColor(this, com.common.module.R.color.white), PorterDuff.Mode.SRC_ATOP)
    seekBar.thumb.setColorFilter(ContextCompat.getColor(this, com.common.module.R.color.white), PorterDuff.Mode.SRC_ATOP)
    // Matches the starting value of seekBarProgressPercent, so OK reports 72 even if the bar is
    // never moved. If the bar is already at 72, no change event fires, and the percentage text
    // keeps its layout value.
    seekBar.progress = 72

    // Set a listener for seek bar changes
    seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar1: SeekBar, progress: Int, fromUser: Boolean) {
            seekBarProgressPercent = progress
            // The text shows the raw progress followed by a percent sign; for example, 45 becomes
            // "45%".
            tvPercent.text = "$progress%"
        }

        override fun onStartTrackingTouch(seekBar1: SeekBar) {
            // Called when the user starts dragging the seek bar
        }

        override fun onStopTrackingTouch(seekBar1: SeekBar) {
            // Called when the user stops dragging the seek bar
        }
    })

    // Set click listeners for the OK and Cancel buttons
    btnOkay.setOnClickListener {
        // The colour is delivered first, then the opacity percentage. Both
        // are delivered before the dialog is dismissed.
        colorPickerDialogueInterface.onColorSelected(colorPicker.color)
        colorPickerDialogueInterface.onOpacitySelected(seekBarProgressPercent)
        dialog.dismiss()
    }

    btnCancel.setOnClickListener { dialog.dismiss() }

    // Show the dialog
    dialog.show()
}

/**
 * Shows a dialog for rating the app without an exit button.
 *
 * @param context The context in which to display the dialog.
 * @param rateNowClickListener The click listener for the "Rate Now" button.
 */
fun showRateAppDialogWithoutExit(context: Context?, rateNowClickListener: View.OnClickListener) {

    // Create a new dialog instance
    val dialogRateApp = Dialog(context!!)

    // Set the content view to the layout resource file
    dialogRateApp.setContentView(R.layout.dialog_rateapp)

    // Set a transparent background for the dialog window
    val window = dialogRateApp.window
    if (window != null) window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

    // Find references to UI elements in the layout
    val tvLater = dialogRateApp.findViewById<TextView>(R.id.tvLater)
    // tvNoThanx is hidden below, so only Later and Rate Now can be clicked.
    val tvNoThanx = dialogRateApp.findViewById<TextView>(R.id.tvNoThanx)
    val tvRateNow = dialogRateApp.findViewById<TextView>(R.id.tvRateNow)

    // Hide the "No Thanks" button
    tvNoThanx.visibility = View.GONE

    // Set click listeners for "Later," "No Thanks," and "Rate Now" buttons
    tvLater.setOnClickListener { dialogRateApp.dismiss() }
    tvNoThanx.setOnClickListener { dialogRateApp.dismiss() }
    tvRateNow.setOnClickListener {
        // The dialog is dismissed before the caller's handler runs.
        dialogRateApp.dismiss()
        rateNowClickListener.onClick(it)
    }

    // Show the dialog
    dialogRateApp.show()
}
