/*
 * Binds a list of reviews to rows showing the message, the date part of the timestamp and a
 * five-star rating drawn in half-star steps. A click anywhere on a row goes to the caller's
 * callback with that row's review. View holders look up their seven views once when created, and
 * RecyclerView reuses them across positions.
 */
package com.bralarel.nowcandriver.fitur.feedback

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Review

/**
 * The adapter reads items only by index and size and never copies or changes it. Nothing here
 * replaces the list, so new data needs a new adapter.
 */
class FeedbackAdapter(private val context: Context,
                      private val items: List<Review>,
                      private val listener: (Review) -> Unit) :
        RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false, so RecyclerView attaches the row itself but still uses the
        // parent's layout params.
        return ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_feedback, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindItem(items[position], listener)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Caches the row's views so that binding does no lookups.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val tvMessage: TextView = view.findViewById(R.id.tv_message)
        private val tvDate: TextView = view.findViewById(R.id.tv_date)
        private val ivStar1: ImageView = view.findViewById(R.id.iv_star_1)
        private val ivStar2: ImageView = view.findViewById(R.id.iv_star_2)
        private val ivStar3: ImageView = view.findViewById(R.id.iv_star_3)
        private val ivStar4: ImageView = view.findViewById(R.id.iv_star_4)
        private val ivStar5: ImageView = view.findViewById(R.id.iv_star_5)

        /**
         * The click listener is set again on every bind, so a reused row reports the review it
         * currently shows.
         */
        fun bindItem(item: Review, listener: (Review) -> Unit) {
            tvMessage.text = item.review
            // A null date_time leaves tvDate empty.
            // Otherwise only the text before the first space is shown, e.g. "A B" gives "A"; a
            // value with no space is shown whole.
            tvDate.text = ""
            item.date_time?.let {
                val list = it.split(" ")
                tvDate.text = list[0]
            }
            setStar(item.rating)

            itemView.setOnClickListener { listener(item) }
        }

        /**
         * Compares the rating for exact equality against nine values from 1.0 to 5.0 in steps of
         * 0.5. The whole part gives the number of full stars, and a .5 adds one half star after
         * them. For example, 3.5 gives three full stars, a half on the fourth and an empty fifth.
         * Any other value, such as 0.0 or 3.2, matches no branch and leaves all five images
         * unchanged.
         */
        fun setStar(star: Double) {
            if (star == 1.0) {
                // One full star; the other four show the border image.
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar2.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar3.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar4.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar5.setImageResource(R.mipmap.ic_star_border_black_18dp)
            } else if (star == 1.5) {
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                // Half stars come from a 16dp drawable, unlike the 18dp mipmaps used for full and
                // empty stars.
                ivStar2.setImageResource(R.drawable.ic_star_half_black_16dp)
                ivStar3.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar4.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar5.setImageResource(R.mipmap.ic_star_border_black_18dp)
            } else if (star == 2.0) {
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar2.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar3.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar4.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar5.setImageResource(R.mipmap.ic_star_border_black_18dp)
            } else if (star == 2.5) {
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar2.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar3.setImageResource(R.drawable.ic_star_half_black_16dp)
                ivStar4.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar5.setImageResource(R.mipmap.ic_star_border_black_18dp)
            } else if (star == 3.0) {
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar2.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar3.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar4.setImageResource(R.mipmap.ic_star_border_black_18dp)
                ivStar5.setImageResource(R.mipmap.ic_star_border_black_18dp)
            } else if (star == 3.5) {
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar2.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar3.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar4.setImageResource(R.drawable.ic_star_half_black_16dp)
                ivStar5.setImageResource(R.mipmap.ic_star_border_black_18dp)
            } else if (star == 4.0) {
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar2.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar3.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar4.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar5.setImageResource(R.mipmap.ic_star_border_black_18dp)
            } else if (star == 4.5) {
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar2.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar3.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar4.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar5.setImageResource(R.drawable.ic_star_half_black_16dp)
            } else if (star == 5.0) {
                // All five stars are full.
                ivStar1.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar2.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar3.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar4.setImageResource(R.mipmap.ic_star_rate_black_18dp)
                ivStar5.setImageResource(R.mipmap.ic_star_rate_black_18dp)
            }
        }
    }
}
