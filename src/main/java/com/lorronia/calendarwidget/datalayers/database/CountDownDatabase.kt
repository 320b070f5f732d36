package com.lorronia.calendarwidget.datalayers.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

/**
 * A schema change to either entity requires raising the version.
 */
@Database(entities = [CountDownModel::class,WidgetTableModel::class], version = 1
)
abstract class CountDownDatabase() : RoomDatabase() {
    companion object {
        private const val DB_NAME = "countdown_db"

        private var instance: CountDownDatabase? = null

        /**
         * Built once with the application context, so no Activity is held. Later calls, from any
         * thread, return the same instance.
         */
        @Synchronized
        fun getInstance(context: Context): CountDownDatabase {
            if (instance == null) {
                instance = Room.databaseBuilder(
                    context.applicationContext,
                    CountDownDatabase::class.java,
                    DB_NAME
                ).allowMainThreadQueries().build()
            }
            return instance!!
        }
    }

    abstract fun countDownDao(): CountDownDao
}
