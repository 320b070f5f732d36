/*
 * Supplies the list content for the event-list widget. Each request gets a new
 * EventListWidgetFactory built from this service and the request's intent.
 */
package com.lorronia.calendarwidget.notification.service

import android.content.Intent
import android.os.IBinder
import android.widget.RemoteViewsService
import com.lorronia.calendarwidget.activities.EventListWidgetFactory

class WidgetService : RemoteViewsService() {
    override fun onBind(intent: Intent?): IBinder? {
        return super.onBind(intent)
    }

    override fun onGetViewFactory(intent: Intent?): RemoteViewsService.RemoteViewsFactory {
        return EventListWidgetFactory(this, intent!!)
    }
}
