/*
 * Argument-free callback that tells its implementer an operation has ended.
 */
package app.calendar.callbacks

interface CompletionListener {

    fun onComplete()

}
