/*
 * Home-screen widget provider that draws each event-list widget from a per-widget settings row
 * stored as JSON in CountDownDatabase. updateWidget loads that row and colours the background and
 * text. It binds the scrolling list to WidgetService with the widget id and wires the settings and
 * edit icons to activities that receive the same id. It runs for every id in onUpdate, and for a
 * single id whenever a broadcast carries EXTRA_APPWIDGET_ID. Deleting widgets removes their rows.
 */
package com.lorronia.calendarwidget.activities

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews
import com.google.gson.Gson
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CountDownDatabase
import com.lorronia.calendarwidget.datalayers.database.EventWidgetModel
import com.lorronia.calendarwidget.notification.service.WidgetService
import app.ads.banner.IntentKeys
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Implementation of App Widget functionality.
 */
class EventsListWidget : AppWidgetProvider() {
    /**
     * FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code and intent so
     * the new extras are used. FLAG_IMMUTABLE stops the receiving side from altering it.
     */
    private val pendingIntentFlags =
        PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE

    private fun bindWidgetService(
        context: Context,
        views: RemoteViews,
        widgetId: Int
    ) {
        // The extras are copied into the data, so each widget gets its own list factory.
        views.setRemoteAdapter(
            R.id.lvWidget_list,
            Intent(context, WidgetService::class.java).putExtra(
                IntentKeys.widgetIdKey(),
                widgetId
            ).apply { data = Uri.parse(toUri(Intent.URI_INTENT_SCHEME)) }
        )
        // When the adapter returns no rows, the list is hidden and tvEmptyText is shown instead.
        views.setEmptyView(R.id.lvWidget_list, R.id.tvEmptyText)
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        super.onDeleted(context, appWidgetIds)
        // Removes the stored settings rows of the deleted widget ids.
        CountDownDatabase.getInstance(context!!)?.countDownDao()?.deleteWidget(appWidgetIds!!)
    }

    override fun onDisabled(context: Context?) {
    }

    override fun onEnabled(context: Context?) {
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
        // Handles only broadcasts with the single-id extra. super.onReceive has already dispatched
        // the standard widget actions such as onUpdate and onDeleted.
        if (intent?.hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)!!) {
            val appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0)
            val appWidgetManager = AppWidgetManager.getInstance(context!!)
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    override fun onUpdate(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetIds: IntArray
    ) {
        for (appWidgetId in appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId)
        }
    }

    fun updateWidget(
        context: Context,
        appWidgetManager: AppWidgetManager,
        appWidgetId: Int
    ) {
        // Construct the RemoteViews object
        val remoteViews = RemoteViews(context.packageName, R.layout.events_list_widget)
        // Two-digit day, abbreviated month and four-digit year in the device locale, refreshed on
        // each redraw.
        val currentDate =
            SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(Date())
        remoteViews.setTextViewText(R.id.tvCurrentDate, currentDate)

        val widgetDetails =
            CountDownDatabase.getInstance(context)?.countDownDao()?.getWidgetDetailFromId(appWidgetId)
        // If no settings row exists for this id, nothing is pushed and the widget keeps whatever
        // it last showed.
        widgetDetails?.let {details->
            val widgetModel = Gson().fromJson(details.jsonString, EventWidgetModel::class.java)
            var backgroundColorIntegerValue = widgetModel.backgroundColor
            var textColorIntegerValue = widgetModel.textColor
            var textColorHexDecimalValue = String.format("#%06X", (0xFFFFFF and textColorIntegerValue))
            var opacityOfBackgroundColor = widgetModel.opacityOfBackgroundColor
            remoteViews.setInt(R.id.ivBgColor, "setColorFilter", backgroundColorIntegerValue)
            // Opacity is a percentage mapped onto 0–255 with integer division. For example, 50
            // gives 12750 / 100 = 127, and 100 gives 255.
            val imageAlpha = (opacityOfBackgroundColor * 255) / 100
            remoteViews.setInt(R.id.ivBgColor, "setImageAlpha", imageAlpha)

            // The text colour also tints both icons so they match the date text.
            remoteViews.setTextColor(R.id.tvCurrentDate, textColorIntegerValue)
            remoteViews.setInt(R.id.ivEditButton, "setColorFilter", textColorIntegerValue)
            remoteViews.setInt(R.id.ivSettingButton, "setColorFilter", textColorIntegerValue)
            remoteViews.setTextColor(R.id.tvEmptyText, textColorIntegerValue)

            bindWidgetService(context, remoteViews, appWidgetId)
            // Tells the list factory to reload its items, so changed events appear without
            // rebinding anything else.
            appWidgetManager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.lvWidget_list)

            // Both PendingIntents use the widget id as request code. They stay distinct because
            // their target activities differ, and every other widget gets its own pair.
            val settingsIntent = Intent(context, EventWidgetSettingActivity::class.java).apply {
                putExtra(IntentKeys.isUpdateWidgetKey(), true)
                putExtra(IntentKeys.widgetIdKey(), appWidgetId)
            }
            // Create a PendingIntent for the button click
            val settingsPendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId, // Use a unique requestCode for each widget
                settingsIntent,
                pendingIntentFlags
            )
            remoteViews.setOnClickPendingIntent(R.id.ivSettingButton, settingsPendingIntent)

            val previewIntent = Intent(context, PreviewEventOfEventWidgetActivity::class.java).apply {
                putExtra(IntentKeys.widgetIdKey(), appWidgetId)
            }
            // Create a PendingIntent for the button click
            val previewPendingIntent = PendingIntent.getActivity(
                context,
                appWidgetId, // Use a unique requestCode for each widget
                previewIntent,
                pendingIntentFlags
            )
            remoteViews.setOnClickPendingIntent(R.id.ivEditButton, previewPendingIntent)

            // Nothing on screen changes until this final push of the built views.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews)
        }
    }
}
