/*
 * Lets the user choose, per account, whether birthdays and events are synced, with two checkboxes
 * in each row. Names come from the passed list, while checkbox states live in accountCopies, which
 * the caller reads back to get the choices. The class has no way to replace the list, so rows and
 * copies keep the same length and line up by position.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.SyncAccountsModel
import kotlinx.android.synthetic.main.item_sync_accounts_list.view.*
import java.util.ArrayList

/**
 * Rows display accounts; both checkbox changes land in accountCopies at the same position, leaving
 * the passed list untouched. The checkboxes are bound from accountCopies, so a rebound row keeps them.
 */
class SyncAccountsAdapter(private val context: Context, lstSyncAccount : ArrayList<SyncAccountsModel>) : RecyclerView.Adapter<SyncAccountsAdapter.SyncAccountViewHolder>() {
    private var accounts = lstSyncAccount
    // Copies of the accounts; checkbox changes are stored here
    val accountCopies : ArrayList<SyncAccountsModel> = ArrayList()

     init {
        for (model in accounts) {
            // Builds a new model for each account from the same four fields, so toggling a
            // checkbox changes the copy and not the caller's model.
            accountCopies.add(SyncAccountsModel(
                model.accountName,
                model.isBirthDaySelected,
                model.isEventSelected,
                model.lstCalenderId))
        }
    }

    inner class SyncAccountViewHolder(itemview : View) : RecyclerView.ViewHolder(itemview)
    override fun onBindViewHolder(holder: SyncAccountViewHolder, position: Int)
    {
        val syncAccountModel = accounts[position]
        holder.itemView.tvFirstLetter.text = syncAccountModel.accountName.substring(0,1).uppercase()
        holder.itemView.tvAccountNames.text = syncAccountModel.accountName
        holder.itemView.tvAccountNames.isSelected = true

        /**
         * Listeners are attached before isChecked is set, because setting isChecked fires the
         * listener. The other way round, a recycled row's old listener would write this row's
         * value into another account's copy. In this order the listener only writes back the value
         * the checkbox was bound from.
         */
        holder.itemView.chbBirthdays.setOnCheckedChangeListener { _, isChecked ->
            accountCopies[position].isBirthDaySelected = isChecked
        }
        holder.itemView.chbEvents.setOnCheckedChangeListener { _, isChecked ->
            accountCopies[position].isEventSelected = isChecked
        }

        holder.itemView.chbBirthdays.isChecked = accountCopies[position].isBirthDaySelected
        holder.itemView.chbEvents.isChecked = accountCopies[position].isEventSelected
    }

    override fun getItemCount(): Int
    {
        return accounts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SyncAccountViewHolder
    {
        return SyncAccountViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sync_accounts_list, parent, false))
    }

}
