/*
 * Mutable holder for calendar widget settings (colors, opacities, a month-and-year Long, account
 * ids, text size and week-number flag); it is not a Room entity.
 */
package com.lorronia.calendarwidget.datalayers.database

import java.util.ArrayList

data class CalendarWidgetModel(

    var backgroundColor: Int,

    var textColor: Int,

    var opacityOfBackgroundColor:Int,

    var opacityOfTextColor: Int,

    var currDateForMonthAndYear: Long,

    var lstSyncAccId: ArrayList<Int>,

    var textSize: String,

    var weekNum: Boolean
)
