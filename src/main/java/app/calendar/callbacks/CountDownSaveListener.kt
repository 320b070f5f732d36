package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.database.CountDownModelll

interface CountDownSaveListener {

    /**
     * Called with the saved countdown.
     */
    fun onCountDownSaved(countDown: CountDownModelll)

}
