package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.database.CountDownModel

interface CountDownSaveListener {

    /**
     * Called with the saved countdown.
     */
    fun onCountDownSaved(countDown: CountDownModel)

}
