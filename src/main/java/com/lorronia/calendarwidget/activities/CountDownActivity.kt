/*
 * Lists stored countdowns and manages their selection, deletion, adding and editing, and turns a
 * saved countdown into a widget entry. Events are read from CountDownDatabase on an IO coroutine,
 * and the adapter is then given the list on the main thread. Selection state is split across each
 * item's isSelect flag, selectedCount, selectionMode and the toolbar icons, and every selection
 * path updates these by hand. Add and edit screens open through result launchers; an OK result
 * reloads the list and turns off the interstitial on back. A saved countdown is stored in the
 * widget table, may start the timer service, and returns the widget id before the activity
 * finishes.
 */
package com.lorronia.calendarwidget.activities

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import com.airbnb.lottie.LottieAnimationView
import com.common.module.view.CustomRecyclerView
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.CountDownModel
import com.lorronia.calendarwidget.datalayers.database.WidgetTableModel
import com.lorronia.calendarwidget.notification.service.CountDownTimerService
import adapters.CountDownAdapter
import app.ads.banner.*
import app.ads.banner.IntentKeys
import app.ads.banner.showDeleteDialog
import app.calendar.callbacks.CompletionListener
import app.calendar.callbacks.CountDownActionListener
import app.calendar.callbacks.CountDownListener
import app.calendar.callbacks.CountDownSaveListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The activity passes itself to CountDownAdapter in several listener slots, so row taps, edit
 * requests and saves from the list come back to the overrides below.
 */
class CountDownActivity : BaseActivity(), CompletionListener, View.OnClickListener,
    CountDownActionListener, CountDownSaveListener, CountDownListener {
    override fun getLayoutId(): Int? {
        return R.layout.activity_count_down
    }

    /**
     * The recycler view and adapter are set up before the load is launched, so the adapter exists
     * when the main-thread block hands it the loaded list and hides the loading animation.
     */
    fun init() {
        setLoading(false)
        openedFromMain = intent.getBooleanExtra(IntentKeys.openedFromMainKey(), false)
        setUpToolbar()
        loadAds()
        setClickListeners()
        setupRecyclerView()
        try {
            coroutineScope.launch {
                loadCountDownEvents()
                withContext(Dispatchers.Main) {
                    findViewById<LottieAnimationView>(R.id.lavGetData).visibility = View.GONE
                    // The adapter gets the list again here because loadCountDownEvents replaces
                    // the countDownList reference after the adapter was built with the earlier
                    // list.
                    adapter?.setData(getCountDownList())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showMessage(getString(R.string.something_went_wrong), true)
        }


    }

    /**
     * After a load, the list is newest-first, because the DAO result is reversed; each item's
     * isSelect flag marks it for deletion.
     */
    private var countDownList = arrayListOf<CountDownModel>()
    private var database: CountDownDatabase? = null
    private var adapter: CountDownAdapter? = null
    /**
     * Formatted once, as day-month-year, when the activity is created; it is stored as the widget
     * row's date.
     */
    private var currentDate = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(Date())
    /**
     * An error thrown inside a load reaches the handler, which shows the same message as the
     * catches around the launches. onDestroy cancels the scope.
     */
    private var coroutineScope = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
        e.printStackTrace()
        runOnUiThread { showMessage(getString(R.string.something_went_wrong), true) }
    })

    private var selectionMode = false
    /**
     * This is kept in step with the isSelect flags by hand in selectAll, deselectAll,
     * onCountDownAction and deleteSelected.
     */
    private var selectedCount = 0

    /**
     * Comes from the launching intent and decides what back does; it is also passed to the
     * adapter.
     */
    private var openedFromMain = false

    override fun getCallback(): CompletionListener {
        return this
    }

    override fun onComplete() {
        loadAds()
    }

    private fun setClickListeners() {
        findViewById<AppCompatImageView>(R.id.ivBackArrow).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivAddCountDown).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivSelection).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivDeleteList).setOnClickListener(this)
        findViewById<AppCompatImageView>(R.id.ivWidgetInfo).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivBackArrow -> onBackPressed()
            R.id.ivAddCountDown -> openAddCountDown()
            R.id.ivWidgetInfo -> openWidgetInfo()
            R.id.ivSelection -> {
                // With 3 items, 2 selected gives 2 < 3, so all are selected; with 3 of 3 it
                // clears. An empty list gives 0 < 0, so it clears.
                if (selectedCount < countDownList.size) selectAll()
                else deselectAll()
            }

            R.id.ivDeleteList -> {
                // deleteSelected runs only from the dialog's confirm callback; the view argument
                // is not used.
                showDeleteDialog(this,
                    getString(R.string.delete_countdown),
                    getString(R.string.delete_countdown_message),
                    getString(R.string.cancel),
                    getString(R.string.delete),
                    false, false) { view -> deleteSelected() }

            }
        }
    }

    /**
     * The list is walked by index and changed in place; each selected item is deleted through the
     * DAO and removed. For example, with [A*, B*, C] and A and B selected, A is removed at 0, B
     * moves to 0 and is checked again, and C is kept.
     */
    private fun deleteSelected() {
        var i = 0
        while (countDownList.size > i) {
            if (countDownList[i].isSelect) {
                database?.countDownDao()?.delete(countDownList[i])
                countDownList.removeAt(i)
                adapter?.notifyItemRemoved(i)
                // Step back so the item shifted into this slot is checked too
                i--
            }
            i++
        }
        selectedCount = 0
        updateSelectionUi()
        selectionMode = false
        // After the per-item removals, this redraws every row so none still shows a selection
        // mark.
        adapter?.notifyDataSetChanged()
        findViewById<AppCompatImageView>(R.id.ivSelection)
            .setImageResource(R.drawable.ic_deselect_all)
    }

    /**
     * Clears every flag and resets the count; updateSelectionUi then hides the select and delete
     * icons and switches the adapter's selection mode off.
     */
    private fun deselectAll() {
        for (item in countDownList) {
            item.isSelect = false
        }
        selectedCount = 0

        findViewById<AppCompatImageView>(R.id.ivSelection)
            .setImageResource(R.drawable.ic_deselect_all)

        selectionMode = false
        updateSelectionUi()
        adapter?.setData(countDownList)
    }

    /**
     * Only the flags, the icon and the count change here; the visibility of the toolbar icons is
     * left as it was.
     */
    private fun selectAll() {
        countDownList.forEach { it.isSelect = true }
        findViewById<AppCompatImageView>(R.id.ivSelection)
            .setImageResource(R.drawable.ic_select_all)
        selectedCount = countDownList.size
        adapter?.setData(countDownList)
    }

    private fun openWidgetInfo() {
        val intent = Intent(this, WidgetActivity::class.java)
        startScreen(intent)

    }

    override fun onBackPressed() {
        // When opened from the main screen, the first back press with a selection only clears it,
        // and a later press leaves. Any other launch rebuilds MainActivity in a cleared task.
        if (openedFromMain) {
            if(selectedCount > 0) {
                deselectAll()
            } else {
                super.onBackPressed()
                // transitionEnabled is false once an add or edit has returned OK, so no
                // interstitial is shown after that.
                if (transitionEnabled) showInterstitial()
            }
        }
        else {
            val intent = Intent(this, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            finish()
            startActivity(intent)
            if (transitionEnabled) showInterstitial()
        }
    }

    private fun openAddCountDown() {
        val intent = Intent(this, AddCountDownActivity::class.java)
        addLauncher.launch(intent)
    }

    /**
     * With a selection, the add and info icons become INVISIBLE and keep their layout space. With
     * none, select and delete are GONE and the adapter leaves selection mode.
     */
    private fun updateSelectionUi() {
        if (selectedCount > 0) {
            findViewById<AppCompatImageView>(R.id.ivSelection).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivDeleteList).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivAddCountDown).visibility = View.INVISIBLE
            findViewById<AppCompatImageView>(R.id.ivWidgetInfo).visibility = View.INVISIBLE
        } else {
            findViewById<AppCompatImageView>(R.id.ivSelection).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivDeleteList).visibility = View.GONE
            findViewById<AppCompatImageView>(R.id.ivAddCountDown).visibility = View.VISIBLE
            findViewById<AppCompatImageView>(R.id.ivWidgetInfo).visibility = View.VISIBLE
            adapter?.setSelectionMode(false)
        }
    }

    private fun loadAds() {
        showBanner(findViewById<RelativeLayout>(R.id.rlAds))
        loadInterstitial()

    }

    /**
     * This runs on the IO dispatcher from both load paths. The database reference is set here, so
     * DAO calls elsewhere do nothing until a load has run.
     */
    private fun loadCountDownEvents() {
        database = CountDownDatabase.getInstance(this)
        // This empties the old list object before the reference is replaced by the DAO result.
        countDownList.clear()
        countDownList = database?.countDownDao()?.getAllCountDownEvents() as ArrayList<CountDownModel>
        // Reverses the DAO order in place, so its last row is shown first.
        countDownList.reverse()
    }

    private fun setUpToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.tbCustomMain)
        applyEdgeToEdge(this, toolbar)
        findViewById<AppCompatTextView>(R.id.tvToolbarText).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tvToolbarText).text =
            getString(R.string.countdown)
        findViewById<AppCompatImageView>(R.id.ivWidgetInfo).visibility = View.VISIBLE
    }

    /**
     * Returns the live list and not a copy, so changes to it affect the activity's selection
     * state.
     */
    fun getCountDownList(): ArrayList<CountDownModel> {
        return countDownList
    }

    private fun setupRecyclerView() {
        findViewById<CustomRecyclerView>(R.id.rvCountDown)?.setEmptyView(findViewById<LinearLayout>(R.id.llEmptyViewMain))
        findViewById<CustomRecyclerView>(R.id.rvCountDown)?.setEmptyData(
            getString(R.string.no_countdown_list),
            R.drawable.img_empty_countdown,
            false)
        // The adapter is built with the list as it is at this point, with selectionMode false.
        adapter =
            CountDownAdapter(this, countDownList, this, selectionMode, this, openedFromMain, this)
        findViewById<CustomRecyclerView>(R.id.rvCountDown)?.setAdapter(adapter)
    }

    /**
     * Set to false by either launcher on an OK result and never set back in this class.
     */
    private var transitionEnabled = true

    /**
     * Registered as a property initializer, so it exists before onCreate, as
     * registerForActivityResult requires before the activity is started.
     */
    private val addLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                transitionEnabled = false
                reloadAfterResult()
            }
        }

    private val editLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                transitionEnabled = false
                reloadAfterResult()
            }
        }

    /**
     * Repeats init's load so that an added or edited countdown shows up. An exception inside the
     * coroutine goes to the scope's handler, not this catch.
     */
    private fun reloadAfterResult() {
        try {
            coroutineScope.launch {
                loadCountDownEvents()
                withContext(Dispatchers.Main) {
                    findViewById<LottieAnimationView>(R.id.lavGetData).visibility = View.GONE
                    adapter?.setData(getCountDownList())
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            showMessage(getString(R.string.something_went_wrong), true)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        init()
    }

    override fun onDestroy() {
        // Cancelling the scope stops a load that is still running from touching views after the
        // activity is gone.
        coroutineScope.cancel()
        super.onDestroy()
    }

    override fun onCountDownIndex(index: Int) {

    }

    /**
     * Sends every field AddCountDownActivity needs to prefill, plus the edit flag. An OK result
     * comes back through editLauncher and reloads the list.
     */
    override fun onCountDownUpdated(countDown: CountDownModel) {
        val intent = Intent(this, AddCountDownActivity::class.java).apply {
            putExtra(IntentKeys.countDownIdKey(), countDown.countDownId)
            putExtra(IntentKeys.countDownNameKey(), countDown.name)
            putExtra(IntentKeys.targetTimeKey(), countDown.dateTime)
            putExtra(IntentKeys.backgroundColorKey(), countDown.backgroundColor)
            putExtra(IntentKeys.textColorKey(), countDown.textColor)
            putExtra(IntentKeys.opacityKey(), countDown.opacityOfBackgroundColor)
            putExtra(IntentKeys.textOpacityKey(), countDown.opacityOfTextColor)
            putExtra(IntentKeys.editModeKey(), true)
        }

        editLauncher.launch(intent)
    }

    /**
     * Toggles one item and its count. With 3 items and 2 selected, tapping the third gives 3 >= 3
     * and the select-all icon. Tapping the only selected item gives 0, so selection mode ends and
     * updateSelectionUi hides the delete icon.
     */
    override fun onCountDownAction(countDown: CountDownModel) {
        if (countDown.isSelect) {
            selectedCount--
            countDown.isSelect = false
            if (selectedCount <= 0) {
                selectionMode = false
                adapter?.setSelectionMode(false)
            }
            if (selectedCount < countDownList.size) {
                findViewById<AppCompatImageView>(R.id.ivSelection)
                    .setImageResource(R.drawable.ic_deselect_all)
            }
        } else {
            selectedCount++
            countDown.isSelect = true
            if (selectedCount >= countDownList.size)
                findViewById<AppCompatImageView>(R.id.ivSelection)
                    .setImageResource(R.drawable.ic_select_all)
        }
        updateSelectionUi()
        adapter?.setData(countDownList)
    }

    override fun onCountDownSaved(countDown: CountDownModel) {
        // This is null when the launching intent has no extras, and INVALID_APPWIDGET_ID when
        // extras exist without the id.
        val widgetId = intent.extras?.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID)
        // The whole model is stored as Gson JSON in the widget row, with the widget type string
        // and currentDate.
        val countDownJson = Gson().toJson(countDown)
        val widgetEntity = WidgetTableModel(
            widgettId = widgetId,
            type = getString(R.string.countDownTimerWidget),
            jsonString = countDownJson,
            datee = currentDate
        )
        database?.countDownDao()?.insertToWidgetTable(widgetEntity)
        val resultValue = Intent(AppWidgetManager.ACTION_APPWIDGET_PICK).apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId)
        }

        // The timer service is started only when it is not already running. From API level P it is
        // started with startForegroundService, and below that with startService.
        if (!isServiceRunning(
                CountDownTimerService::class.java)
        ) {
            val serviceIntent = Intent(this, CountDownTimerService::class.java).apply {
                putExtra(IntentKeys.serviceMessageKey(),
                    this@CountDownActivity.getString(R.string.set_reminder_for_upcoming_event))
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                startForegroundService(serviceIntent)
            } else {
                startService(serviceIntent)
            }
        }

        // RESULT_OK carries the widget id back to the caller, and the activity then closes.
        setResult(Activity.RESULT_OK, resultValue)
        finish()
    }
}
