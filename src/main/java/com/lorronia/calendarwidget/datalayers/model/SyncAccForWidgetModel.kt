/*
 * Account name with its calendar ids, empty by default, and a selection flag.
 */
package com.lorronia.calendarwidget.datalayers.model

data class SyncAccForWidgetModel(
    var accName: String,
    var lstCalenderId: ArrayList<Int> = arrayListOf(),
    var isSelected: Boolean
)
