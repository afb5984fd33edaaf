/*
 * Shows a food order attached to a transport order: the restaurant's name, address and image, plus
 * the ordered menu items. Loading runs as a chain. onCreate reads the transport order id and
 * status from the intent and starts findRestaurantData behind a non-cancelable progress dialog.
 * That response builds the Restaurant and calls setLayout and setKlik, and setLayout starts
 * findMenu, whose response fills the menu list. Both requests use the shared Volley queue and the
 * same order_transport_id in their URLs.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.bralarel.nowcandriver.adapter.RestaurantDetailAdapter;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.FoodOrderMenu;
import com.bralarel.nowcandriver.model.Restaurant;
import com.bralarel.nowcandriver.util.ScreenSize;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailPesanan extends Activity {

    private Toolbar toolbar;

    private int order_transport_id;
    private Restaurant restaurant;
    /**
     * Menu lines added by findMenu; the list is not cleared before adding, so each findMenu call
     * appends to it.
     */
    private List<FoodOrderMenu> listMenu = new ArrayList<>();

    private ScreenSize screenSize;
    private ExpandableHeightListView lv_restaurant_menu_list;
    private TextView tv_restaurant_name,tv_restaurant_address;
    private ImageView iv_restaurant_image;
    private AVLoadingIndicatorView pb_loading;
    private ProgressDialog loading;
    /**
     * Order status from the intent, 0 when absent; it is passed unchanged to
     * RestaurantDetailAdapter.
     */
    private int status;
    /**
     * Id of the stored user, read through DBUser in onCreate.
     */
    private int user_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_pesanan);

        loading = new ProgressDialog(this);
        screenSize = new ScreenSize(this);
        Intent intent = getIntent();
        order_transport_id = intent.getIntExtra("order_transport_id", 0);
        status = intent.getIntExtra("status", 0);

        //user_id
        DBUser db = new DBUser(this);
        // The findUser() result is used directly, so a stored user has to exist when this screen
        // opens.
        user_id = db.findUser().getUserId();


        // layout and click handlers are set once the restaurant data has loaded
        findRestaurantData();
    }

    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);


        iv_restaurant_image = findViewById(R.id.iv_restaurant_image);
        // The image is a square one sixth of the screen width, for example 180 by 180 pixels on a
        // 1080-pixel-wide screen.
        iv_restaurant_image.getLayoutParams().width = screenSize.getWidth() / 6;
        iv_restaurant_image.getLayoutParams().height = screenSize.getWidth() / 6;
        iv_restaurant_image.setVisibility(View.VISIBLE);

        pb_loading = findViewById(R.id.pb_loading);
        tv_restaurant_name = findViewById(R.id.tv_restaurant_name);
        // restaurant is only set by findRestaurantData's response, so setLayout has to run after
        // it, as it does from that handler.
        tv_restaurant_name.setText(restaurant.getRestaurantName());

        tv_restaurant_address = findViewById(R.id.tv_restaurant_address);
        tv_restaurant_address.setText(restaurant.getAddress()+" Telp."+restaurant.getPhone());
        lv_restaurant_menu_list = findViewById(R.id.lv_restaurant_menu_list);
        lv_restaurant_menu_list.setExpanded(true);

        // The menu request starts only after the list view it fills has been bound and expanded.
        findMenu();
    }


    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }


    public void findRestaurantData(){

        loading.setMessage("Mendapatkan Daftar Restaurant...");
        // Not cancelable, so the dialog stays up until the response or error handler dismisses it.
        loading.show();
        loading.setCancelable(false);

        Website website = new Website();
        String url = website.getNewDomain()+ "/food_order/find_restaurant/"+order_transport_id+"?hash="+website.getHash();
        Log.d("test", url);


        JsonArrayRequest header = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        try {

                            // A fresh Restaurant is made for each response; with several elements
                            // the last one's fields win, and with an empty array setLayout still
                            // runs on a Restaurant with no fields set.
                            restaurant = new Restaurant();

                            for(int i = 0; i < response.length(); i++){

                                JSONObject object = response.getJSONObject(i);

                                restaurant.setRestaurantId(object.getInt("restaurant_id"));
                                restaurant.setRestaurantName(object.getString("restaurant_name"));
                                restaurant.setPhone(object.getString("phone"));
                                restaurant.setAddress(object.getString("address"));

                            }
                            // These run only when parsing succeeds; after a parse or network error
                            // the views stay unbound and the toolbar has no back handler.
                            setLayout();
                            setKlik();


                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(DetailPesanan.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi.", Toast.LENGTH_LONG).show();
                        }
                        // The dialog is dismissed after both success and parse failure, just as
                        // the error handler dismisses it.
                        loading.dismiss();

                    }

                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                loading.dismiss();
                //jika error tampilkan pesan toast
                Toast.makeText(DetailPesanan.this, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();

            }
        });



        //membuat request
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        //mengirim request
        requestQueue.add(header);
    }


    public void findMenu(){
        pb_loading.setVisibility(View.VISIBLE);

        Website website = new Website();

        String url = website.getNewDomain()+"/food_order_menu/data_by_transport/"+order_transport_id+"?hash="+website.getHash();

        JsonArrayRequest header = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {


                        try {

                            for(int i = 0; i < response.length(); i++){

                                JSONObject object = response.getJSONObject(i);

                                FoodOrderMenu foodOrderMenu = new FoodOrderMenu();
                                foodOrderMenu.setFoodOrderMenuId(object.getInt("food_order_menu_id"));
                                foodOrderMenu.setRestaurantMenuId(object.getInt("restaurant_menu_id"));
                                foodOrderMenu.setMenuName(object.getString("menu_name"));
                                foodOrderMenu.setDisplayPrice(object.getInt("display_price"));
                                foodOrderMenu.setQuantity(object.getInt("quantity"));
                                // Notes are trimmed of surrounding whitespace before they reach
                                // the list.
                                foodOrderMenu.setNote(object.getString("note").trim());
                                foodOrderMenu.setFoodOrderId(object.getInt("food_order_id"));
                                foodOrderMenu.setTotalPrice(object.getInt("total_price"));
                                listMenu.add(foodOrderMenu);
                            }

                            // status is handed to the adapter together with the menu lines.
                            RestaurantDetailAdapter adapter = new RestaurantDetailAdapter(DetailPesanan.this, listMenu, status);
                            lv_restaurant_menu_list.setAdapter(adapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Parse errors here are only logged, with no toast as in
                            // findRestaurantData.
                            Log.d("ERROR", "Ada masalah saat mengambil data JSON. Silakan coba lagi. ERROR: "+e.getMessage());
                        }
                        pb_loading.setVisibility(View.GONE);

                    }

                }, new Response.ErrorListener() {


            @Override
            public void onErrorResponse(VolleyError error) {
                //set visibility loader false
                pb_loading.setVisibility(View.GONE);
                // Network errors for the menu are also only logged; the user just sees the
                // indicator disappear.
                Log.d("ERROR", "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi. ERROR: "+error.getMessage());

            }
        });


        //membuat request
        RequestQueue requestQueue = VolleySingleton.getInstance().getRequestQueue();

        //mengirim request
        requestQueue.add(header);
    }

}
