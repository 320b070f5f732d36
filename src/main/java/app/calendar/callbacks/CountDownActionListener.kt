package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.database.CountDownModelll

/**
 * Two channels: an action on a countdown object, or on its index.
 */
interface CountDownActionListener {

    fun onCountDownAction(countDown: CountDownModelll)

    fun onCountDownIndex(position: Int)

}
