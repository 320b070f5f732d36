/*
 * Callback interface through which a CalendarEventModel reaches its implementer.
 */
package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel

interface CalendarEventListener {

    /**
     * Receives the chosen event.
     */
    fun onEventSelected(event: CalendarEventModel)

}
