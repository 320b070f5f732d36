/*
 * Pairs a Date with event and birthday availability flags.
 */
package com.lorronia.calendarwidget.datalayers.model

import java.util.Date

data class CalenderDateModel(
    var date: Date, var isEventAvailable: Boolean, var isBirthdayAvailable: Boolean
)
