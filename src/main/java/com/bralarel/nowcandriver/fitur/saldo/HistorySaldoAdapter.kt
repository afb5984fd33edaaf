/*
 * Binds a list of Transaksi entries to list_balance_history rows, one row per entry, writing each
 * entry's note, amount, type and date into its row.
 */
package com.bralarel.nowcandriver.fitur.saldo

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Transaksi

class HistorySaldoAdapter(private val context: Context, private val items: List<Transaksi>) : RecyclerView.Adapter<HistorySaldoAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.list_balance_history, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    /**
     * bindItem sets every field each time, so a recycled row keeps nothing from its previous
     * entry.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bindItem(items.get(position))

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private var note = view.findViewById<TextView>(R.id.tv_balance_change_note)
        private var amount = view.findViewById<TextView>(R.id.tv_amount)
        private var type = view.findViewById<TextView>(R.id.tv_transaction_type)
        private var date = view.findViewById<TextView>(R.id.tv_date)

        fun bindItem(item: Transaksi) {
            note.text = item.note
            // The amount is printed as is after "Rp ", with no grouping, so 50000 shows as "Rp
            // 50000".
            amount.text = "Rp ${item.amount}"
            // A colon and a space are appended after the type so it reads as a label.
            type.text = "${item.transaction_type}: "
            // only the date part of the change time is shown
            date.text = item.change_time.split(" ")[0]
        }
    }

}
