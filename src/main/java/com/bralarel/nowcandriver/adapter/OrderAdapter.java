/*
 * Lists Order entries in a ListView, each row showing a square customer photo, the customer name,
 * start and destination addresses, the order type and the status text. The inflater is created on
 * the first getView call and kept, and rows are reused through convertView, but with no holder
 * each bind repeats every findViewById lookup. The photo URL is built from the Website domain and
 * loaded by Glide, while the lebar_layar value given to the constructor fixes the photo's size.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.VolleySingleton;
import com.bralarel.nowcandriver.Website;
import com.bralarel.nowcandriver.model.Order;

import java.util.List;

public class OrderAdapter extends BaseAdapter {

    private Activity act;
    private LayoutInflater inflater;
    private List<Order> orderList;
    /**
     * A pixel width supplied by the caller; the photo side is one fifth of it.
     */
    private int lebar_layar;
    private ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

    public OrderAdapter(Activity act, List<Order> orderList, int lebar_layar) {
        this.act = act;
        this.orderList = orderList;
        this.lebar_layar = lebar_layar;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Object getItem(int location) {
        return orderList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) act.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_order, null);

        ImageView iv_order = convertView.findViewById(R.id.iv_order);
        // Both sides use integer division by 5, e.g. lebar_layar 1080 gives a 216 by 216 square,
        // set before Glide loads so the crop fills that square.
        iv_order.getLayoutParams().width = lebar_layar/5;
        iv_order.getLayoutParams().height = lebar_layar/5;

        TextView tv_namapemesan = convertView.findViewById(R.id.tv_namapemesan);
        TextView tv_alamat_awal = convertView.findViewById(R.id.tv_alamat_awal);
        TextView tv_alamat_tujuan = convertView.findViewById(R.id.tv_alamat_tujuan);
        TextView tv_jenis_order = convertView.findViewById(R.id.tv_jenis_order);
        TextView tv_status = convertView.findViewById(R.id.tv_status);

        Order order = orderList.get(position);

        Website website = new Website();

        String profile_url = "";

        // An empty string or the text "null", compared ignoring case, both fall back to the
        // default image; getProfilepic_customer must not return null, since equalsIgnoreCase is
        // called on its result.
        if (!order.getProfilepic_customer().equalsIgnoreCase("") && !order.getProfilepic_customer().equalsIgnoreCase("null")) {
            profile_url = website.getDomain()+"/img/"+order.getProfilepic_customer();
        } else {
            profile_url = website.getDomain()+"/assets/img/no_profile_image.png";
        }
        // Glide shows a half-size thumbnail first, cross-fades to the full image, keeps both the
        // source and the transformed image in the disk cache, and center-crops into the square
        // view.
        Glide.with(act)
                .load(profile_url)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .centerCrop()
                .into(iv_order);

        tv_namapemesan.setText(order.getNama());
        tv_alamat_awal.setText("Dari : "+order.getAlamatAwal());
        tv_alamat_tujuan.setText("Ke : "+order.getAlamatTujuan());
        tv_jenis_order.setText(order.getJenisOrderTeks());
        tv_status.setText(order.getStatusTeks()+" · ");

        return convertView;
    }
}
