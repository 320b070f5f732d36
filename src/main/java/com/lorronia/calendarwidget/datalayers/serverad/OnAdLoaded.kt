package com.lorronia.calendarwidget.datalayers.serverad

interface OnAdLoaded {
    fun adLoad(isLoaded: Boolean)
}
