/*
 * Formats epoch milliseconds into date and time strings, and parses strings back, using
 * SimpleDateFormat, mostly in the device's default locale and time zone. countdownText builds
 * countdown text from a target instant. When a day or more remains it shows whole days. Otherwise
 * it renders now and the target as HH:mm and hands them to durationBetween, which measures forward
 * across midnight. julianDayNumber and julianDayToMillis convert a calendar date to a day count
 * and back to local-midnight milliseconds. Each call builds its own formatter, so the methods
 * share no state.
 */
package app.ads.banner

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

fun formatTime(milliSeconds: Long, dateTimeFormat: String): String {
        // The formatter uses the default time zone, so the same millis give different text on
        // devices in different zones.
        val formatter = SimpleDateFormat(dateTimeFormat)
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = milliSeconds
        return formatter.format(calendar.time)
}

fun parseToMillis(stringDate: String, format: String): Long {
    val formatter = SimpleDateFormat(format)
    // Throws ParseException when the text does not match the pattern; there is no fallback value.
    val date = formatter.parse(stringDate)
    return date.time
}

fun formatDate(milliSeconds: Long): String {
    return formatTime(milliSeconds, "dd-MM-yyyy")
}

fun formatWithPattern(time: Long?, format: String):String {
    try {
        val sdf = SimpleDateFormat(format, Locale.getDefault())
        // A null time or an invalid pattern throws inside the try, so the caller gets an empty
        // string.
        return sdf.format(time?.let { Date(it) })
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

fun formatLongDate(time: Long?):String{
    try {
        val sdf = SimpleDateFormat("dd MMMM yyyy", Locale.getDefault())
        return sdf.format(time?.let { Date(it) })
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

fun formatDayOfMonth(time: Date):String{
    try {
        val sdf = SimpleDateFormat("dd", Locale.getDefault())
        return sdf.format(time)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return ""
}

fun countdownText(
    firstDateValue: String,
    secondDateValue: String,
    format: String,
    millis: Long
): String {
    val sdf = SimpleDateFormat(format, Locale.getDefault())
    val firstDate = sdf.parse(firstDateValue)
    val secondDate = sdf.parse(secondDateValue)

    return if (firstDate != null && secondDate != null) {
        val remainingMillis = millis.minus(System.currentTimeMillis())
        // Counts whole days left by integer division: 90,000,000 ms remaining gives 1, and
        // anything under 86,400,000 gives 0.
        val days = if (remainingMillis < 24 * 60 * 60 * 1000) 0 else remainingMillis / (24 * 60 * 60 * 1000)
        if (days <= 0) {
            val nowTime = formatTime(System.currentTimeMillis(), "HH:mm")
            val targetTime = formatTime(millis, "HH:mm")

            // Once the target has passed, the countdown ends; otherwise the gap of under a day is
            // measured between the two clock times alone.
            if(millis < System.currentTimeMillis()){
                "CountDown complete"
            }else {
                durationBetween(
                        nowTime,
                        targetTime,
                        "HH:mm"
                )
            }
        }else{
            "$days days to go"
        }
    } else {
        "0"
    }
}

fun formatHour(milliSeconds: Long): String {
    return formatTime(milliSeconds, "HH")
}

fun formatMinute(milliSeconds: Long): String {
    return formatTime(milliSeconds, "mm")
}
fun formatTwelveHour(time: Long, timeZone:String):String{
    val format = SimpleDateFormat("hh:mm a", Locale.getDefault())
    // An empty zone keeps the default zone; an unrecognised ID makes TimeZone.getTimeZone return
    // GMT.
    if (timeZone.isNotEmpty()) format.timeZone = TimeZone.getTimeZone(timeZone)
    val formatted = format.format(Date(time))
    if(formatted == "00:00 am") return "12:00 am"
    return formatted
}

fun durationBetween(firstDateValue: String, secondDateValue: String, format: String): String{
    val formatter = SimpleDateFormat(format)
    val firstDate = formatter.parse(firstDateValue)
    val secondDate = formatter.parse(secondDateValue)
    var diff = secondDate.time - firstDate.time

    if (diff < 0){ // second time is earlier in the day, so count across midnight
        val endOfDay = formatter.parse("24:00:00")
        val startOfDay = formatter.parse("00:00:00")
        // With HH:mm, 23:30 to 01:15 gives 30 minutes to midnight plus 1h15m, so the result is
        // "1h, 45m".
        diff = (endOfDay.time - firstDate.time) + (secondDate.time - startOfDay.time)
    }


    var millisecondsRemaining = diff

    // Calculate the number of 24-hour periods (days)
    val dayInMilliseconds = 1000 * 60 * 60 * 24
    val days = millisecondsRemaining / dayInMilliseconds
    millisecondsRemaining -= (days * dayInMilliseconds)

    // Calculate the remaining hours
    val hoursInMilliseconds = 1000 * 60 * 60
    val hours = millisecondsRemaining / hoursInMilliseconds
    millisecondsRemaining -= (hours * hoursInMilliseconds)

    // Calculate the remaining minutes
    val minutesInMilliseconds = 1000 * 60
    val minutes = millisecondsRemaining / minutesInMilliseconds

    // Output as "Xh, Ym" format
    return if (hours != 0L) "${hours}h, ${minutes}m"
    else "${minutes}m"
}

fun julianDayNumber(cal: Calendar): Int {
    val year = cal[Calendar.YEAR]
    val month = cal[Calendar.MONTH] + 1  // Calendar.MONTH is zero-based
    val day = cal[Calendar.DAY_OF_MONTH]

    // Gregorian date to Julian Day Number
    val adjustment = (month - 14) / 12

    // Integer division truncates toward zero, so 1 January 1970 gives an adjustment of -1 and a
    // result of 2440588.
    return (year + 4800 + adjustment) * 1461 / 4 + (month - 2 - adjustment * 12) * 367 / 12 -
        (year + 4900 + adjustment) / 100 * 3 / 4 + day - 32075
}



// Function to convert Julian Day Number to milliseconds since Unix epoch (January 1, 1970)
fun julianDayToMillis(julianDay: Int): Long {
    val unixEpochJulianDay = 2440588 // Julian Day Number for January 1, 1970

    // Julian days before 2440588 give a negative count, so earlier dates yield negative millis.
    val daysSinceEpoch = julianDay - unixEpochJulianDay
    val millisecondsPerDay : Long = 24 * 60 * 60 * 1000 // milliseconds in a day

    // The Int day count widens to Long before multiplying, and the zone offset makes it local
    // midnight: day 2440589 in UTC gives 86,400,000.
    return (daysSinceEpoch * millisecondsPerDay).let { it - TimeZone.getDefault().getOffset(it) }
}
}
