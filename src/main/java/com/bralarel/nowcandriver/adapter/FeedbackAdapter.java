/*
 * Adapter that shows FeedbackModel entries as rows with a title, a date, a message and a five-icon
 * star rating. It uses the view-holder pattern: each row's views are found once at inflation and
 * stored in the row's tag. getView then fills the text and switches on the rating, setting the
 * first n icons filled and the rest to outlines.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.model.FeedbackModel;
import com.bralarel.nowcandriver.model.User;

import java.util.List;

public class FeedbackAdapter extends BaseAdapter {
    private Activity act;
    private LayoutInflater inflater;
    private List<FeedbackModel> listFeedback;
    private User user = new User();

    public FeedbackAdapter(Activity act, List<FeedbackModel> listFeedback){
        this.act = act;
        this.listFeedback = listFeedback;
        // The inflater is obtained once up front, so getView can inflate without checking for
        // null.
        inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listFeedback.size();
    }

    @Override
    public Object getItem(int i) {
        return listFeedback.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View rowView, ViewGroup parent) {
        ViewHolder holder;
        // New rows get a fresh ViewHolder stored as the tag. Recycled rows reuse that tag, which
        // saves repeated findViewById calls.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.list_feedback, null);
            holder = new ViewHolder();
            holder.tv_title = rowView.findViewById(R.id.tv_title);
            holder.tv_date = rowView.findViewById(R.id.tv_date);
            holder.tv_message = rowView.findViewById(R.id.tv_message);
            holder.iv_star_1 = rowView.findViewById(R.id.iv_star_1);
            holder.iv_star_2 = rowView.findViewById(R.id.iv_star_2);
            holder.iv_star_3 = rowView.findViewById(R.id.iv_star_3);
            holder.iv_star_4 = rowView.findViewById(R.id.iv_star_4);
            holder.iv_star_5 = rowView.findViewById(R.id.iv_star_5);
            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        FeedbackModel feedbackModel = listFeedback.get(i);
        holder.tv_title.setText(feedbackModel.getTitle());
        holder.tv_date.setText(feedbackModel.getDate());
        holder.tv_message.setText(feedbackModel.getMessage());

        // Every case sets all five icons, because a recycled row may still show another item's
        // stars. Ratings outside 1 to 5 match no case, so the icons stay as the inflated layout or
        // the previous item left them.
        switch (feedbackModel.getStarRating()) {
            case 1 :
                holder.iv_star_1.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_2.setImageResource(R.mipmap.ic_star_border_black_18dp);
                holder.iv_star_3.setImageResource(R.mipmap.ic_star_border_black_18dp);
                holder.iv_star_4.setImageResource(R.mipmap.ic_star_border_black_18dp);
                holder.iv_star_5.setImageResource(R.mipmap.ic_star_border_black_18dp);
                break;

            case 2 : // no fall-through
                holder.iv_star_1.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_2.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_3.setImageResource(R.mipmap.ic_star_border_black_18dp);
                holder.iv_star_4.setImageResource(R.mipmap.ic_star_border_black_18dp);
                holder.iv_star_5.setImageResource(R.mipmap.ic_star_border_black_18dp);
                break;

            case 3 :
                holder.iv_star_1.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_2.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_3.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_4.setImageResource(R.mipmap.ic_star_border_black_18dp);
                holder.iv_star_5.setImageResource(R.mipmap.ic_star_border_black_18dp);
                break;

            case 4 :
                holder.iv_star_1.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_2.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_3.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_4.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_5.setImageResource(R.mipmap.ic_star_border_black_18dp);
                break;

            case 5 :

                holder.iv_star_1.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_2.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_3.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_4.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                holder.iv_star_5.setImageResource(R.mipmap.ic_star_rate_black_18dp);
                break;
        }
        return rowView;
    }

    /**
     * Static, so holders keep no reference to the adapter. The fields cache the row's child views
     * by their layout ids.
     */
    static class ViewHolder {
        TextView tv_date;
        TextView tv_title;
        TextView tv_message;
        ImageView iv_star_1;
        ImageView iv_star_2;
        ImageView iv_star_3;
        ImageView iv_star_4;
        ImageView iv_star_5;
    }
}
