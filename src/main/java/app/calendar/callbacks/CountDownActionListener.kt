/*
 * Callback pair that reports a CountDownModel action and a position index.
 */
package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.database.CountDownModel

interface CountDownActionListener {

    fun onCountDownAction(countDown: CountDownModel)

    fun onCountDownIndex(position: Int)

}
