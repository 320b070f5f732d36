/*
 * Lets the user tick which accounts feed the widget, one checkbox per row. Names are read from
 * sourceAccounts, while ticks are kept in accountModels, a list of copies made once at
 * construction. The caller reads the ticks through accountModels or getAccountModelList. Rows and
 * copies are matched only by position.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.lorronia.calendarwidget.R
import com.lorronia.calendarwidget.datalayers.model.SyncAccForWidgetModel
import kotlinx.android.synthetic.main.item_sync_acc_list_for_widget.view.*
import java.util.ArrayList

 /**
  * Rows display sourceAccounts; checkbox changes land in accountModels at the same position, and
  * the checkbox is bound from there, so a rebound row keeps it.
  */
 class SyncAccountsWidgetAdapter(private val context: Context,lstSyncAccForWidget : ArrayList<SyncAccForWidgetModel>) : RecyclerView.Adapter<SyncAccountsWidgetAdapter.SyncAccountWidgetViewHolder>() {
    // Copies of the accounts; checkbox changes are stored here
    val accountModels : ArrayList<SyncAccForWidgetModel> = ArrayList()
    private var sourceAccounts = lstSyncAccForWidget

     init {
        for (model in sourceAccounts){
            // Each copy is a new model built from the name, calendar ids and selected flag, so
            // ticking a box never changes the models passed in.
            getAccountModelList().add(SyncAccForWidgetModel(
                model.accName,
                model.lstCalenderId,
                model.isSelected))
        }
    }

    fun getAccountModelList() : ArrayList<SyncAccForWidgetModel>{
        return accountModels
    }
    inner class SyncAccountWidgetViewHolder(itemview : View) : RecyclerView.ViewHolder(itemview)

    override fun onBindViewHolder(holder: SyncAccountWidgetViewHolder, position: Int)
    {
        val syncAccForWidgetModel = sourceAccounts[position]
        holder.itemView.tvFirstLetter.text = syncAccForWidgetModel.accName.substring(0,1).uppercase()
        holder.itemView.tvAccountNames.text = syncAccForWidgetModel.accName
        holder.itemView.tvAccountNames.isSelected = true
        /**
         * Attached before isChecked is assigned, so the change event fired by that assignment
         * reaches this row's listener and writes back the same value. Otherwise a recycled row's
         * listener would write the value into another row's copy.
         */
        holder.itemView.cbSelectAcc.setOnCheckedChangeListener { _, isChecked ->
            accountModels[position].isSelected = isChecked
        }
        holder.itemView.cbSelectAcc.isChecked = accountModels[position].isSelected
    }

    override fun getItemCount(): Int
    {
        return sourceAccounts.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SyncAccountWidgetViewHolder
    {
        return SyncAccountWidgetViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sync_acc_list_for_widget, parent, false))
    }

     /**
      * Replaces only sourceAccounts. accountModels keeps the copies made in init, and checkboxes
      * are still read from it by position.
      */
     fun setSourceAccounts(lstData: ArrayList<SyncAccForWidgetModel>) {
         sourceAccounts = lstData
         notifyDataSetChanged()
     }
}
