package com.lorronia.calendarwidget.datalayers.database

/**
 * Only id has a default (0); widgettId is the one nullable field.
 */
data class WidgetTableModel(
    val id: Int = 0,
    var widgettId:Int?,
    var type:String,
    var jsonString:String,
    var datee:String
)
