/*
 * Lists PaymentMethod entries, each row holding an icon loaded by Glide from the Website domain,
 * the method name, and an HTML description inside an ExpandableLayout. Rows are recycled through a
 * ViewHolder in the view tag, and the icon width is set to a quarter of the screen width only when
 * a row is first inflated. Tapping the icon expands that row's description.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.Website;
import com.bralarel.nowcandriver.model.PaymentMethod;
import com.bralarel.nowcandriver.model.User;
import com.bralarel.nowcandriver.util.ScreenSize;

import java.util.List;

import net.cachapa.expandablelayout.ExpandableLayout;

public class PaymentMethodAdapter extends BaseAdapter {

    private Activity act;
    private LayoutInflater inflater;
    private List<PaymentMethod> methodList;
    private User user = new User();

    public PaymentMethodAdapter(Activity act, List<PaymentMethod> methodList) {
        this.act = act;
        this.methodList = methodList;
        inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return methodList.size();
    }

    @Override
    public Object getItem(int location) {
        return methodList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_payment_method, null);
            holder = new ViewHolder();
            holder.iv_payment_icon = convertView.findViewById(R.id.iv_payment_icon);

            ScreenSize screenSize = new ScreenSize(act);

            // Integer division of the ScreenSize width, e.g. 1080 gives 270; recycled rows keep
            // the width set here.
            holder.iv_payment_icon.getLayoutParams().width = screenSize.getWidth()/4;
            holder.tv_payment_name = convertView.findViewById(R.id.tv_payment_name);
            holder.expand_description = convertView.findViewById(R.id.expandable_layout);
            holder.tv_description = convertView.findViewById(R.id.tv_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PaymentMethod pm = methodList.get(position);

        Website w = new Website();
        String url = w.getDomain()+"/img/"+pm.getPaymentIcon();
        // The URL is the domain, then "/img/", then the stored icon name; Glide replaces any
        // earlier load on a recycled ImageView, so a row never ends up with the previous entry's
        // icon.
        Glide.with(act).load(url).into(holder.iv_payment_icon);
        holder.tv_payment_name.setText(pm.getPaymentName());

        // A new listener replaces the old one on each bind and captures this row's holder; it only
        // ever calls expand, never collapse.
        holder.iv_payment_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.expand_description.expand();
            }
        });

        // Html.fromHtml parses the description, so its tags render as styled text instead of
        // appearing literally.
        holder.tv_description.setText(Html.fromHtml(pm.getDescription()));

        return convertView;
    }

    static class ViewHolder {
        ImageView iv_payment_icon;
        TextView tv_payment_name, tv_description;
        ExpandableLayout expand_description;
    }
}
