// Stands in for the system calendar provider ("com.android.calendar", a host program this machine lacks); it is registered by the start command and the tests, never by the app's manifest.
package host

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.CalendarContract
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

/**
 * A small, working CalendarContract provider on an in-memory SQLite database: Calendars, Events and Reminders
 * (query / insert / update / delete, also by id), and Instances by day (content://com.android.calendar/instances/
 * whenbyday/<startJulianDay>/<endJulianDay>), expanded from the events on each query and joined, as the real
 * provider does, with Events and Calendars so a projection or selection may name their columns (e.g. visible=1).
 * Recurrence: RRULE FREQ=DAILY/WEEKLY/MONTHLY/YEARLY with optional INTERVAL, COUNT and UNTIL; other parts are ignored.
 * As on a device, a query without the READ_CALENDAR permission throws a SecurityException.
 */
class CalendarProviderStub : ContentProvider() {

    /**
     * The database lives in memory, so everything written is gone with this provider instance,
     * while a device's calendar provider keeps its data on disk across processes.
     */
    private val db: SQLiteDatabase by lazy {
        object : SQLiteOpenHelper(context, null, null, 1) {   // null name: an in-memory database
            override fun onCreate(d: SQLiteDatabase) = SCHEMA.forEach { d.execSQL(it) }
            override fun onUpgrade(d: SQLiteDatabase, old: Int, new: Int) {}
        }.writableDatabase
    }

    override fun onCreate(): Boolean = true

    /**
     * Always null in this stub, while the device's provider answers with a MIME type for its
     * events, reminders and instances URIs.
     */
    override fun getType(uri: Uri): String? = null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        context!!.enforceCallingOrSelfPermission(android.Manifest.permission.READ_CALENDAR, "Permission Denial: reading $uri")
        val seg = uri.pathSegments
        val cursor: Cursor = if (seg.firstOrNull() == "instances") {
            // Only the whenbyday form is served; the device's provider also answers
            // instances/when/<beginMillis>/<endMillis> and instances/search, which fail here as
            // unknown URLs.
            require(seg.size == 4 && seg[1] == "whenbyday") { "Unknown URL $uri" }
            val startDay = seg[2].toInt()
            val endDay = seg[3].toInt()
            synchronized(this) {   // the Instances table is rebuilt per query: read it out before the next one
                fillInstances(startDay, endDay)
                copy(select("Instances", projection, selection, selectionArgs, sortOrder))
            }
        } else {
            val (table, id) = target(uri)
            select(table, projection, where(selection, id), args(selectionArgs, id), sortOrder)
        }
        context?.contentResolver?.let { cursor.setNotificationUri(it, uri) }
        return cursor
    }

    /**
     * Unlike the device's provider, neither this method nor update or delete checks
     * WRITE_CALENDAR, so writes succeed without that permission.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val (table, id) = target(uri)
        require(id == null) { "Cannot insert into $uri" }
        val v = ContentValues(values ?: ContentValues())
        when (table) {
            "Calendars" -> for (k in listOf(CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE))
                if (!v.containsKey(k)) uri.getQueryParameter(k)?.let { v.put(k, it) }
            "Events" -> {   // the checks the real provider makes on a new event
                require(v.getAsLong(CalendarContract.Events.CALENDAR_ID) != null) { "New events must specify a calendar id" }
                require(v.getAsLong(CalendarContract.Events.DTSTART) != null) { "DTSTART cannot be empty." }
                require(v.getAsString(CalendarContract.Events.EVENT_TIMEZONE) != null) { "Event values must include an eventTimezone" }
                val hasEnd = v.getAsLong(CalendarContract.Events.DTEND) != null
                val hasDuration = !v.getAsString(CalendarContract.Events.DURATION).isNullOrEmpty()
                require(hasEnd || hasDuration) { "DTEND and DURATION cannot both be null for an event." }
                require(!(hasEnd && hasDuration)) { "Cannot have both DTEND and DURATION in an event" }
            }
            "Reminders" -> require(v.getAsLong(CalendarContract.Reminders.EVENT_ID) != null) { "Reminders values must contain a numeric event_id" }
        }
        ensureColumns(table, v)
        val rowId = db.insertOrThrow(table, null, v)
        notifyChange(uri)
        return ContentUris.withAppendedId(Uri.parse("content://${uri.authority}/${uri.pathSegments[0]}"), rowId)
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, id) = target(uri)
        if (values == null || values.size() == 0) return 0
        ensureColumns(table, values)
        // Values are stored as given; on a device an app's (not a sync adapter's) change to an
        // event also sets its dirty flag for syncing, which this stub never does.
        val n = db.update(table, values, where(selection, id), args(selectionArgs, id))
        if (n > 0) notifyChange(uri)
        return n
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        val (table, id) = target(uri)
        // Rows are removed outright, while a device's provider, when an app deletes an event that
        // has a sync id, only marks it deleted and dirty for its sync adapter; rows with deleted
        // set are still left out of Instances below.
        val n = db.delete(table, where(selection, id), args(selectionArgs, id))   // triggers cascade, as on a device
        if (n > 0) notifyChange(uri)
        return n
    }

    // --- helpers ---

    private fun notifyChange(uri: Uri) {
        val resolver = context?.contentResolver ?: return
        resolver.notifyChange(uri, null)
        if (uri != CalendarContract.CONTENT_URI) resolver.notifyChange(CalendarContract.CONTENT_URI, null)
    }

    /** calendars[/id], events[/id], reminders[/id] -> table and optional row id. */
    private fun target(uri: Uri): Pair<String, Long?> {
        val seg = uri.pathSegments
        val table = TABLES[seg.firstOrNull()]
        require(table != null && seg.size <= 2) { "Unknown URL $uri" }
        return table to seg.getOrNull(1)?.toLong()
    }

    private fun where(selection: String?, id: Long?): String? =
        listOfNotNull(selection?.takeIf { it.isNotBlank() }?.let { "($it)" }, id?.let { "_id=?" })
            .joinToString(" AND ").ifEmpty { null }

    private fun args(selectionArgs: Array<String>?, id: Long?): Array<String>? =
        if (id == null) selectionArgs else (selectionArgs ?: emptyArray()) + id.toString()

    private fun columns(table: String): List<String> =
        db.rawQuery("PRAGMA table_info($table)", null).use { c -> List(c.count) { c.moveToNext(); c.getString(1) } }

    /** Accepts any column a caller writes, as a forgiving device would: adds the ones the schema lacks. */
    private fun ensureColumns(table: String, values: ContentValues) {
        // A device's provider adds no columns: there a write naming a column its tables lack
        // fails.
        val have = columns(table).map { it.lowercase() }.toSet()
        for (k in values.keySet()) if (k.lowercase() !in have) {
            require(IDENT.matches(k)) { "Invalid column $k" }
            db.execSQL("ALTER TABLE $table ADD COLUMN \"$k\"")
        }
    }

    /**
     * What a query reads from: the table itself for Calendars and Reminders; for Events and Instances a join with
     * their event and calendar, each column named once (the instance's, then the event's, then the calendar's).
     */
    private fun source(table: String): Pair<String, Set<String>> {
        if (table == "Calendars" || table == "Reminders") return "SELECT * FROM $table" to columns(table).toSet()
        val parts = if (table == "Instances") listOf("I" to columns("Instances")) else listOf("E" to listOf("_id"))
        val names = LinkedHashMap<String, String>()
        for ((alias, cols) in parts + listOf("E" to columns("Events"), "C" to columns("Calendars")))
            for (c in cols) if (names.keys.none { it.equals(c, true) }) names[c] = "$alias.\"$c\" AS \"$c\""
        val from = if (table == "Instances") "Instances I JOIN Events E ON E._id=I.event_id" else "Events E"
        return "SELECT ${names.values.joinToString()} FROM $from LEFT JOIN Calendars C ON C._id=E.calendar_id" to names.keys
    }

    /** Runs the caller's selection, arguments and sort order unchanged; unknown plain column names read as NULL. */
    private fun select(table: String, projection: Array<String>?, selection: String?, args: Array<String>?, sortOrder: String?): Cursor {
        val (from, known) = source(table)
        val lower = known.map { it.lowercase() }.toSet()
        val proj = projection?.joinToString { p ->
            when {
                p.lowercase() in lower -> "\"$p\" AS \"$p\""
                IDENT.matches(p) -> "NULL AS \"$p\""
                else -> p
            }
        } ?: "*"
        val sql = "SELECT $proj FROM ($from)" +
            (if (selection.isNullOrBlank()) "" else " WHERE $selection") +
            (if (sortOrder.isNullOrBlank()) "" else " ORDER BY $sortOrder")
        return db.rawQuery(sql, args)
    }

    private fun copy(c: Cursor): Cursor = c.use {
        val out = MatrixCursor(c.columnNames, c.count)
        while (c.moveToNext()) out.addRow(Array<Any?>(c.columnCount) { i ->
            when (c.getType(i)) {
                Cursor.FIELD_TYPE_NULL -> null
                Cursor.FIELD_TYPE_INTEGER -> c.getLong(i)
                Cursor.FIELD_TYPE_FLOAT -> c.getDouble(i)
                Cursor.FIELD_TYPE_BLOB -> c.getBlob(i)
                else -> c.getString(i)
            }
        })
        out
    }

    /** Rebuilds the Instances table with every occurrence whose [startDay, endDay] meets [qStart, qEnd]. */
    private fun fillInstances(qStart: Int, qEnd: Int) {
        db.beginTransaction()
        try {
            db.delete("Instances", null, null)
            // Only RRULE is expanded: exdate, rdate and exrule, and exception events linked
            // through original_id, are not applied as the device's provider applies them, so a
            // moved or cancelled occurrence still appears here at the time its rule gives.
            db.rawQuery("SELECT _id, dtstart, dtend, duration, allDay, rrule, eventTimezone FROM Events " +
                "WHERE dtstart IS NOT NULL AND IFNULL(deleted, 0)=0", null).use { c ->
                while (c.moveToNext()) {
                    val allDay = c.getInt(4) != 0
                    val shown = if (allDay) UTC else TimeZone.getDefault()   // all-day events keep their UTC dates
                    val start = c.getLong(1)
                    val length = if (!c.isNull(2)) c.getLong(2) - start else durationMillis(c.getString(3))
                    val rule = c.getString(5)?.takeIf { it.isNotBlank() }?.split(';')?.filter { '=' in it }
                        ?.associate { it.substringBefore('=').trim().uppercase() to it.substringAfter('=').trim() }
                    val zone = if (allDay) UTC else c.getString(6)?.let { TimeZone.getTimeZone(it) } ?: shown
                    for (begin in occurrences(start, rule, zone, qEnd, shown)) {
                        val end = begin + length
                        val startDay = julianDay(begin, shown)
                        var endDay = julianDay(end, shown)
                        var endMinute = minuteOfDay(end, shown)
                        if (endMinute == 0 && endDay > startDay) { endMinute = 24 * 60; endDay -= 1 }   // as the device does
                        if (endDay < qStart || startDay > qEnd) continue
                        db.execSQL("INSERT INTO Instances(event_id, \"begin\", \"end\", startDay, endDay, startMinute, endMinute) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?)", arrayOf<Any>(c.getLong(0), begin, end, startDay, endDay, minuteOfDay(begin, shown), endMinute))
                    }
                }
            }
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** Start times of an event's occurrences, up to the first one starting after day [qEnd]. */
    private fun occurrences(start: Long, rule: Map<String, String>?, zone: TimeZone, qEnd: Int, shown: TimeZone): List<Long> {
        val field = when (rule?.get("FREQ")?.uppercase()) {
            "DAILY" -> Calendar.DAY_OF_MONTH
            "WEEKLY" -> Calendar.WEEK_OF_YEAR
            "MONTHLY" -> Calendar.MONTH
            "YEARLY" -> Calendar.YEAR
            else -> return listOf(start)   // not recurring (or a frequency this stub does not expand)
        }
        val interval = rule["INTERVAL"]?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val count = rule["COUNT"]?.toIntOrNull() ?: Int.MAX_VALUE
        val until = rule["UNTIL"]?.let { u ->
            val digits = u.filter(Char::isDigit)
            SimpleDateFormat("yyyyMMddHHmmss").apply { timeZone = if (u.endsWith("Z")) UTC else zone }
                .parse((digits + "235959").take(14))?.time
        } ?: Long.MAX_VALUE
        val first = Calendar.getInstance(zone).apply { timeInMillis = start }
        val out = ArrayList<Long>()
        var n = 0
        while (out.size < count && n < 200_000) {
            val cal = (first.clone() as Calendar).apply { add(field, n++ * interval) }
            // a monthly or yearly rule skips months without that day (the 31st, Feb 29) instead of moving it
            if ((field == Calendar.MONTH || field == Calendar.YEAR) &&
                cal.get(Calendar.DAY_OF_MONTH) != first.get(Calendar.DAY_OF_MONTH)) continue
            val begin = cal.timeInMillis
            if (begin > until || julianDay(begin, shown) > qEnd) break
            out += begin
        }
        return out
    }

    private fun julianDay(millis: Long, tz: TimeZone): Int =
        (Math.floorDiv(millis + tz.getOffset(millis), DAY) + EPOCH_JULIAN_DAY).toInt()

    private fun minuteOfDay(millis: Long, tz: TimeZone): Int = (Math.floorMod(millis + tz.getOffset(millis), DAY) / 60_000).toInt()

    /** RFC 2445 duration such as P3600S, PT1H30M, P1D or P2W. */
    private fun durationMillis(d: String?): Long {
        val m = DURATION.matchEntire(d?.trim() ?: return 0) ?: return 0
        fun g(i: Int) = m.groupValues[i].toLongOrNull() ?: 0
        val seconds = g(2) * 7 * 86400 + g(3) * 86400 + g(4) * 3600 + g(5) * 60 + g(6)
        return seconds * 1000 * (if (m.groupValues[1] == "-") -1 else 1)
    }

    private companion object {
        const val DAY = 86_400_000L
        const val EPOCH_JULIAN_DAY = 2440588L
        val UTC: TimeZone = TimeZone.getTimeZone("UTC")
        val IDENT = Regex("[A-Za-z_][A-Za-z0-9_]*")
        val DURATION = Regex("([+-])?P(?:(\\d+)W)?(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?")
        val TABLES = mapOf("calendars" to "Calendars", "events" to "Events", "reminders" to "Reminders")
        val SCHEMA = listOf(
            "CREATE TABLE Calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, " +
                "_sync_id TEXT, name TEXT, calendar_displayName TEXT, calendar_color INTEGER, calendar_color_index TEXT, " +
                "calendar_access_level INTEGER, visible INTEGER NOT NULL DEFAULT 1, sync_events INTEGER NOT NULL DEFAULT 0, " +
                "calendar_location TEXT, calendar_timezone TEXT, ownerAccount TEXT, isPrimary INTEGER, " +
                "canOrganizerRespond INTEGER NOT NULL DEFAULT 1, canModifyTimeZone INTEGER DEFAULT 1, " +
                "canPartiallyUpdate INTEGER DEFAULT 0, maxReminders INTEGER DEFAULT 5, allowedReminders TEXT DEFAULT '0,1', " +
                "allowedAvailability TEXT DEFAULT '0,1', allowedAttendeeTypes TEXT DEFAULT '0,1,2', " +
                "deleted INTEGER NOT NULL DEFAULT 0, dirty INTEGER)",
            "CREATE TABLE Events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _sync_id TEXT, dirty INTEGER, " +
                "calendar_id INTEGER NOT NULL, title TEXT, eventLocation TEXT, description TEXT, eventColor INTEGER, " +
                "eventColor_index TEXT, eventStatus INTEGER, selfAttendeeStatus INTEGER NOT NULL DEFAULT 0, dtstart INTEGER, " +
                "dtend INTEGER, eventTimezone TEXT, duration TEXT, allDay INTEGER NOT NULL DEFAULT 0, " +
                "accessLevel INTEGER NOT NULL DEFAULT 0, availability INTEGER NOT NULL DEFAULT 0, " +
                "hasAlarm INTEGER NOT NULL DEFAULT 0, hasExtendedProperties INTEGER NOT NULL DEFAULT 0, rrule TEXT, " +
                "rdate TEXT, exrule TEXT, exdate TEXT, original_id INTEGER, original_sync_id TEXT, " +
                "originalInstanceTime INTEGER, originalAllDay INTEGER, lastDate INTEGER, " +
                "hasAttendeeData INTEGER NOT NULL DEFAULT 0, guestsCanModify INTEGER NOT NULL DEFAULT 0, " +
                "guestsCanInviteOthers INTEGER NOT NULL DEFAULT 1, guestsCanSeeGuests INTEGER NOT NULL DEFAULT 1, " +
                "organizer TEXT, isOrganizer INTEGER, deleted INTEGER NOT NULL DEFAULT 0, eventEndTimezone TEXT, " +
                "customAppPackage TEXT, customAppUri TEXT, uid2445 TEXT)",
            "CREATE TABLE Reminders (_id INTEGER PRIMARY KEY AUTOINCREMENT, event_id INTEGER NOT NULL, " +
                "minutes INTEGER, method INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE Instances (_id INTEGER PRIMARY KEY, event_id INTEGER, \"begin\" INTEGER, \"end\" INTEGER, " +
                "startDay INTEGER, endDay INTEGER, startMinute INTEGER, endMinute INTEGER)",
            // what the device's triggers and provider code do: cascades, hasAlarm, and the organizer default
            "CREATE TRIGGER calendar_cleanup AFTER DELETE ON Calendars BEGIN DELETE FROM Events WHERE calendar_id=old._id; END",
            "CREATE TRIGGER events_cleanup AFTER DELETE ON Events BEGIN DELETE FROM Reminders WHERE event_id=old._id; END",
            "CREATE TRIGGER reminder_added AFTER INSERT ON Reminders BEGIN UPDATE Events SET hasAlarm=1 WHERE _id=new.event_id; END",
            "CREATE TRIGGER reminder_removed AFTER DELETE ON Reminders BEGIN UPDATE Events SET hasAlarm=" +
                "EXISTS(SELECT 1 FROM Reminders WHERE event_id=old.event_id) WHERE _id=old.event_id; END",
            "CREATE TRIGGER event_organizer AFTER INSERT ON Events WHEN new.organizer IS NULL BEGIN UPDATE Events SET " +
                "organizer=(SELECT ownerAccount FROM Calendars WHERE _id=new.calendar_id) WHERE _id=new._id; END"
        )
    }
}
