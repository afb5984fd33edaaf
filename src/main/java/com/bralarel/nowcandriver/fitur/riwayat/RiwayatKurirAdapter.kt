/*
 * Lists courier orders in a RecyclerView, inflating one list_order row per Kurir and filling in
 * its name, addresses, status text, profile picture and order time. The screen width passed in
 * sets the picture size, and the click callback receives the row's Kurir.
 */
package com.bralarel.nowcandriver.fitur.riwayat

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Kurir
import com.squareup.picasso.Picasso

class RiwayatKurirAdapter(
        private val context: Context,
        private val items: List<Kurir>,
        private val lebar_layar: Int,
        private val listener: (Kurir) -> Unit
) : RecyclerView.Adapter<RiwayatKurirAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_order, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(items[position], listener)
    }

    override fun getItemCount(): Int = items.size

    inner class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
        private val fullname = view.findViewById<TextView>(R.id.tv_fullname_order)
        private val pickup = view.findViewById<TextView>(R.id.tv_pickup)
        private val destination = view.findViewById<TextView>(R.id.tv_dropoff)
        private val status = view.findViewById<TextView>(R.id.tv_status)
        private val profileImage = view.findViewById<ImageView>(R.id.iv_image_profile)
        private val orderTime = view.findViewById<TextView>(R.id.tv_order_time)

        fun bindItem(item: Kurir, listener: (Kurir) -> Unit) {
            fullname.text = item.user_name
            pickup.text = item.pickup_address
            // Address and detail are joined with a space, so an empty detail leaves a trailing
            // space.
            destination.text = "${item.address} ${item.address_detail}"
            // Status codes not handled in getStatusText show as an empty text.
            status.text = getStatusText(item.status)
            Picasso.get()
                    .load(item.profile_pic)
                    .placeholder(R.drawable.no_profile_image)
                    .resize(lebar_layar/5, lebar_layar/5)
                    .into(profileImage)

            // The view's own size is set to match the resized bitmap; this relies on the row
            // having been inflated with a parent, which gives the view layout params.
            profileImage.layoutParams.height = lebar_layar / 5
            profileImage.layoutParams.width = lebar_layar / 5

            // The listener is reattached on every bind, so a recycled holder reports the item it
            // currently shows.
            itemView.setOnClickListener{listener(item)}

            // Keeps only the text before the first space; a value with no space is shown whole.
            orderTime.text = item.order_time.split(" ").get(0)
        }

        fun getStatusText(status: Int) : String {
            // Codes 1 and 27 both mean the customer sent the order, 28 to 31 track pickup through
            // delivery, and 32 and 33 are cancellations by the driver and the user.
            return when (status) {
                1 -> "Order dikirim oleh Konsumen"
                27 -> "Order dikirim konsumen"
                28 -> "Barang sedang dijemput Driver Kurir"
                29 -> "Barang telah diterima driver kurir"
                30 -> "Barang sedang dikirim ke penerima"
                31 -> "Barang sudah diterima penerima"
                32 -> "Order kurir dibatalkan oleh driver"
                33 -> "Order kurir dibatalkan oleh user"
                else -> ""
            }
        }
    }
}
