/*
 * Mutable holder for event widget settings; it has a selectDaysForEvent string in place of a month
 * value and is not a Room entity.
 */
package com.lorronia.calendarwidget.datalayers.database

import java.util.ArrayList

data class EventWidgetModel(
    var backgroundColor: Int,
    var textColor: Int,
    var opacityOfBackgroundColor: Int,
    var opacityOfTextColor: Int,
    var lstSyncAccId: ArrayList<Int>,
    var selectDaysForEvent: String,
    var weekNum: Boolean,
    var textSize: String
)
