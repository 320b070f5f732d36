package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.database.CountDownModelll

interface CountDownListener {

    /**
     * Receives the updated countdown; the parameter is nullable, so implementations must check.
     */
    fun onCountDownUpdated(countDown: CountDownModelll?)

}
