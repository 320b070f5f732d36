package app.calendar.callbacks

/**
 * Reports the colour picked in the colour picker, then the opacity percent.
 */
interface ItemListener {

    fun onColorSelected(color: Int)

    fun onOpacitySelected(opacity: Int)

}
