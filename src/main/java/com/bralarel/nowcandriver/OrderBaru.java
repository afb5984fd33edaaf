/*
 * Shows the driver a list of new orders and lets them open one. onCreate takes the most accurate
 * last known location, or fixed fallback coordinates when there is none, then binds the views in
 * setLayout and calls isActiveOrder. isActiveOrder posts the driver id to the server. A reply of
 * "2" shows a dialog that blocks the screen and leads to the active order or the home screen. A
 * reply of "1" runs getData, which loads the orders near the stored coordinates into listOrder and
 * the list, and setKlik, which wires item taps through orderScreen and the toolbar back button.
 * setLayout must run before isActiveOrder because every server callback uses pb_loading, lv_order
 * or toolbar.
 */
package com.bralarel.nowcandriver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.bralarel.nowcandriver.adapter.OrderAdapter;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity;
import com.bralarel.nowcandriver.model.Order;
import com.bralarel.nowcandriver.model.User;
import com.bralarel.nowcandriver.util.RandomHash;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBaru extends Activity implements LocationListener,
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	private MapView mapView;
	private static GoogleMap mMap;
	private static View view;
	/**
	 * Static, so every instance shares these coordinates. onCreate sets them before any request,
	 * and getData reads them to build its URL.
	 */
	private static Double latitude, longitude;
	private GoogleApiClient mGoogleApiClient;
	private LocationRequest mLocationRequest;
	private Location mLastLocation, mCurrentLocation;
	private Boolean mRequestingLocationUpdate;
	/**
	 * Holds the orders in the same order the adapter shows them, so a list position from a tap
	 * indexes straight into it.
	 */
	private List<Order> listOrder = new ArrayList<>();
	private Toolbar toolbar;
	private ListView lv_order;
	/**
	 * lebar_layar is the screen width in pixels, handed to OrderAdapter. driver_id comes from the
	 * local user record in isActiveOrder and is reused in the request body, the order URL and
	 * every intent.
	 */
	private int lebar_layar, driver_id, driver_type;
	private OrderAdapter adapter;
	private RandomHash randomHash;
	private AVLoadingIndicatorView pb_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_baru);
		randomHash = new RandomHash();
		mLocationRequest = new LocationRequest();
		if (mGoogleApiClient == null) {
			mGoogleApiClient = new GoogleApiClient.Builder(this)
					.addConnectionCallbacks(this)
					.addOnConnectionFailedListener(this)
					.addApi(LocationServices.API).build();
		}
		mRequestingLocationUpdate = true;
		// Returns null when there is no location permission or no provider has a fix. In that case
		// the fixed coordinates below are used instead.
		mLastLocation = getLastKnownLocation();
		if (mLastLocation != null) {
			latitude = mLastLocation.getLatitude();
			longitude = mLastLocation.getLongitude();
		} else {
			latitude = -2.563140d;
			longitude = 140.693681d;
		}
		setLayout();
		isActiveOrder();
	}

	public void isActiveOrder() {
		DBUser dbUser = new DBUser(this);
		User u = dbUser.findUser();
		// Set here and not in onCreate, so driver_id is filled before getParams serialises it and
		// before getData puts it in the URL.
		driver_id = u.getUserId();
		driver_type = u.getDriverType();
		String url = new Website().getDomain() + "/klik_driver_is_narik.php" +
				"?hash=" + randomHash.getRandomHash();
		RequestQueue rq = VolleySingleton.getInstance().getRequestQueue();
		StringRequest sr = new StringRequest(Request.Method.POST, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String string) {
						// Only the exact replies "2" and "1" (case ignored) lead anywhere. Any
						// other body leaves the screen as it is, with the loading indicator still
						// showing and no list or click handlers set.
						if (string.equalsIgnoreCase("2")) {
							pb_loading.setVisibility(View.GONE);
							final Dialog dialog = new Dialog(OrderBaru.this);
							// The dialog cannot be cancelled, so the driver can only leave through
							// one of its two buttons.
							dialog.setCancelable(false);
							dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							dialog.setContentView(R.layout.dialog_with_button);
							TextView tv_title, tv_message;
							Button btn_top, btn_bottom;
							tv_title = dialog.findViewById(R.id.tv_dialog_title);
							tv_message = dialog.findViewById(R.id.tv_dialog_message);
							btn_top = dialog.findViewById(R.id.btn_top);
							btn_bottom = dialog.findViewById(R.id.btn_bottom);
							tv_title.setText("Sedang Menerima Order");
							tv_message.setText("Anda memiliki Order yang belum selesai, silakan untuk menyelesaikan order terlebih dahulu.");
							btn_top.setText("Lihat Order");
							btn_bottom.setText("Beranda");
							btn_top.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent i = new Intent(OrderBaru.this, OrderAktif.class);
									// With CLEAR_TOP, if OrderAktif is already in the back stack,
									// the activities above it are finished and the existing
									// OrderAktif comes to the front, instead of a new copy being
									// stacked.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							});
							btn_bottom.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent i = new Intent(OrderBaru.this, MainActivity.class);
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									startActivity(i);
								}
							});
							dialog.show();
						} else if (string.equalsIgnoreCase("1")) {
							getData();
							setKlik();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Covers network failure and timeout after the retry set below. Tapping OK closes
				// the error dialog, but the order list is not requested.
				pb_loading.setVisibility(View.GONE);
				final Dialog alertd = new Dialog(OrderBaru.this);
				alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertd.setContentView(R.layout.dialog_error);
				TextView dialogError = alertd.findViewById(R.id.tv_pesan_error);
				Button btn_ok = alertd.findViewById(R.id.btn_ok);
				dialogError.setText("Gagal menghubungi server! Pastikan Anda terhubung ke Jaringan Internet!");
				btn_ok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						alertd.hide();
					}
				});
				alertd.show();
			}
		}) {

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> params = new HashMap<>();
				params.put("driver_id", driver_id + "");
				return params;
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<>();
				headers.put("Content-Type", "application/x-www-form-urlencoded");
				return headers;
			}
		};
		// 20 seconds converts to 20000 ms, which fits in an int.
		int timeout_ms = (int) TimeUnit.SECONDS.toMillis(20);
		// Volley's DefaultRetryPolicy with one retry and a backoff multiplier of 1 waits 20000 ms
		// on the first attempt. It then grows the timeout by itself and waits 40000 ms on the
		// single retry before calling the error listener.
		RetryPolicy rp = new DefaultRetryPolicy(timeout_ms, 1, 1);
		sr.setRetryPolicy(rp);
		rq.add(sr);
	}

	public void setLayout() {
		toolbar = findViewById(R.id.toolbar);
		toolbar.setNavigationIcon(R.mipmap.ic_back_white);
		lv_order = findViewById(R.id.lv_order);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		lebar_layar = metrics.widthPixels;
		pb_loading = findViewById(R.id.pb_loading);
	}

	public void getData() {
		// Clearing first keeps list positions in step with listOrder when the list is loaded
		// again.
		listOrder.clear();
		Website web = new Website();
		// The driver and the position are path segments. For driver 57 at the fallback
		// coordinates, Double.toString gives
		// ".../ordertransport/new_active_order/57/-2.56314/140.693681?hash=...".
		final String url =
				web.getNewDomain() +
						"/ordertransport/" +
						"new_active_order" + "/" +
						driver_id + "/" +
						latitude + "/" +
						longitude +
						"?hash=" + web.getHash();
		Log.d("test", "OrderBaru,findCartDetail:url=" + url);
		JsonArrayRequest req = new JsonArrayRequest(url,
				new Response.Listener<JSONArray>() {
					@Override
					public void onResponse(JSONArray response) {
						// Parsing json
						try {
							// Any missing or mistyped key throws JSONException and jumps to the
							// catch. Orders parsed before that point stay in listOrder, but the
							// adapter is not set, so the list shows none of them.
							for (int i = 0; i < response.length(); i++) {
								JSONObject obj = response.getJSONObject(i);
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
								order.setDriverTypeId(obj.getInt("driver_type_id"));
								order.setJenisOrderTeks(obj.getString("order_type_text"));
								order.setProfilepic_customer(obj.getString("profil_pic"));
								listOrder.add(order);
							}
							// A new adapter is built over the same listOrder on every successful
							// load.
							adapter = new OrderAdapter(OrderBaru.this, listOrder, lebar_layar);
							lv_order.setAdapter(adapter);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(OrderBaru.this,
									"Ada masalah saat mengambil data JSON. Silakan coba lagi. ERROR : "
											+ e.getMessage(), Toast.LENGTH_LONG).show();
						}
						// Reached on both success and parse failure, so the loading indicator is
						// hidden in either case.
						pb_loading.setVisibility(View.GONE);
					}
				}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				pb_loading.setVisibility(View.GONE);
				Toast.makeText(OrderBaru.this,
						"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi",
						Toast.LENGTH_LONG).show();
			}
		});
		RequestQueue rq = VolleySingleton.getInstance().getRequestQueue();
		// Turning off Volley's cache makes each load go to the server, so the list is not served
		// from an earlier response.
		req.setShouldCache(false);
		rq.add(req);
	}

	/** The screen that opens an order of this type: 4 food, 3 shopping, any other a ride or courier order. */
	static Class<?> orderScreen(int jenisOrder) {
		// OrderBaru and OrderRiwayat both use this mapping, so changing it changes where a tap
		// leads in both lists.
		return jenisOrder == 4 ? DetailPesanan.class : jenisOrder == 3 ? DetailBelanjaan.class : OjekActivity.class;
	}

	public void setKlik() {
		lv_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Order o = listOrder.get(i);
				// The order id is sent twice, as an int under order_transport_id and as a String
				// under order_id (for example 123 and "123"), so the receiving screen can read
				// either type.
				Intent intent = new Intent(OrderBaru.this, orderScreen(o.getJenisOrder()));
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
				// Only this list sends driver_type_id. The history list's intents leave it out.
				intent.putExtra("driver_type_id", o.getDriverTypeId());
				startActivity(intent);
			}
		});
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {

	}

	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	/**
	 * Returns the most accurate last known location of all enabled providers,
	 * or null when no location permission has been granted.
	 */
	private Location getLastKnownLocation() {
		LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		List<String> providers = mLocationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			// The check runs inside the loop, so with neither fine nor coarse permission the
			// method returns null on the first provider. With no enabled providers the loop never
			// runs and null is returned anyway. Either permission alone lets it go on.
			if (ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
					&& ActivityCompat.checkSelfPermission(this,
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				return null;
			}
			Location l = mLocationManager.getLastKnownLocation(provider);
			// A provider with no cached fix is skipped rather than compared.
			if (l == null) {
				continue;
			}
			// getAccuracy is a radius in metres, so the lower value wins. For example, a fix at 5
			// m replaces one at 30 m.
			if (bestLocation == null
					|| l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}
		return bestLocation;
	}
}
