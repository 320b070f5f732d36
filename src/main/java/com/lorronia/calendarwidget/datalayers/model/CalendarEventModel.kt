/*
 * Mutable, Java-serializable holder for one calendar event's fields. Each property starts as null,
 * 0, false or an empty string until a caller sets it, so unset values must be told apart from real
 * ones by the caller.
 */
package com.lorronia.calendarwidget.datalayers.model

import java.io.Serializable

class CalendarEventModel : Serializable {
    var title: String? = null
    var description: String? = null
    var location: String? = null
    /**
     * Both dates default to 0, so a zero value can mean "not set".
     */
    var startDate: Long = 0
    var endDate: Long = 0
    var isAllDay: Boolean = false
    /**
     * Defaults to an empty string rather than null, so reads need no null check.
     */
    var timeZone: String = ""
    var reminderTime: Long = 0

    var calendarColor: Int = 0
    var color: Int = 0
    var calendarDisplayName: String? = null
    var eventId: Int = 0
    var calendarEventId: Int = 0
    var calendarId: Int = 0

    var julianStartDay: Int = 0
    var originalInstanceTime: Long = 0
    var duration: String? = null
    var recurrence: String? = null
    var organizer: String? = null
    var status: Int = 0
    /**
     * Held as an Int, not a Boolean like the is-prefixed flags.
     */
    var isDeleted: Int = 0
    var originalId: Long = 0

    var ownerAccount: String? = null
    var isGuestsCanModify: Boolean = false
    var syncId: String? = null
    var syncAccountName: String? = null

    var isHasAlarm: Boolean = false
    var isHasAttendeeData: Boolean = false
    var isEventAvailable: Boolean = false
}
