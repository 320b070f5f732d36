/*
 * Room entity for rows of widget_table.
 */
package com.lorronia.calendarwidget.datalayers.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "widget_table")
data class WidgetTableModel(
    @PrimaryKey(autoGenerate = true) val id: Int = 0,
    var widgettId:Int?,
    var type:String,
    var jsonString:String,
    var datee:String
)
