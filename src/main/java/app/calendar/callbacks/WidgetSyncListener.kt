/*
 * Callback that delivers a list of SyncAccForWidgetModel entries to its implementer.
 */
package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.model.SyncAccForWidgetModel

interface WidgetSyncListener {

    fun onWidgetAccountsLoaded(list: ArrayList<SyncAccForWidgetModel>)

}
