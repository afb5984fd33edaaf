/*
 * Shows admin bank accounts as payment choices in a RecyclerView and reports which one the user
 * taps through the listener lambda. onCreateViewHolder inflates one row layout and
 * onBindViewHolder passes the item at that position, with the listener, to ViewHolder.bindItem.
 * bindItem fills in the name, a payment instruction and a logo, then sets the click handler.
 */
package com.bralarel.nowcandriver.fitur.topup

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.BankAdmin
import com.squareup.picasso.Picasso

class BankAdminAdapter(private val context: Context,
                        private val items: List<BankAdmin>,
                        private val listener: (BankAdmin) -> Unit)
    : RecyclerView.Adapter<BankAdminAdapter.ViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_payment_method, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(items[position], listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }


    /**
     * Looks up its three views once, when the holder is built, so each bind only sets values.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view){
        private val paymentName = view.findViewById<TextView>(R.id.tv_bank_name)
        private val paymentDesc = view.findViewById<TextView>(R.id.tv_desc_bank)
        private val imageBankAdmin = view.findViewById<ImageView>(R.id.iv_payment_icon)

        fun bindItem(item: BankAdmin, listener: (BankAdmin) -> Unit){
            paymentName.text = item.bank_name
            // The check is an exact match on bank_name: only "COD" gets the fixed office text.
            // Every other bank gets a transfer line built from account_number and name_on_account.
            paymentDesc.text = if(item.bank_name == "COD"){
                "Datang ke kantor nowcan untuk pembayaran"
            }else {
                "Transfer ke rekening : " + item.account_number.toString() +
                        " , Atas nama " + item.name_on_account.toString()
            }

            // Bank logo chosen by bank id; other ids show none, not a recycled row's logo
            when{
                item.id == 1 -> Picasso.get().load(R.drawable.bank_bca).into(imageBankAdmin)
                item.id == 2 -> Picasso.get().load(R.drawable.bank_muamalat).into(imageBankAdmin)
                item.id == 3 -> Picasso.get().load(R.drawable.bank_bni).into(imageBankAdmin)
                item.id == 4 -> Picasso.get().load(R.drawable.bank_mandiri).into(imageBankAdmin)
                item.id == 5 -> Picasso.get().load(R.mipmap.ic_logo).into(imageBankAdmin)
                else -> {
                    Picasso.get().cancelRequest(imageBankAdmin)
                    imageBankAdmin.setImageDrawable(null)
                }
            }

            // The listener is set again on every bind and replaces the old one, so a recycled row
            // always reports the item it currently shows.
            itemView.setOnClickListener { listener(item) }
        }
    }
}
