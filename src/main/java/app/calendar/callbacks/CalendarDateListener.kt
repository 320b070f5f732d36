/*
 * Callback that hands a chosen date to its listener as a Calendar.
 */
package app.calendar.callbacks

import java.util.Calendar

interface CalendarDateListener {

    fun onDateSelected(calendar: Calendar)

}
