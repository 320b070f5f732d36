package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.database.CountDownModelll

interface CountDownListener {

    /**
     * Receives the updated countdown.
     */
    fun onCountDownUpdated(countDown: CountDownModelll)

}
