/*
 * Callback that reports a boolean value together with its string key.
 */
package app.calendar.callbacks

interface SettingChangeListener {

    fun onValueChanged(key: String, value: Boolean)
}
