/*
 * Shows one shopping order linked to a transport order: the store, total, status, bought products,
 * and the chosen payment and shipping method. onCreate reads the transport order id from the
 * intent, binds the views in setLayout, then findShoppingCart requests the cart header. Only when
 * that response arrives is shopping_cart_id known, and then findCartDetail and findPaymentShipping
 * are sent to fill the product list and the payment/shipping panel. All three requests go through
 * the shared Volley queue, and each reports failure by showing the refresh text and a toast.
 * findShoppingCart shows the loading indicator, and the response handlers hide it.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bumptech.glide.Glide;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.bralarel.nowcandriver.adapter.CheckoutProductAdapter;
import com.bralarel.nowcandriver.model.ShoppingCartDetail;
import com.bralarel.nowcandriver.util.ScreenSize;
import com.wang.avi.AVLoadingIndicatorView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailBelanjaan extends Activity {

    private Toolbar toolbar;
    private TextView tv_store_name;
    private TextView tv_total_harga;
    private TextView tv_refresh_bisnis_bareng;
    private AVLoadingIndicatorView pb_loading;
    private ExpandableHeightListView lv_daftar_belanjaan;
    /**
     * Holds the parsed cart lines the product list shows; findCartDetail clears and refills it,
     * and the adapter is built over this same list.
     */
    private List<ShoppingCartDetail> listSoppingDetail = new ArrayList<>();
    private CheckoutProductAdapter adapter;
    /**
     * Transport order id from the intent extra, 0 when the extra is missing; it is the only key
     * used to look up the cart.
     */
    private int order_transport_id;
    /**
     * Set from the findShoppingCart response and used as the path id in the cart detail and
     * payment/shipping URLs, so those two requests must be sent after it is set.
     */
    private int shopping_cart_id;
    private int store_id;
    private int order_status;
    private int sub_total;
    private int total_bayar;
    private String order_status_text;
    private String tracking_code;
    private String store_name;
    /**
     * Screen width in pixels, read from the display metrics in setLayout.
     */
    private int lebar_layar;
    private int shipping_price;
    private LinearLayout ll_btn_bayar;
    private TextView tv_status;
    private Button btn_bayar;
    private TextView tv_payment_name;
    private TextView tv_payment_description;
    private TextView tv_shipping_name;
    private ImageView iv_icon, iv_icon2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_belanjaan);

        Intent intent = getIntent();
        order_transport_id = intent.getIntExtra("order_transport_id", 0);

        // setLayout must run first: findShoppingCart shows pb_loading, its callbacks write into
        // the views bound there, and setKlik needs the toolbar, so another order would reach null
        // fields.
        setLayout();
        findShoppingCart();
        setKlik();


    }
    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        tv_store_name = findViewById(R.id.tv_store_name);
        tv_total_harga = findViewById(R.id.tv_total_harga);

        // At this point total_bayar still holds its default 0, so the label reads "Rp 0" until
        // findShoppingCart's response replaces the text with the sub total.
        DecimalFormat myFormatter = new DecimalFormat("#,###,###");
        String total_bayaran = myFormatter.format(total_bayar);
        tv_total_harga.setText("Rp "+total_bayaran);
        tv_refresh_bisnis_bareng = findViewById(R.id.tv_refresh_bisnis_bareng);
        pb_loading = findViewById(R.id.pb_loading);


        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        lebar_layar = displayMetrics.widthPixels;

        lv_daftar_belanjaan = findViewById(R.id.lv_daftar_belanjaan);
        // Expanded mode lets the list take the height of all its rows, so it sits inside the page
        // rather than scrolling on its own.
        lv_daftar_belanjaan.setExpanded(true);

        tv_status = findViewById(R.id.tv_status);
        // order_status_text has not loaded yet here, so this first text is replaced once
        // findShoppingCart's response sets tv_status again.
        tv_status.setText(getResources().getString(R.string.informasi_status)+" : "+order_status_text);



        tv_payment_name  = findViewById(R.id.tv_payment_name);
        tv_payment_description  = findViewById(R.id.tv_payment_description);
        tv_shipping_name = findViewById(R.id.tv_shipping_name);

        btn_bayar = findViewById(R.id.btn_bayar);

        iv_icon = findViewById(R.id.iv_icon);
        iv_icon2 = findViewById(R.id.iv_icon2);
    }
    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // The toolbar's back arrow just closes this screen.
              finish();
            }
        });
    }



    public void findCartDetail(){
        // Clearing first keeps a repeated call from appending the same lines a second time to the
        // list the adapter shows.
        listSoppingDetail.clear();
        Website website = new Website();
        String url = website.getNewDomain()+"/shopping_cart_detail/find_list/"+shopping_cart_id+"?hash="+website.getHash();
        Log.d("test",url);
        JsonArrayRequest header = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        // The retry text is hidden as soon as a response arrives; the catch below
                        // shows it again if parsing fails.
                        tv_refresh_bisnis_bareng.setVisibility(View.GONE);


                        try {

                            // Each array element becomes one ShoppingCartDetail; an empty array
                            // gives an empty list and an empty adapter.
                            for(int i = 0; i < response.length(); i++){

                                JSONObject object = response.getJSONObject(i);
                                ShoppingCartDetail cart = new ShoppingCartDetail();
                                cart.setProductName(object.getString("product_name"));
                                cart.setProductImage(object.getString("product_image"));
                                cart.setPrice(object.getInt("price"));
                                cart.setSubTotal(object.getInt("sub_total"));
                                cart.setQty(object.getInt("qty"));

                                listSoppingDetail.add(cart);
                            }
                            // The adapter is built after the loop; if a JSONException stops the
                            // loop, the lines read so far stay in the list but no adapter is set.
                            adapter = new CheckoutProductAdapter(DetailBelanjaan.this,listSoppingDetail);
                            lv_daftar_belanjaan.setAdapter(adapter);


                        } catch (JSONException e) {

                            e.printStackTrace();
                            Toast.makeText(DetailBelanjaan.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                            tv_refresh_bisnis_bareng.setVisibility(View.VISIBLE);
                        }
                        // The indicator is hidden after both a successful parse and a parse
                        // failure.
                        pb_loading.setVisibility(View.GONE);

                    }

                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                //set visibility loader false
                pb_loading.setVisibility(View.GONE);
                // On a network or server error, the retry text is shown so the user can tell the
                // data did not load.
                tv_refresh_bisnis_bareng.setVisibility(View.VISIBLE);
                //jika error tampilkan pesan toast
                Toast.makeText(DetailBelanjaan.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi.", Toast.LENGTH_LONG).show();




            }
        });


        //membuat request
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        //mengirim request
        requestQueue.add(header);
    }



    public void findPaymentShipping(){

        Website website = new Website();
        // Uses the same shopping_cart_id as findCartDetail; it is called from findShoppingCart's
        // response after that id has been parsed.
        String url = website.getNewDomain()+"/shopping_cart/find_payment_shipping/"+shopping_cart_id+"?hash="+website.getHash();

        JsonArrayRequest header = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {

                        tv_refresh_bisnis_bareng.setVisibility(View.GONE);

                        // Empty defaults mean an empty response array sets the labels to empty
                        // text, not to leftover values.
                        String payment_name = "";
                        String description = "";
                        String shipping_name  = "";
                        String payment_icon = "";
                        String shipping_icon = "";

                        try {

                            // If several elements come back, each overwrites the one before, so
                            // the last element is what gets shown.
                            for(int i = 0; i < response.length(); i++){

                                JSONObject object = response.getJSONObject(i);
                                payment_name = object.getString("payment_name");
                                description = object.getString("description");
                                shipping_name  = object.getString("shipping_name");
                                payment_icon = object.getString("payment_icon");
                                shipping_icon = object.getString("shipping_icon");

                            }

                            tv_payment_name.setText(payment_name);
                            tv_shipping_name.setText(shipping_name);
                            // The description is rendered as HTML, so markup sent by the server
                            // becomes text formatting.
                            tv_payment_description.setText(Html.fromHtml(description));
                            ScreenSize ss = new ScreenSize(DetailBelanjaan.this);
                            // Both icons are square at one fifteenth of the screen width: on a
                            // 1080-pixel-wide screen that is 72 by 72 pixels.
                            iv_icon.getLayoutParams().height = ss.getWidth()/15;
                            iv_icon.getLayoutParams().width = ss.getWidth()/15;
                            iv_icon2.getLayoutParams().height = ss.getWidth()/15;
                            iv_icon2.getLayoutParams().width = ss.getWidth()/15;
                            // Icon URLs are built on getDomain, while the API requests in this
                            // class use getNewDomain.
                            Website web = new Website();
                            String url_payment_icon = "";
                            String url_shipping_icon = "";
                            // The JSON string "null" marks a missing icon. A missing payment icon
                            // falls back to the placeholder and a missing shipping icon leaves its
                            // URL empty; each icon that is there is loaded.
                            if(payment_icon.equalsIgnoreCase("null")){

                                url_payment_icon = web.getDomain() + "/assets/img/" + "no_image_thumbnail.png";


                            } else {
                                url_payment_icon = web.getDomain() + "/img/" + payment_icon;
                            }
                            if(!shipping_icon.equalsIgnoreCase("null")){
                                url_shipping_icon = web.getDomain() + "/img/" + shipping_icon;
                            }
                            // The payment icon goes into iv_icon2 and the shipping icon into
                            // iv_icon.
                            Glide.with(DetailBelanjaan.this).load(url_payment_icon).centerCrop().into(iv_icon2);
                            Glide.with(DetailBelanjaan.this).load(url_shipping_icon).centerCrop().into(iv_icon);


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DetailBelanjaan.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                            tv_refresh_bisnis_bareng.setVisibility(View.VISIBLE);
                        }
                        pb_loading.setVisibility(View.GONE);

                    }

                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                //set visibility loader false
                pb_loading.setVisibility(View.GONE);
                tv_refresh_bisnis_bareng.setVisibility(View.VISIBLE);
                //jika error tampilkan pesan toast
                Toast.makeText(DetailBelanjaan.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi.", Toast.LENGTH_LONG).show();




            }
        });


        //membuat request
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        //mengirim request
        requestQueue.add(header);

    }


    public void findShoppingCart(){

        // Shown here and hidden by this request's handlers; the two follow-up requests also hide
        // it when they finish.
        pb_loading.setVisibility(View.VISIBLE);

        Website website = new Website();
        String url = website.getNewDomain()+"/shopping_cart/find_by_ordertransport/"+order_transport_id+"?hash="+ website.getHash();
        Log.d("test",url);

        JsonArrayRequest header = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {




                        try {

                            // Only the last element's values remain after the loop; an empty array
                            // leaves the fields as they were, so shopping_cart_id stays 0 for the
                            // follow-up requests.
                            for(int i = 0; i < response.length(); i++){

                                JSONObject object = response.getJSONObject(i);

                                shopping_cart_id = object.getInt("shopping_cart_id");
                                order_status = object.getInt("order_status");
                                order_status_text = object.getString("status");
                                store_name = object.getString("store_name");
                                sub_total = object.getInt("sub_total");


                            }

                            tv_store_name.setText(store_name);
                            // Unlike the label set in setLayout, the sub total is shown without
                            // DecimalFormat grouping, so 150000 becomes "Rp 150000".
                            tv_total_harga.setText("Rp " + sub_total);
                            // The label here is the fixed "Status Transaksi" text, not the
                            // R.string.informasi_status resource used in setLayout.
                            tv_status.setText("Status Transaksi : "+order_status_text);

                            // Both follow-up requests are sent only after the cart header has
                            // parsed without error, since both need shopping_cart_id; they run
                            // side by side and each handles its own errors.
                            findCartDetail();
                            findPaymentShipping();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DetailBelanjaan.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                            tv_refresh_bisnis_bareng.setVisibility(View.VISIBLE);
                        }
                        // Hidden here even while the two follow-up requests may still be in
                        // flight.
                        pb_loading.setVisibility(View.GONE);

                    }

                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                //set visibility loader false
                pb_loading.setVisibility(View.GONE);
                tv_refresh_bisnis_bareng.setVisibility(View.VISIBLE);
                //jika error tampilkan pesan toast
                Toast.makeText(DetailBelanjaan.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi.", Toast.LENGTH_LONG).show();




            }
        });


        //membuat request
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        //mengirim request
        requestQueue.add(header);
    }
}
