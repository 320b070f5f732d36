/*
 * initialize must run before getInstance, whose !! throws while no instance exists, and a later
 * initialize swaps in a new wrapper over the same file. Writes use apply, so memory changes at
 * once and the disk write follows in the background.
 */
package com.common.module.storage

import android.content.Context
import android.content.SharedPreferences

/** The app's key-value settings, one SharedPreferences file for the whole process. */
class AppPref private constructor(context: Context) {

    val sharedPreferences: SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    /**
     * The result is never null, since getBoolean returns a primitive; an absent key gives the
     * default.
     */
    fun getValue(key: String, defaultValue: Boolean): Boolean? = sharedPreferences.getBoolean(key, defaultValue)

    fun setValue(key: String, value: Boolean) = sharedPreferences.edit().putBoolean(key, value).apply()

    fun setValue(key: String, value: Long) = sharedPreferences.edit().putLong(key, value).apply()

    companion object {
        private var instance: AppPref? = null

        fun initialize(context: Context) {
            instance = AppPref(context.applicationContext)
        }

        fun getInstance(): AppPref = instance!!
    }
}
