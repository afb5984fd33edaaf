/*
 * Lists the FoodOrderMenu items of an order and lets each row's price be edited and sent to the
 * server. getView binds the menu name, the editable display price, the note and the quantity with
 * its total, and wires the row's button to updateHarga unless the status given to the constructor
 * equals 1, in which case an error dialog is shown instead. updateHarga sends a form POST through
 * the shared Volley queue behind a progress dialog. On a "1" reply it restarts the activity so the
 * list is rebuilt. The user id is read from DBUser once, at construction.
 */
package com.bralarel.nowcandriver.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bralarel.nowcandriver.R;
import com.bralarel.nowcandriver.VolleySingleton;
import com.bralarel.nowcandriver.Website;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.FoodOrderMenu;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class RestaurantDetailAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private List<FoodOrderMenu> menuList;
    /**
     * status is fixed when the adapter is built and decides for every row whether a price change
     * may be sent.
     */
    private int user_id, restaurant_id, quantity, food_order_id = 0, status;

    public RestaurantDetailAdapter(Activity activity, List<FoodOrderMenu> menuList, int status) {
        user_id = new DBUser(activity).findUser().getUserId();
        this.activity = activity;
        this.menuList = menuList;
        this.status = status;
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Object getItem(int location) {
        return menuList.get(location);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (inflater == null)
            inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_menu_restaurant_detail, null);
            holder = new ViewHolder();
            holder.tv_menu_restaurant = convertView
                    .findViewById(R.id.tv_menu_restaurant);
            holder.et_price = convertView.findViewById(R.id.et_price);
            holder.loading = convertView.findViewById(R.id.loading);
            holder.tv_qty = convertView.findViewById(R.id.tv_qty);
            holder.tv_keterangan = convertView.findViewById(R.id.tv_keterangan);
            holder.btn_update_harga = convertView.findViewById(R.id.btn_update_harga);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // final so the click listener created below can capture the item shown in this row.
        final FoodOrderMenu foodOrderMenu = menuList.get(position);

        quantity = foodOrderMenu.getQuantity();
        holder.tv_menu_restaurant.setText(foodOrderMenu.getMenuName());
        // Concatenating with "" turns the numeric display price into text for the EditText, e.g.
        // 25000 becomes "25000".
        holder.et_price.setText(""+foodOrderMenu.getDisplayPrice());
        holder.tv_keterangan.setText(foodOrderMenu.getNote());
        // e.g. a quantity of 2 with a total price of 50000 reads "2x (50000)".
        holder.tv_qty.setText(foodOrderMenu.getQuantity()+"x ("+foodOrderMenu.getTotalPrice()+")");
        holder.tv_keterangan.setText(foodOrderMenu.getNote());

        // A new listener replaces the previous one on each bind, so a recycled row always sends
        // the id of the item it currently shows, and the price is read from the EditText when the
        // button is clicked, not when the row is bound.
        holder.btn_update_harga.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (status == 1) {
                    new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(activity.getResources().getString(R.string.error_text))
                            .setContentText(activity.getResources().getString(R.string.error_update_harga))
                            .show();
                } else {
                    // The price is taken as typed, with no parsing here, so the server receives
                    // the raw string.
                    String new_price = holder.et_price.getText().toString();

                    updateHarga(String.valueOf(foodOrderMenu.getFoodOrderMenuId()), new_price);
                }
            }
        });

        return convertView;
    }

    /**
     * Posts the new display price. A reply of "1" restarts the current activity with its own
     * intent to reload the list, "0" and any other reply show a toast, and a network error dismisses
     * the dialog and shows a toast too.
     */
    public void updateHarga(String food_order_menu_id, final String new_price) {
        // The dialog is shown before the request is queued and dismissed in both the success and
        // the error callback.
        final ProgressDialog loading = new ProgressDialog(activity);
        loading.setMessage("Memperbaharui Harga...");
        loading.show();

        Website w = new Website();
        // The hash travels in the query string, while the item id and the price go in the form
        // body built by getParams.
        String url = w.getNewDomain()+"/food_order_menu/update_harga?hash="+w.getHash();

        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    loading.dismiss();

                    if (response.equalsIgnoreCase("0")) {
                        Toast.makeText(activity, "Gagal memperbaharui jumlah", Toast.LENGTH_LONG).show();
                    } else if (response.equalsIgnoreCase("1")) {
                        // Starting the activity's own intent and then finishing the current
                        // instance recreates the screen, so the menu list is loaded again with the
                        // new price.
                        Intent intent = activity.getIntent();
                        activity.startActivity(intent);
                        activity.finish();
                    } else {
                        Toast.makeText(activity, "Ada masalah saat mengubah jumlah", Toast.LENGTH_LONG).show();
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading.dismiss();
                    Toast.makeText(activity, "Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi", Toast.LENGTH_LONG).show();
                }
            })
            {
                @Override
                protected Map<String, String> getParams()
                {
                    Map<String, String>  params = new HashMap<String, String>();
                    params.put("food_order_menu_id", food_order_menu_id);
                    params.put("display_price", new_price);

                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String>  params = new HashMap<String, String>();
                    // StringRequest encodes getParams as a form body; this header declares the
                    // same content type explicitly.
                    params.put("Content-Type", "application/x-www-form-urlencoded");

                    return params;
                }
            };
        // 20 seconds is 20000 ms; with one retry and a backoff multiplier of 1f, Volley adds the
        // timeout times the multiplier before retrying, so the retry waits up to 40000 ms before
        // the error listener runs.
        int socketTimeout = (int) TimeUnit.SECONDS.toMillis(20);
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1f);
        stringRequest.setRetryPolicy(policy);
        queue.add(stringRequest);
    }

    /**
     * Holds a row's views in its tag so that binding a recycled row only resets the text and the
     * listener.
     */
    static class ViewHolder {
        EditText et_price;
        TextView tv_menu_restaurant, tv_qty, tv_keterangan;
        Button btn_update_harga;
        AVLoadingIndicatorView loading;
    }
}
