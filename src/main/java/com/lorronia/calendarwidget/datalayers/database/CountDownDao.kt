package com.lorronia.calendarwidget.datalayers.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CountDownDao {
    /**
     * REPLACE overwrites a row with the same countDownId, while an id of 0 gets a new generated
     * key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(countDown: CountDownModelll)

    @Query("SELECT * FROM countdown")
    fun getAllCountDownEvents(): MutableList<CountDownModelll>

    /**
     * Deletes from WidgetTableModel, not countdown. An empty ids array deletes nothing.
     */
    @Query("DELETE FROM WidgetTableModel WHERE id IN (:ids)")
    fun deleteWidget(ids: IntArray)

    @Delete
    fun delete(countDown: CountDownModelll)

    /**
     * Rewrites every column except countDownId. An id with no matching row changes nothing.
     */
    @Query("UPDATE countdown SET name=:name, dateTime =:dateTime, backgroundColor =:backgroundColor, textColor =:textColor, isSelect =:isSelect, opacityOfBackgroundColor =:opacityOfBackgroundColor, opacityOfTextColor =:opacityOfTextColor WHERE countDownId =:id")
    fun updateCountdown(id: Int, name: String, dateTime: Long, backgroundColor: Int, textColor: Int, isSelect: Boolean, opacityOfBackgroundColor : Int, opacityOfTextColor :Int)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertToWidgetTable(widget: WidgetTableModel)

    /**
     * Returns a single row even if several share the same widgetName.
     */
    @Query("SELECT * FROM WidgetTableModel WHERE widgetName =:type ")
    fun getWidgetType(type: String): WidgetTableModel

    @Query("SELECT * FROM WidgetTableModel WHERE id=:id")
    fun getWidgetDetailFromId(id: Int): WidgetTableModel

    @Query("SELECT *FROM WidgetTableModel")
    fun getAllWidgetData():MutableList<WidgetTableModel>

    @Query("UPDATE WidgetTableModel SET selectDays =:value WHERE id=:id ")
    fun updateDate(value: String,id: Int)

    @Query("UPDATE WidgetTableModel SET months =:value WHERE id=:id ")
    fun updateMonth(value: String,id: Int)

    /**
     * Changes only textSize.
     */
    @Query("UPDATE WidgetTableModel SET textSize =:value WHERE id=:id ")
    fun update(value: String,id: Int)



}
