/*
 * Holds two mutable process-wide values behind plain getters and setters. Nothing here compares
 * times or reads enabled, so what both values mean depends on their callers.
 */
package com.lorronia.calendarwidget.activities

/**
 * Process-wide holder. startTime defaults to the moment this object is first touched, and enabled
 * starts false.
 */
object ClickThrottle {
    /*
    * Startup time
    * */
    private var startTime: Long = System.currentTimeMillis()

    private var enabled: Boolean = false

    fun getStartTime(): Long {
        return startTime
    }

    fun getEnabled(): Boolean {
        return enabled
    }

    fun setStartTime(startTime: Long) {
        this.startTime = startTime
    }

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }
}
