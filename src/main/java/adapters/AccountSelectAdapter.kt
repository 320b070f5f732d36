/*
 * Shows a single-choice list of sync accounts, each row with the account's initial, its name and a
 * selected or unselected icon. selectedPosition is the only state the rows share: tapping a row
 * stores that row's position and redraws the whole list, so the icon moves to it. Callers read
 * selectedPosition to learn the choice. setAccounts swaps the list but leaves the stored position
 * unchanged.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.SyncAccountForAddEventModel
import kotlinx.android.synthetic.main.item_sync_account_for_add_event_list.view.*
import java.util.ArrayList

class AccountSelectAdapter(private val context: Context,lstSyncAccountForAddEvent : ArrayList<SyncAccountForAddEventModel>,selectedPosition : Int) : RecyclerView.Adapter<AccountSelectAdapter.AccountSelectViewHolder>(){
    private var accounts = lstSyncAccountForAddEvent
    /**
     * Public to read but set only by row taps. It starts at the constructor's value, which need
     * not match any row.
     */
    var selectedPosition = selectedPosition
        private set
    inner class AccountSelectViewHolder(itemview : View) : RecyclerView.ViewHolder(itemview)
    override fun onBindViewHolder(holder: AccountSelectViewHolder, position: Int)
    {
        val syncAccountForAddEventModel = accounts[position]
        /**
         * Takes the first character of the name, so accountName must hold at least one character.
         */
        holder.itemView.tvFirstLetter.text = syncAccountForAddEventModel.accountName.substring(0,1).uppercase()
        holder.itemView.tvAccountNames.text = syncAccountForAddEventModel.accountName
        holder.itemView.tvAccountNames.isSelected = true
        if (selectedPosition == position)
        {
            holder.itemView.ivSelectDialogue.setImageResource(R.drawable.ic_selected_account)
        }
        else
        {
            holder.itemView.ivSelectDialogue.setImageResource(R.drawable.ic_not_selected_account)
        }

        holder.itemView.setOnClickListener {
            selectedPosition = position
            // Redraws every row, not just the tapped one, so the previously chosen row gets its
            // not-selected icon back. With selectedPosition 2, tapping row 0 sets it to 0 and row
            // 2 rebinds as unselected.
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AccountSelectViewHolder
    {
        return AccountSelectViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sync_account_for_add_event_list, parent, false))
    }

    override fun getItemCount(): Int
    {
        return accounts.size
    }
    fun setAccounts(lstData: ArrayList<SyncAccountForAddEventModel>) {
        accounts = lstData
        notifyDataSetChanged()
    }
}
