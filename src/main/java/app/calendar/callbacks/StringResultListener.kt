/*
 * Single-method callback that delivers one string result to its implementer.
 */
package app.calendar.callbacks

interface StringResultListener {

    fun onResult(result: String)

}
