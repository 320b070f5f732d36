/*
 * Shows saved countdowns with name, day of month, weekday and a countdown text, and sends taps to
 * one of three listeners depending on editMode and selectionMode. With editMode off, a tap hands
 * the countdown to passDataToWidgetListener. With editMode on, selectionMode decides whether the
 * selection icon or the edit icon shows. In that mode a long press turns selectionMode on and
 * reports the item, and later taps report items while it stays on, or report the position
 * otherwise. setSelectionMode and the long press change the flag without rebinding, so the icons
 * change only at the next bind, for example after setData.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.database.CountDownModel
import app.calendar.callbacks.CountDownActionListener
import app.calendar.callbacks.CountDownListener
import app.calendar.callbacks.CountDownSaveListener
import app.ads.banner.DateUtils

class CountDownAdapter(
    private val context: Context,
    private var countDownList: ArrayList<CountDownModel>,
    private val selectCountDownListener: CountDownActionListener,
    private var selectionMode: Boolean,
    private val passDataToWidgetListener: CountDownSaveListener,
    private var editMode: Boolean,
    private var editCountdownListener: CountDownListener
) :
    RecyclerView.Adapter<CountDownAdapter.CountDownViewHolder>() {

    /**
     * No views are cached; every bind looks them up with findViewById.
     */
    inner class CountDownViewHolder(itemview: View) : RecyclerView.ViewHolder(itemview)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CountDownViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.item_countdown_data_list, parent, false)
        return CountDownViewHolder(view)
    }

    override fun onBindViewHolder(holder: CountDownViewHolder, position: Int) {
        val countDown = countDownList[position]
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvCountDownName).text =
            countDown.name
        val countDownDate: Long = countDown.dateTime
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvDate).text =
            DateUtils.formatWithPattern(countDownDate, "dd")
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvDays).text =
            DateUtils.formatWithPattern(countDownDate, "EEE")
        // The current time and the event time are formatted with the same dd-MM-yyyy pattern, then
        // passed with that pattern and the raw event millis to DateUtils.countdownText. The text
        // is computed only at bind time, so it stays as shown until the row is rebound.
        val currentDate = DateUtils.formatTime(System.currentTimeMillis(), "dd-MM-yyyy")
        val eventDate = DateUtils.formatTime(countDownDate, "dd-MM-yyyy")
        val countDownText = DateUtils.countdownText(currentDate.toString(),eventDate.toString(),"dd-MM-yyyy",countDownDate)
        holder.itemView.findViewById<AppCompatTextView>(R.id.tvCountDownTime).text =
            countDownText

        if (editMode) {
            if (selectionMode) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivSelectCountDown).visibility =
                    View.VISIBLE
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivEditCountdown).visibility =
                    View.GONE
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivSelectCountDown).visibility =
                    View.GONE
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivEditCountdown).visibility =
                    View.VISIBLE
            }
            // The selected or not-selected image is set only in edit mode, from the model's
            // isSelect flag.
            if (countDown.isSelect) {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivSelectCountDown)
                    .setImageResource(R.drawable.ic_selected_account)
            } else {
                holder.itemView.findViewById<AppCompatImageView>(R.id.ivSelectCountDown)
                    .setImageResource(R.drawable.ic_not_selected_account)
            }
            holder.itemView.setOnLongClickListener {
                if (!selectionMode) {
                    // The flag is set before the listener runs, so the next tap on any row takes
                    // the selection branch even if setSelectionMode is never called.
                    selectionMode = true
                    selectCountDownListener.onCountDownAction(countDown)
                }
                // Returning true consumes the long press, so the normal click listener does not
                // also fire for the same gesture.
                return@setOnLongClickListener true
            }
            holder.itemView.setOnClickListener {
                if (selectionMode) {
                    selectCountDownListener.onCountDownAction(countDown)
                } else {
                    // position is the value captured when this row was bound.
                    selectCountDownListener.onCountDownIndex(position)
                }
            }
        } else {
            // In this mode no long-press listener is set in this bind.
            holder.itemView.setOnClickListener {
                passDataToWidgetListener.onCountDownSaved(countDown)
            }
        }

        // Attached in every mode; whether the icon can be tapped depends on its visibility, which
        // only edit mode sets here.
        holder.itemView.findViewById<AppCompatImageView>(R.id.ivEditCountdown)
            .setOnClickListener {
                editCountdownListener.onCountDownUpdated(countDown)
            }
    }

    override fun getItemCount(): Int {
        return countDownList.size
    }

    /**
     * The list is stored as given, so later changes a caller makes to it show up only after
     * another rebind.
     */
    fun setData(lstData: ArrayList<CountDownModel>) {
        this.countDownList = lstData
        notifyDataSetChanged()
    }

    /**
     * No notify call is made, so rows already on screen keep their icons until they are rebound.
     */
    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
    }
}
