package app.calendar.callbacks

import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel

interface CalendarEventListener {

    /**
     * Receives the chosen event; the nullable type allows a null selection.
     */
    fun onEventSelected(event: CalendarEventModel?)

}
