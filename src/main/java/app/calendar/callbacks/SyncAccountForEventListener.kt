package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.model.SyncAccountForAddEventModel

interface SyncAccountForEventListener {

    /**
     * Delivers the loaded account list together with the index of the selected account.
     */
    fun onAccountsForEventLoaded(accounts: ArrayList<SyncAccountForAddEventModel>, selectedIndex: Int)

}
