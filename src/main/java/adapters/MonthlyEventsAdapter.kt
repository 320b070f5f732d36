/*
 * Lists calendar events, one row per CalendarEventModel. Each row shows the title, the day number
 * and weekday of the event's start day, and a twelve-hour start time, and a tap passes the event
 * to a CalendarEventListener. setEvents replaces the list and rebinds every row. getEvents hands
 * back that same list object.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel
import app.calendar.callbacks.CalendarEventListener
import app.ads.banner.DateUtils

class MonthlyEventsAdapter(
    private val context: Context,
    private var eventList: ArrayList<CalendarEventModel>,
    private val previewListener: CalendarEventListener,
) :
    RecyclerView.Adapter<MonthlyEventsAdapter.EventViewHolder>() {

    inner class EventViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_monthly_events, parent, false)
        return EventViewHolder(view)
    }

    override fun onBindViewHolder(holder: EventViewHolder, position: Int) {
        val monthlyEventModel = eventList[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventsName).text =
            monthlyEventModel.title
        // Marking the TextView selected is what lets a marquee-ellipsized title scroll; without a
        // marquee setting in the layout it has no visible effect.
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventsName).isSelected = true
        // The day and weekday come from julianStartDay converted to millis, while the time text
        // comes from startDate with the event's own timeZone.
        val eventDate = DateUtils.julianDayToMillis(monthlyEventModel.julianStartDay)
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).text =
            DateUtils.formatWithPattern(eventDate, "dd")
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvDays).text =
            DateUtils.formatWithPattern(eventDate, "EEE")
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvEventsTime).text =
            (DateUtils.formatTwelveHour(monthlyEventModel.startDate , monthlyEventModel.timeZone))
        holder.itemView.setOnClickListener {
            previewListener.onEventSelected(monthlyEventModel)
        }
    }

    override fun getItemCount(): Int {
        return eventList.size
    }

    fun setEvents(lstData: ArrayList<CalendarEventModel>) {
        this.eventList = lstData
        notifyDataSetChanged()
    }

    /**
     * The returned list is the adapter's own reference, so edits made through it change what rows
     * bind without any notify call.
     */
    fun getEvents(): ArrayList<CalendarEventModel> {
        return this.eventList
    }
}
