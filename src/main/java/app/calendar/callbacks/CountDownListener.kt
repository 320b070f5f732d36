/*
 * Single-method callback that passes a CountDownModel to whoever implements it.
 */
package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.database.CountDownModel

interface CountDownListener {

    /**
     * Receives the updated countdown.
     */
    fun onCountDownUpdated(countDown: CountDownModel)

}
