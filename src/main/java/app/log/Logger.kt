/*
 * Provides tag-and-message logging calls whose bodies discard both arguments.
 */
package app.log

object Logger {

fun logInfo(tag: String, msg: String) {
}

fun logDebug(tag: String, msg: String) {
}
}
