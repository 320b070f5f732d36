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
 * Month-grid adapter. Cells whose month differs from currentMonth stay in the list but hide their
 * number and dot, and ignore clicks.
 */
class CalendarDateAdapter(
    val context: Context,
    private var dateList: ArrayList<CalenderDateModel>,
    private var selectedMonth: Int,
    private var currentMonth: Int,
    private var currentDay: Int,
    private var currentYear: Int,
    var selectedPosition: Int,
    private val dateClickListener: SettingChangeListener,
) :
    RecyclerView.Adapter<CalendarDateAdapter.DateViewHolder>() {

    private var selectedDateView: AppCompatImageView? = null

    inner class DateViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DateViewHolder {
        val inflater = LayoutInflater.from(context).inflate(R.layout.item_date, parent, false)
        return DateViewHolder(inflater)
    }

    private fun formatDate(date: Date): String {
        val simpleDateFormat = SimpleDateFormat("dd, MMMM yyyy")
        return simpleDateFormat.format(date)
    }

    override fun onBindViewHolder(holder: DateViewHolder, position: Int) {

        val monthlyDateModel = dateList[position]
        holder.itemView.findViewById<TextView>(R.id.tvCalenderDate).text =
            DateUtils.formatDayOfMonth(monthlyDateModel.date)
        val calendar = Calendar.getInstance()
        calendar.time = monthlyDateModel.date
        // Calendar.MONTH is zero-based. currentMonth also comes from Calendar.MONTH in
        // updateDates, so the two compare in the same form.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)
        val year = calendar.get(Calendar.YEAR)

        if (currentMonth == month) {
            holder.itemView.findViewById<TextView>(R.id.tvCalenderDate).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<TextView>(R.id.tvCalenderDate).visibility = View.GONE
        }

        // This is reset first because a recycled holder may still show the dot from an earlier
        // cell.
        holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility = View.GONE
        // The dot marks an event or a birthday, and only on days of currentMonth.
        if (monthlyDateModel.isEventAvailable && currentMonth == month) {
            holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility = View.VISIBLE
        } else if (monthlyDateModel.isBirthdayAvailable && currentMonth == month) {
            holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility = View.GONE
        }
        // When selectedMonth equals currentMonth, today's cell gets the black background and its
        // position is stored in selectedPosition. In any other month every cell is plain. A
        // rebind also clears the clicked cell's highlight.
        if (selectedMonth == currentMonth) {
            if (currentDay == day && currentYear == year && currentMonth == month) {
                holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_rounded_black_bg))
                selectedDateView?.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
                selectedPosition = position
            } else {
                holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                    .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
                selectedDateView?.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
            }
        } else {
            holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
        }

        // Clicks on cells outside currentMonth do nothing.
        holder.itemView.setOnClickListener {
            if (currentMonth == month) {
                // Today's cell keeps the black background rather than the clicked style. Both
                // branches pass the formatted date and whether the dot is visible.
                if (currentDay == day && currentYear == year && selectedMonth == month) {
                    selectedDateView?.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
                    holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_rounded_black_bg))

                    dateClickListener.onValueChanged(
                        this.formatDate(monthlyDateModel.date),
                        holder.itemView.findViewById<ImageView>(R.id.ivEventDot).visibility == View.VISIBLE
                    )
                } else {


                    selectedDateView?.setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_not_selected))
                    // This cast requires ivCustomCalender in item_date to be an
                    // AppCompatImageView; otherwise it throws ClassCastException.
                    selectedDateView = holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender) as AppCompatImageView
                    holder.itemView.findViewById<ImageView>(R.id.ivCustomCalender)
                        .setBackground(ContextCompat.getDrawable(context, R.drawable.drawable_date_rounded_background))


                    dateClickListener.onValueChanged(
                        this.formatDate(monthlyDateModel.date),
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
     * The month comes from wholeCalender, while the day and year come from currentMonthCalendar.
     * The given list is stored as-is and everything is rebound.
     */
    fun updateDates(lstCells: ArrayList<CalenderDateModel>, wholeCalender: Calendar, currentMonthCalendar: Calendar, selectedMonth: Int) {
        this.dateList = lstCells
        this.selectedMonth = selectedMonth
        this.currentMonth = wholeCalender.get(Calendar.MONTH)
        this.currentDay = currentMonthCalendar.get(Calendar.DAY_OF_MONTH)
        this.currentYear = currentMonthCalendar.get(Calendar.YEAR)
        notifyDataSetChanged()
    }
}
