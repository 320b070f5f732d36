/*
 * Account name, calendar ids (empty list by default) and a selection flag.
 */
package com.lorronia.calendarwidget.datalayers.model

data class SyncAccountForAddEventModel(
    var accountName: String,
    var lstCalenderId: ArrayList<Int> = arrayListOf(),
    var isSelected: Boolean
)
