package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.model.SyncAccountForAddEventModel

interface SyncAccountForEventListener {

    /**
     * Delivers the loaded account list together with the id syncAccId.
     */
    fun onAccountsForEventLoaded(list: ArrayList<SyncAccountForAddEventModel>, syncAccId: Int)

}
