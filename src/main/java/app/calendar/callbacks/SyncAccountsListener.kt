/*
 * Callback that hands a whole list of SyncAccountsModel entries to its implementer.
 */
package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.model.SyncAccountsModel

interface SyncAccountsListener {

    /**
     * Delivers loaded sync accounts.
     */
    fun onAccountsLoaded(syncAccounts: ArrayList<SyncAccountsModel>)

}
