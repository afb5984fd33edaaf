/*
 * Adapter that shows a list of ShoppingCartDetail items as checkout rows. Each row has a name, a
 * thumbnail, the subtotal, a quantity-times-price line and a note. Rows are bound in getView,
 * which reuses convertView but looks up its child views on every call.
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

import com.android.volley.toolbox.ImageLoader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.VolleySingleton;
import com.bralarel.nowcandriver.Website;
import com.bralarel.nowcandriver.model.ShoppingCartDetail;
import com.bralarel.nowcandriver.util.ScreenSize;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class CheckoutProductAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private List<ShoppingCartDetail> listProduct = new ArrayList<>();
    private ImageView iv_expand;

    ImageLoader imageLoader = VolleySingleton.getInstance().getImageLoader();

    /**
     * Keeps the caller's list as given, so changes to that list appear after the adapter is told
     * the data changed.
     */
    public CheckoutProductAdapter(Activity activity, List<ShoppingCartDetail> listProduct) {
        this.activity = activity;
        this.listProduct = listProduct;
    }

    @Override
    public int getCount() {
        return listProduct.size();
    }

    @Override
    public Object getItem(int position) {
        return listProduct.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift if items are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The inflater is fetched lazily on the first row and reused afterwards.
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null)
            convertView = inflater.inflate(R.layout.list_checkout_product, null);

        TextView tv_product_name = convertView.findViewById(R.id.tv_product_name);
        ImageView iv_product_image = convertView.findViewById(R.id.iv_product_image);
        TextView tv_harga_barang = convertView.findViewById(R.id.tv_harga_barang);
        TextView tv_note = convertView.findViewById(R.id.tv_note);
        TextView tv_sub_total = convertView.findViewById(R.id.tv_sub_total);

        final ShoppingCartDetail cartDetail = listProduct.get(position);

        tv_product_name.setText(cartDetail.getProductName());

        Website website = new Website();
        String imageLocation = null;
        // A missing image and the literal text "null" both fall back to the placeholder thumbnail;
        // any other value is treated as a file name under /assets/img/.
        if (cartDetail.getProductImage() == null) {
            imageLocation = website.getDomain()+"/assets/img/no_image_thumbnail.png";
        } else if (cartDetail.getProductImage().equalsIgnoreCase("null")) {
            imageLocation = website.getDomain()+"/assets/img/no_image_thumbnail.png";
        } else {
            imageLocation = website.getDomain()+"/assets/img/"+cartDetail.getProductImage();
        }

        ScreenSize screenSize = new ScreenSize(activity);
        // Glide first shows a half-size thumbnail and caches both the source and the resized
        // images on disk.
        Glide.with(activity).load(imageLocation).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).into(iv_product_image);
        // The thumbnail is square at one sixth of the reported width, e.g. 1080 gives 180 by 180.
        iv_product_image.getLayoutParams().width = screenSize.getWidth()/6;
        iv_product_image.getLayoutParams().height = screenSize.getWidth()/6;
        // Groups digits in threes with the default locale's separator, e.g. 1500000 becomes
        // "1,500,000" under a comma locale. The pattern has no decimals, so fractions are rounded.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String subTotal = formatter.format(cartDetail.getSubTotal());
        String price = formatter.format(cartDetail.getPrice());
        tv_sub_total.setText("Rp "+subTotal);
        // Yields, for example, "(2x Rp 25,000)" for a quantity of 2 at a price of 25000.
        tv_harga_barang.setText("("+cartDetail.getQty()+"x Rp "+price+")");
        tv_note.setText(cartDetail.getNote());

        return convertView;
    }
}
