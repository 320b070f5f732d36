/*
 * Room data-access interface over two tables, countDown_table for countdowns and widget_table for
 * widgets. Both inserts replace any row with the same primary key, and widget updates locate rows
 * by widgettId and rewrite one text column.
 */
package com.lorronia.calendarwidget.datalayers.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CountDownDao {
    /**
     * A countDownId of 0 lets Room generate a new key, while an existing id deletes and reinserts
     * that row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(countDown: CountDownModel)

    @Query("SELECT * FROM countDown_table")
    fun getAllCountDownEvents(): MutableList<CountDownModel>

    /**
     * Deletes from widget_table, not countDown_table, by widget id. An empty ids array deletes
     * nothing.
     */
    @Query("DELETE FROM widget_table WHERE widgettId IN (:ids)")
    fun deleteWidget(ids: IntArray)

    /**
     * Rows are matched by primary key only, so the other fields of the passed model are ignored.
     */
    @Delete
    fun delete(countDown: CountDownModel)

    /**
     * Every editable column is rewritten together, so callers must pass current values for fields
     * they keep; an unknown id changes nothing.
     */
    @Query("UPDATE countDown_table SET name=:name, dateTime =:dateTime, backgroundColor =:backgroundColor, textColor =:textColor, isSelect =:isSelect, opacityOfBackgroundColor =:opacityOfBackgroundColor, opacityOfTextColor =:opacityOfTextColor WHERE countDownId =:id")
    fun updateCountdown(id: Int, name: String, dateTime: Long, backgroundColor: Int, textColor: Int, isSelect: Boolean, opacityOfBackgroundColor : Int, opacityOfTextColor :Int)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertToWidgetTable(widget: WidgetTableModel)

    /**
     * Returns a single row even if several share the same type.
     */
    @Query("SELECT * FROM widget_table WHERE type =:type ")
    fun getWidgetByType(type: String): WidgetTableModel

    @Query("SELECT * FROM widget_table WHERE widgettId=:id")
    fun getWidgetDetailFromId(id: Int): WidgetTableModel

    @Query("SELECT *FROM widget_table")
    fun getAllWidgetData():MutableList<WidgetTableModel>

    @Query("UPDATE widget_table SET datee =:value WHERE widgettId=:id ")
    fun updateDate(value: String,id: Int)

    /**
     * Runs the same statement as update.
     */
    @Query("UPDATE widget_table SET jsonString =:value WHERE widgettId=:id ")
    fun updateMonth(value: String,id: Int)

    /**
     * Changes only jsonString.
     */
    @Query("UPDATE widget_table SET jsonString =:value WHERE widgettId=:id ")
    fun update(value: String,id: Int)



}
