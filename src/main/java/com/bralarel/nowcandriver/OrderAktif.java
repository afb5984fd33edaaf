/*
 * Fetches the driver's current transport order and, when the server returns one, passes its fields
 * to the screen chosen by OrderBaru.orderScreen and closes itself. onCreate reads the driver id
 * from DBUser, starts the request under a non-cancelable progress dialog, then sets up the
 * toolbar. The parsed fields stay in this activity's members only until the outgoing intent is
 * filled.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.lib.CircledNetworkImageView;
import com.bralarel.nowcandriver.model.User;
import com.bralarel.nowcandriver.util.RandomHash;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up the driver's active transport order and, if one exists, replaces itself with
 * the order screen carrying that order's data.
 */
public class OrderAktif extends Activity {

    private Toolbar toolbar;
    /**
     * Shown while the request runs and hidden by both callbacks.
     */
    private ProgressDialog loading;
    private RandomHash randomHash;
    private int user_id, driver_id, order_transport_id, status, driver_type_id;
    private int order_type;
    private double pick_up_loc_lat;
    private double pick_up_loc_lng;
    private double destination_loc_lat;
    private double destination_loc_lng;
    private String note;
    private String status_teks;
    private TextView tv_fullname_user;
    private TextView tv_handphone_user;
    private TextView tv_register_status_user;
    private CircledNetworkImageView iv_profile_user;
    private LinearLayout LL_konsumen_foto;
    private TextView tv_fullname_driver;
    private TextView tv_handphone_driver;
    private TextView tv_register_status_driver;
    private CircledNetworkImageView iv_profile_driver;
    private LinearLayout LL_driver_foto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_aktif);
        loading = new ProgressDialog(this);
        DBUser dbUser = new DBUser(this);
        // Without a stored user, driver_id keeps its default of 0 and the request below is made
        // for driver 0.
        if(!dbUser.isNull()){
            User user = dbUser.findUser();
            driver_id = user.getUserId();
        }
        randomHash = new RandomHash();
        // Called before setLayout because it only queues the request here. Its callbacks run on
        // the main thread after onCreate has returned, and by then the toolbar is set.
        retrieveOrderData();
        setLayout();
        setKlik();
    }

    public void retrieveOrderData()
    {
        loading.setMessage("Mendapatkan Daftar Order...");
        loading.show();
        // setCancelable(false) keeps the back key from closing the dialog, so it stays up until a
        // response or error arrives.
        loading.setCancelable(false);
        Website website = new Website();
        String urlRetrieveOrder = website.getNewDomain() + "/ordertransport/detail_driver_view/" + driver_id + "?hash=" + website.getHash();


        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(
                urlRetrieveOrder,
                new Response.Listener<JSONArray>()
                {
                    @Override
                    public void onResponse(JSONArray response) {
                        // Process the JSON
                        try{
                            // An empty array means no active order: nothing is started, the dialog
                            // is hidden and this screen stays open.
                            if(response.length() > 0){

                                // Loop through the array elements
                                for(int i=0;i<response.length();i++){
                                    // Get current json object
                                    JSONObject st = response.getJSONObject(i);

                                    // Each pass overwrites the same members, so with several
                                    // elements the last one's values are sent. For example, with
                                    // orders 21 and 35 in that order, the screen opens order 35.
                                    user_id = st.getInt("user_id");
                                    pick_up_loc_lat = st.getDouble("pick_up_loc_lat");
                                    pick_up_loc_lng = st.getDouble("pick_up_loc_lng");
                                    destination_loc_lat = st.getDouble("destination_loc_lat");
                                    destination_loc_lng = st.getDouble("destination_loc_lng");
                                    order_transport_id = st.getInt("order_transport_id");
                                    status = st.getInt("status");
                                    status_teks = st.getString("status_teks");
                                    note = st.getString("note");
                                    order_type = st.getInt("order_type");
                                    driver_type_id = st.getInt("driver_type_id");

                                }
                                if(response.length() > 0) {
                                    // OrderBaru.orderScreen maps order_type to the activity class
                                    // to open. The id goes out twice, as the int
                                    // order_transport_id and as the String order_id.
                                    Intent intent = new Intent(OrderAktif.this, OrderBaru.orderScreen(order_type));
                                    intent.putExtra("order_transport_id", order_transport_id);
                                    intent.putExtra("order_id", String.valueOf(order_transport_id));
                                    intent.putExtra("driver_id", driver_id);
                                    intent.putExtra("user_id", user_id);
                                    intent.putExtra("status", status);
                                    intent.putExtra("status_teks", status_teks);
                                    // The order screen reads the coordinates as lat_awal/lng_awal
                                    // (pickup) and lat_tujuan/lng_tujuan (destination), not under
                                    // the JSON names.
                                    intent.putExtra("lat_awal", pick_up_loc_lat);
                                    intent.putExtra("lng_awal", pick_up_loc_lng);
                                    intent.putExtra("lat_tujuan", destination_loc_lat);
                                    intent.putExtra("lng_tujuan", destination_loc_lng);
                                    intent.putExtra("note", note);
                                    intent.putExtra("order_type", order_type);
                                    intent.putExtra("driver_type_id", driver_type_id);
                                    // finish() is called before startActivity, so back from
                                    // the order screen does not return here. The callback still goes on
                                    // to loading.hide() afterwards.
                                    finish();
                                    startActivity(intent);
                                }
                            }

                        }catch (JSONException e){
                            e.printStackTrace();
                            // A missing or mistyped key stops parsing before any screen is
                            // started, so the driver stays here and sees a toast.
                            Toast.makeText(OrderAktif.this,"Ada masalah saat mengambil data JSON. Silakan coba lagi.",Toast.LENGTH_LONG).show();
                        }

                        loading.hide();
                    }
                },
                new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error){
                        loading.hide();
                        Toast.makeText(OrderAktif.this,"Tidak ada koneksi internet atau gagal menghubungi server. Silakan coba lagi",Toast.LENGTH_LONG).show();
                    }
                }
        );

        // Add the request to the RequestQueue.
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        // Clears the whole cache of the shared VolleySingleton queue, not just this request's
        // entry, so cached responses from other screens are dropped too.
        queue.getCache().clear();
        // This request is neither cached nor answered from the cache.
        jsonArrayRequest.setShouldCache(false);
        queue.add(jsonArrayRequest);
    }

    public void setLayout()
    {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
    }

    public void setKlik()
    {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(loading!=null) {
            // dismiss() removes the dialog window, which the hide() calls in the callbacks leave
            // attached to this activity.
            loading.dismiss();
        }
    }
}
