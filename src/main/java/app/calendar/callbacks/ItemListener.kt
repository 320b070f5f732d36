package app.calendar.callbacks

/**
 * Reports selection or removal of the item at the given position.
 */
interface ItemListener {

    fun onItemSelected(position: Int)

    fun onItemRemoved(position: Int)

}
