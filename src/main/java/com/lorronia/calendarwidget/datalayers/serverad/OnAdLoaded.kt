/*
 * Callback that reports a single enabled-or-disabled flag through adLoad.
 */
package com.lorronia.calendarwidget.datalayers.serverad

interface OnAdLoaded {
    fun adLoad(isEnabled: Boolean)
}
