/*
 * Lays out CalenderDateModel cells as a month grid and reports clicked dates to a
 * SettingChangeListener. For each cell, onBindViewHolder reads the Calendar month, day and year
 * and compares them with displayedMonth, todayMonth, currentDay and currentYear. Those comparisons
 * decide whether the number shows, whether the event dot shows, which background the cell gets,
 * and how its click behaves. When the user clicks a day that is not today, that cell's image view
 * is kept in selectedDateView so the next click or bind can reset it. After construction,
 * updateDates is the only way to change the list and the comparison fields, and it sets them all
 * together before rebinding everything.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.CalenderDateModel
import app.calendar.callbacks.SettingChangeListener
import app.ads.banner.DateUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * Month-grid adapter. Cells whose month differs from displayedMonth stay in the list but hide their
 * number and dot, and ignore clicks.
 */
class CalendarDateAdapter(
    val context: Context,
    private var dateList: ArrayList<CalenderDateModel>,
    private var todayMonth: Int,
    private var displayedMonth: Int,
    private var currentDay: Int,
    private var currentYear: Int,
    var selectedPosition: Int,
    private val dateClickListener: SettingChangeListener,
) :
    RecyclerView.Adapter<CalendarDateAdapter.DateViewHolder>() {

    /**
     * Set only by the click listener, for a cell of displayedMonth that is not today, and null
     * until that first click; today's clicks and binds only reset its background.
     */
    private var selectedDateView: AppCompatImageView? = null

    /**
     * The holder keeps no view references, so every bind and click looks its views up again with
     * findViewById.
     */
    inner class DateViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_date, parent, false)
        return DateViewHolder(view)
    }

    /**
     * A new SimpleDateFormat is built on every call and uses the default locale. The output is a
     * two-digit day, a comma, the full month name and a four-digit year, and onValueChanged
     * receives exactly this string.
     */
    private fun formatDate(date: Date): String {
        val simpleDateFormat = SimpleDateFormat("dd, MMMM yyyy")
        return simpleDateFormat.format(date)
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {

        // Positions index dateList directly, so getItemCount and this lookup stay in step only
        // while the list is replaced through updateDates, which rebinds everything.
        val monthlyDateModel = dateList[position]
        holder.itemView.findViewById<TextView>(R.id.tvCalenderDate).text =
            DateUtils.formatDayOfMonth(monthlyDateModel.date)
        val calendar = Calendar.getInstance()
        calendar.time = monthlyDateModel.date
        // Calendar.MONTH is zero-based. displayedMonth also comes from Calendar.MONTH in
        // updateDates, so the two compare in the same form.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val year = calendar.get(Calendar.YEAR)

        if (displayedMonth == month) {
            holder.itemView.findViewById<TextView>(R.id.tvCalenderDate).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvCalenderDate).visibility = View.GONE
        }

        // Cleared first because a recycled holder may still show the dot from the date it showed
        // before.
        holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility = View.GONE
        // The dot marks an event or a birthday, and only on days of displayedMonth.
        if (monthlyDateModel.isEventAvailable && displayedMonth == month) {
            holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility = View.VISIBLE
        } else if (monthlyDateModel.isBirthdayAvailable && displayedMonth == month) {
            holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility = View.GONE
        }
        // When todayMonth equals displayedMonth, today's cell gets the black background and its
        // position is stored in selectedPosition. In any other month every cell is plain. A
        // rebind also clears the clicked cell's highlight.
        if (todayMonth == displayedMonth) {
            // The month check keeps a neighbouring month's cell with the same day number plain.
            // For example, with displayedMonth and todayMonth both 4 and currentDay 3, a trailing
            // cell for day 3 of month 5 fails the check.
            if (currentDay == day && currentYear == year && displayedMonth == month) {
                holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_rounded_black_bg))
                // Resets the earlier clicked cell so that, after this rebind, only today looks
                // selected.
                selectedDateView?.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
                // selectedPosition is public and changes only here, so it keeps its old value
                // while another month is shown.
                selectedPosition = position
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
                selectedDateView?.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
            }
        } else {
            // In a month other than today's, selectedDateView is left untouched here.
            holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
        }

        // Clicks on cells outside displayedMonth do nothing.
        holder.itemView.setOnClickListener {
            // month, day and year are captured at bind time, so a click acts on the date the cell
            // held when it was last bound.
            if (displayedMonth == month) {
                // Inside this branch displayedMonth equals month, so todayMonth == month holds
                // exactly when today's month is the one being shown.
                if (currentDay == day && currentYear == year && todayMonth == month) {
                    // A click on today clears the earlier selection but does not store today's
                    // view in selectedDateView. Because of that, a later click on another day
                    // leaves today's black background in place.
                    selectedDateView?.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
                    holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_rounded_black_bg))

                    // The Boolean sent is the dot's current visibility. It is true only when the
                    // cell has an event or a birthday and belongs to displayedMonth.
                    dateClickListener.onValueChanged(
                        formatDate(monthlyDateModel.date),
                        holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility == View.VISIBLE
                    )
                } else {


                    selectedDateView?.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
                    // The ivCustomCalender view in item_date must be an AppCompatImageView,
                    // otherwise this cast throws ClassCastException.
                    selectedDateView = holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender) as AppCompatImageView
                    // A clicked ordinary day gets the rounded background, which differs from the
                    // black background used for today.
                    holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_rounded_background))


                    dateClickListener.onValueChanged(
                        formatDate(monthlyDateModel.date),
                        holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility == View.VISIBLE
                    )
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return dateList.size
    }

    /**
     * The month comes from displayedCalendar, while the day and year come from today.
     * The given list is stored as-is and everything is rebound.
     */
    fun updateDates(lstCells: ArrayList<CalenderDateModel>, displayedCalendar: Calendar, today: Calendar, todayMonth: Int) {
        this.dateList = lstCells
        this.todayMonth = todayMonth
        // displayedMonth is zero-based from Calendar.MONTH, but todayMonth is stored as passed.
        // Callers must pass todayMonth in that same zero-based form for the comparisons in
        // onBindViewHolder to match.
        this.displayedMonth = displayedCalendar.get(Calendar.MONTH)
        this.currentDay = today.get(Calendar.DAY_OF_MONTH)
        this.currentYear = today.get(Calendar.YEAR)
        // The full rebind recomputes every cell's number, dot and highlight from the new fields.
        notifyDataSetChanged()
    }
}
