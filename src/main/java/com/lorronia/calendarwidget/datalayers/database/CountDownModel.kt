package com.lorronia.calendarwidget.datalayers.database

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Leaving countDownId at 0 makes Room assign a new key on insert.
 */
@Entity(tableName = "countDown_table")
data class CountDownModel(
    @PrimaryKey(autoGenerate = true)val countDownId: Int=0,
    var name :String,
    var dateTime : Long,
    var backgroundColor :Int,
    var textColor: Int,
    var isSelect : Boolean,
    var opacityOfBackgroundColor : Int,
    var opacityOfTextColor : Int
)
