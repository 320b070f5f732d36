package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.model.SyncAccountsModel

interface SyncAccountsListener {

    /**
     * Delivers loaded sync accounts; the list itself may be null.
     */
    fun onAccountsLoaded(syncAccounts: ArrayList<SyncAccountsModel>?)

}
