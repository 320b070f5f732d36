/*
 * Lists calendar events for a preview, each row showing the title, the day of month, a short
 * weekday and a twelve-hour start time, all formatted through DateUtils. The two date labels come
 * from the event's Julian start day, while the time comes from startDate in the event's own
 * timeZone. A tap hands that row's event to the CalendarEventListener given at construction.
 * setEvents replaces the list and redraws it.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.banner.DateUtils
import app.calendar.callbacks.CalendarEventListener
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.CalendarEventModel
import kotlinx.android.synthetic.main.item_widget_preview_event_list.view.*
import java.util.ArrayList

class EventPreviewAdapter(private val context: Context, lstEvents : ArrayList<CalendarEventModel>,private val previewListener : CalendarEventListener) : RecyclerView.Adapter<EventPreviewAdapter.EventPreviewViewHolder>() {
    private var events = lstEvents
    inner class EventPreviewViewHolder(itemview : View) : RecyclerView.ViewHolder(itemview)
    override fun onBindViewHolder(holder: EventPreviewViewHolder, position: Int)
    {
        val calendarEventModel = events[position]
        holder.itemView.tvEventsName.text = calendarEventModel.title
        holder.itemView.tvEventsName.isSelected = true

        /**
         * Both date labels are formatted from this single conversion of the Julian day to
         * milliseconds.
         */
        val localMillis = DateUtils.julianDayToMillis(calendarEventModel.julianStartDay)

        holder.itemView.tvDate.text = DateUtils.formatWithPattern(localMillis, "dd") // "05"

        holder.itemView.tvDays.text = DateUtils.formatWithPattern(localMillis, "EEE") // "Fri"

        holder.itemView.tvEventsTime.text =
            DateUtils.formatTwelveHour(calendarEventModel.startDate, calendarEventModel.timeZone)

        holder.itemView.setOnClickListener {
            // Passes the model bound to this row, so the listener gets the whole event rather than
            // a position it would have to look up.
            previewListener.onEventSelected(calendarEventModel)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EventPreviewViewHolder
    {
        return EventPreviewViewHolder(LayoutInflater.from(context).inflate(R.layout.item_widget_preview_event_list, parent, false))
    }

    override fun getItemCount(): Int
    {
        return events.size
    }
    fun setEvents(lstData: ArrayList<CalendarEventModel>) {
        events = lstData
        notifyDataSetChanged()
    }
}
