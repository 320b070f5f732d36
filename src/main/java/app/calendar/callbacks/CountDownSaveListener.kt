package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.database.CountDownModelll

interface CountDownSaveListener {

    /**
     * Called with the saved countdown; the argument may be null.
     */
    fun onCountDownSaved(countDown: CountDownModelll?)

}
