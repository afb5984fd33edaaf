/*
 * Shows the driver's totals and order history. onCreate reads the driver id from the local user
 * record, binds the views, then calls getDailyStatistics. That call fetches the totals for
 * distance and earnings, writes them to the two text views, and calls getData only when the
 * distance is above zero. getData parses the history into listOrder and the list. setKlik is wired
 * at once and sends a tapped order to the screen chosen by OrderBaru.orderScreen.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bralarel.nowcandriver.adapter.OrderAdapter;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.Order;
import com.bralarel.nowcandriver.model.User;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderRiwayat extends Activity {
	private Toolbar toolbar;
	private int lebar_layar, driver_id;
	private TextView tv_total_jarak, tv_total_penghasilan;
	/**
	 * Start at 0 and keep those values when the statistics array is empty, so the view then shows
	 * "0.0 KM" and "Rp 0.0".
	 */
	private double total_jarak, total_harga;
	private ListView lv_order;
	private AVLoadingIndicatorView pb_loading;
	private List<Order> listOrder = new ArrayList<>();
	private OrderAdapter adapter;
	private DBUser dbUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_riwayat);
		dbUser = new DBUser(this);
		User u = dbUser.findUser();
		driver_id = u.getUserId();
	    setLayout();
		getDailyStatistics();
	    setKlik();
    }

	public void setLayout(){
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_back_white);
		tv_total_penghasilan = findViewById(R.id.tv_total_penghasilan);
		tv_total_jarak = findViewById(R.id.tv_total_jarak);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		lebar_layar = metrics.widthPixels;
		pb_loading = findViewById(R.id.pb_loading);
		lv_order = findViewById(R.id.lv_order);
	}

	public void getDailyStatistics(){
		String url = new Website().getDomain() + "/klik_driver_daily_statistics.php" +
				"?driver_id=" + driver_id;
		JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {
				try {
					// Each element overwrites both totals, so only the last one counts. For
					// example, rows with jarak 3 then 5 give 5.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						// org.json returns the text "null" for a JSON null, and getDouble would
						// throw on it. This check turns it into 0 instead.
						if(obj.getString("jarak").equalsIgnoreCase("null")){
							total_jarak = 0;
						}else{
							total_jarak = obj.getDouble("jarak");
						}
						if(obj.getString("harga").equalsIgnoreCase("null")){
							total_harga = 0;
						}else{
							total_harga = obj.getDouble("harga");
						}
					}
					// The double is concatenated as it is, for example 12.5 shows as "12.5 KM" and
					// 15000 as "Rp 15000.0".
					tv_total_jarak.setText(total_jarak + " KM");
					tv_total_penghasilan.setText("Rp " + total_harga);
					// The history request is sent only when distance is above zero. Otherwise the
					// loading indicator is hidden here and the list stays empty.
					if(total_jarak > 0){
						getData();
					}else{
						pb_loading.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderRiwayat.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi. ERROR : "+e.getMessage(),
							Toast.LENGTH_LONG).show();
					// Hidden here because on a parse failure getData is never reached to hide it.
					pb_loading.setVisibility(View.GONE);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pb_loading.setVisibility(View.GONE);
				Toast.makeText(OrderRiwayat.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi"
						,Toast.LENGTH_LONG).show();
			}
		});
		RequestQueue rq = VolleySingleton.getInstance().getRequestQueue();
		rq.add(jar);
	}

	public void getData(){
		String url = new Website().getDomain() + "/klik_driver_order_history.php" +
				"?driver_id=" + driver_id;
		JsonArrayRequest jar = new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray jsonArray) {
				try {
					// Same field mapping as OrderBaru.getData, except driver_type_id and
					// order_type_text are not read. Any missing key throws, so no adapter is set.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject obj = jsonArray.getJSONObject(i);
						Order order = new Order();
						order.setOrderTransportId(obj.getInt("order_transport_id"));
						order.setUserId(obj.getInt("user_id"));
						order.setNama(obj.getString("full_name"));
						order.setAlamatAwal(obj.getString("pick_up_address"));
						order.setAlamatTujuan(obj.getString("destination_address"));
						order.setJenisOrder(obj.getInt("order_type"));
						order.setStatus(obj.getInt("status"));
						order.setNote(obj.getString("note"));
						order.setLatAwal(obj.getDouble("pick_up_loc_lat"));
						order.setLngAwal(obj.getDouble("pick_up_loc_lng"));
						order.setLatTujuan(obj.getDouble("destination_loc_lat"));
						order.setLngTujuan(obj.getDouble("destination_loc_lng"));
						order.setStatusTeks(obj.getString("status_teks"));
						order.setProfilepic_customer(obj.getString("profil_pic"));
						listOrder.add(order);
					}
					adapter = new OrderAdapter(OrderRiwayat.this, listOrder, lebar_layar);
					lv_order.setAdapter(adapter);
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(OrderRiwayat.this, "Ada masalah saat mengambil data JSON. Silakan coba lagi. ERROR : "+e.getMessage(),
							Toast.LENGTH_LONG).show();
				}
				// Hidden after both success and parse failure.
				pb_loading.setVisibility(View.GONE);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pb_loading.setVisibility(View.GONE);
				Toast.makeText(OrderRiwayat.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi"
						,Toast.LENGTH_LONG).show();
			}
		});
		RequestQueue rq = VolleySingleton.getInstance().getRequestQueue();
		rq.add(jar);
	}

	public void setKlik(){
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// The tap position indexes listOrder, which is the list the adapter was built
				// from.
				Order o = listOrder.get(i);
				// Unlike OrderBaru, no driver_type_id extra is added to this intent.
				Intent intent = new Intent(OrderRiwayat.this, OrderBaru.orderScreen(o.getJenisOrder()));
				intent.putExtra("order_transport_id", o.getOrderTransportId());
				intent.putExtra("order_id", String.valueOf(o.getOrderTransportId()));
				intent.putExtra("driver_id", driver_id);
				intent.putExtra("user_id", o.getUserId());
				intent.putExtra("status", o.getStatus());
				intent.putExtra("lat_awal", o.getLatAwal());
				intent.putExtra("lng_awal", o.getLngAwal());
				intent.putExtra("lat_tujuan", o.getLatTujuan());
				intent.putExtra("lng_tujuan", o.getLngTujuan());
				intent.putExtra("note", o.getNote());
				intent.putExtra("order_type", o.getJenisOrder());
				intent.putExtra("status_teks", o.getStatusTeks());
				startActivity(intent);
			}
		});
	}
}
