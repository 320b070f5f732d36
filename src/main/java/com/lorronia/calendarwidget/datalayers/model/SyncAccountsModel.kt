/*
 * Mutable holder for one account's name, birthday and event selection flags, and calendar ids.
 */
package com.lorronia.calendarwidget.datalayers.model

data class SyncAccountsModel(
    var accountName: String,
    var isBirthDaySelected: Boolean = false,
    var isEventSelected: Boolean = false,
    var lstCalenderId: ArrayList<Int> = ArrayList(),
)
