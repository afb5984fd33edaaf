/*
 * Feeds a RecyclerView with one row per Order from a fixed list, inflating list_order for each row
 * and letting ViewHolder.bindItem fill it. Each bind copies the order's names, addresses, status
 * and time into the row's views. It also loads the profile picture through Picasso, sized from the
 * screen width passed in, and sends row taps to the listener with that Order. The list is kept as
 * given, so the adapter shows exactly the items it was built with.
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
import com.bralarel.nowcandriver.data.model.Order
import com.squareup.picasso.Picasso

/**
 * lebar_layar is used only to size the avatar as a fifth of it, so a value of 1080 gives a 216 by
 * 216 image.
 */
class RiwayatOjekAdapter(private val context: Context, private val items : List<Order>, private val lebar_layar : Int, private val listener :(Order) -> Unit ) : RecyclerView.Adapter<RiwayatOjekAdapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false so RecyclerView adds the row itself, while parent still supplies
        // the layout params.
        val view = LayoutInflater.from(context).inflate(R.layout.list_order, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RiwayatOjekAdapter.ViewHolder, position: Int) {
        holder.bindItem(items.get(position), listener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Inner so bindItem can read lebar_layar. The view lookups run once per holder and are reused
     * on every rebind.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private var fullname = view.findViewById<TextView>(R.id.tv_orderer_name)
        private var pickup = view.findViewById<TextView>(R.id.tv_pickup_address)
        private var destination = view.findViewById<TextView>(R.id.tv_dest_address)
        private var status = view.findViewById<TextView>(R.id.tv_status)
        private var profileImage = view.findViewById<ImageView>(R.id.profile_image)
        private var orderTime = view.findViewById<TextView>(R.id.tv_order_time)

        fun bindItem(item : Order, listener: (Order) -> Unit){
            fullname.text = item.user_name
            pickup.text = item.pickup_address
            destination.text = "${item.address} ${item.address_detail}"
            status.text = getStatusText(item.status)
            // Picasso decodes the image at the same size the view is given below, so the bitmap
            // fits its slot. The placeholder shows until the load finishes, and stays if the load
            // fails.
            Picasso.get().load(item.profile_pic)
                .placeholder(R.drawable.no_profile_image)
                .resize(lebar_layar / 5, lebar_layar / 5)
                .into(profileImage)
            // Sets the view's own layout size to match the decoded image, again a fifth of
            // lebar_layar on each side.
            profileImage.layoutParams.height = lebar_layar / 5
            profileImage.layoutParams.width = lebar_layar / 5
            // The listener gets the Order bound in this call, so a recycled row reports the order
            // it now shows.
            itemView.setOnClickListener {
                listener(item)
            }
            // only the date part of the order time is shown
            orderTime.text = item.order_time.split(" ")[0]
        }

        /**
         * Maps status codes to Indonesian labels. Codes 4 and 5 share a label, and any code
         * outside 1 to 7 falls through to the literal "status".
         */
        fun getStatusText(status: Int): String {
            when(status) {
                1
                -> return "Order dikirim oleh Konsumen"
                2 // accept order
                -> return "Order diambil oleh Driver"
                3
                -> return "Konsumen sudah dijemput"
                4, 5
                -> return "Order selesai"
                6 // order cancelled by customer
                -> return "Pesanan dibatalkan oleh konsumen"
                7 // order cancelled by driver
                -> return "Pesanan dibatalkan oleh driver"
            }
            return "status"
        }
    }
}
