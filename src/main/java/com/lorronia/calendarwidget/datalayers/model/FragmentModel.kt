/*
 * Serializable data holder for an Int resource value, title and description.
 */
package com.lorronia.calendarwidget.datalayers.model

import java.io.Serializable

data class FragmentModel(var lottieRes: Int, var title: String, var description: String) :
    Serializable
