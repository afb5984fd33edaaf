/*
 * Shows one ride order to a driver and lets the driver move it through accept, pickup, drop,
 * cancel and review. onCreate reads the order id from the launching intent and asks OjekPresenter
 * for the order. The presenter answers through the OjekContract.View callbacks. showOrderData
 * fills the views, wires the buttons and draws the map. The status callbacks (showConfirmView,
 * showOjekJemputView and the rest) only switch which action buttons are visible. The map arrives
 * asynchronously through getMapAsync. A local broadcast for Const.STATUS_ORDER_UPDATED, listened
 * for only while the screen is resumed, makes the screen fetch the order again.
 */
package com.bralarel.nowcandriver.fitur.ojek

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.model.Order
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.DataSource
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.util.Const
import com.bralarel.nowcandriver.util.Injection
import com.bralarel.nowcandriver.util.getDeviceInfo
import com.bralarel.nowcandriver.util.gone
import com.bralarel.nowcandriver.util.invisible
import com.bralarel.nowcandriver.util.showToastInternetError
import com.bralarel.nowcandriver.util.visible
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import kotlinx.android.synthetic.main.activity_order_detail.*
import kotlinx.android.synthetic.main.dialog_review.*

import java.util.TimeZone

/**
 * Passive view for OjekPresenter: it forwards button taps to the presenter and renders whatever
 * the presenter calls back with.
 */
class OjekActivity : AppCompatActivity(), OjekContract.View {
    private lateinit var ojekPresenter: OjekPresenter
    private lateinit var apiService: ApiService
    private lateinit var timezone:String
    private lateinit var dialog: Dialog
    /**
     * Assigned only in showOrderData. The click handlers, setMapData and showReviewView read it,
     * so they must run after the first order arrives.
     */
    private lateinit var orderData : Order
    private lateinit var orderId:String
    /**
     * Set inside onMapReady, so setMapData and showPolyline depend on the map callback having
     * already fired.
     */
    private lateinit var mMap: GoogleMap
    private lateinit var mIntentFilter : IntentFilter
    /**
     * Created in initStatusChangeReceiver, registered in onResume and unregistered in onPause.
     */
    private var broadcastReceiver : BroadcastReceiver? = null
    private var dataRepository : DataRepository? = null
    /**
     * Starts at 0 and is first filled from the locally stored driver. showOrderData then
     * overwrites it with the order's driver_id when that is present.
     */
    private var driverId : Int = 0
    private var isReviewed = false
    /**
     * tinggi and lebar are the resize target for both profile photos, computed by photoUtil before
     * any image loads.
     */
    private var tinggi : Int = 0
    private var lebar: Int = 0


    /**
     * The order matters. photoUtil must set the photo size before images load, and initPresenter
     * must run before getOrderDetail uses ojekPresenter. getIntentData must supply orderId, and
     * initStatusChangeReceiver must build mIntentFilter before onResume registers with it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)
        initToolbar()
        initMap(savedInstanceState)
        photoUtil()
        getDriverLocalId()
        initDialog()
        initPresenter()
        getIntentData()
        getOrderDetail()
        initStatusChangeReceiver()
    }

    /**
     * On any status broadcast the receiver shows a short toast and reloads the order. The
     * presenter then re-sends the data and the matching button view.
     */
    fun initStatusChangeReceiver(){
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Toast.makeText(this@OjekActivity,"Canceled",Toast.LENGTH_SHORT).show()
                ojekPresenter.getOrderDetail(orderId)
            }
        }
        mIntentFilter = IntentFilter(Const.STATUS_ORDER_UPDATED)
    }

    fun getIntentData(){
        // The !! throws if the activity was started without an "order_id" extra.
        orderId = intent.getStringExtra("order_id")!!
    }

    /**
     * The result comes back asynchronously through showOrderData.
     */
    fun getOrderDetail(){
        ojekPresenter.getOrderDetail(orderId)
    }

    fun initToolbar(){
        this.toolbar.setNavigationIcon(R.mipmap.ic_back_white)
        this.toolbar.setNavigationOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    fun initPresenter(){
        apiService = ApiService.create()
        ojekPresenter = OjekPresenter(this,apiService)
        timezone = TimeZone.getDefault().id
        // Every presenter request carries the device info passed here as a header.
        ojekPresenter.setHeader(getDeviceInfo())

    }

    fun initDialog(){
        // The review dialog is built once and reused by showReviewView and hideReviewView.
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_review)
    }

    fun getDriverLocalId(){
        val dataRepository = Injection.provideDataRepository(this)
        dataRepository.getDriver(object : DataSource.GetDriverDBCallback{
            override fun onDataLoaded(driver: List<Driver>) {
                // Takes the first driver row from the local store and leaves driverId unchanged if
                // that row has no id.
                driver[0].id?.let { driverId = it }
            }

            override fun onDataNotAvailable() {
            }

            override fun onError(errorMessage: String?) {
            }

        })
    }

    fun initMap(savedInstanceState: Bundle?){
        location_map.onCreate(savedInstanceState)
        var displayMetrics = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The map gets one third of the screen height; for example, 1920 px gives a 640 px map.
        var height = displayMetrics.heightPixels/3
        var params = location_map.getLayoutParams();
        params.height = height
        location_map.layoutParams = params
        location_map.getMapAsync(object : OnMapReadyCallback {
            override fun onMapReady(googleMap: GoogleMap?) {
                // Keeps the ready map for markers and polylines; the built-in my-location button
                // is hidden while the location layer is switched on, when a location permission is
                // granted. An order that came first is drawn here.
                mMap = googleMap!!
                mMap.uiSettings.isMyLocationButtonEnabled = false
                if (ActivityCompat.checkSelfPermission(applicationContext,
                                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(applicationContext,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                } else {
                    mMap.isMyLocationEnabled = true
                }
                try {
                    MapsInitializer.initialize(applicationContext)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                if (::orderData.isInitialized) setMapData()
            }
        })
    }

    /**
     * Clears the previous markers and route, centers the camera on the pickup point at zoom 12 and
     * adds a green pickup marker and a yellow destination marker. It then asks the presenter for
     * the route, which returns through showPolyline.
     */
    fun setMapData(){
        var fromLoc = LatLng(orderData.pickup_loc_lat,orderData.pickup_loc_lng)
        var toLoc = LatLng(orderData.destination_loc_lat,orderData.destination_loc_lng)
        var camera = CameraUpdateFactory.newLatLngZoom(fromLoc,12f)
        mMap.animateCamera(camera)
        mMap.clear()
        Log.d("test-x",fromLoc.toString()+"||"+toLoc.toString())
        mMap.addMarker(MarkerOptions().position(fromLoc).title("Dari").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
        mMap.addMarker(MarkerOptions().position(toLoc).title("Tujuan").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)))
        ojekPresenter.getPolylineData(fromLoc,toLoc)
    }

    /**
     * Derives the photo size from the screen: on 1080x1920 pixels, tinggi becomes 320 and lebar
     * 360.
     */
    fun photoUtil(){
        var displayMetrics = DisplayMetrics()
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics)
        tinggi = displayMetrics.heightPixels
        tinggi = tinggi/6
        lebar = displayMetrics.widthPixels
        lebar = lebar/3
    }

    /**
     * Driver name, phone and photo appear only once the order has a driver_id; otherwise the whole
     * driver block is removed from the layout.
     */
    fun initOjekView(){
        if(orderData.driver_id != null){
            LL_driver.visible()
            tv_fullname_driver.setText(orderData.driver_name.toString())
            tv_handphone_driver.setText(orderData.phone_number_driver)
            Picasso.get().load(orderData.profile_pic_driver).
                    placeholder(R.drawable.no_profile_image).
                    resize(lebar,tinggi).centerCrop().
                    into(iv_profile_driver,object : Callback {
                        override fun onSuccess() {
                        }

                        override fun onError(e: Exception?) {
                        }
                    })
        }
        else{
            LL_driver.gone()
        }
        // The customer photo is always loaded, resized and center-cropped into the same box as the
        // driver photo.
        Picasso.get().load(orderData.profile_pic_user).
                placeholder(R.drawable.no_profile_image).
                resize(lebar,tinggi).centerCrop().
                into(iv_profile_user,object : Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: Exception?) {
                    }
                })
        tv_fullname_konsumen.setText(orderData.user_name.toString())
        tv_handphone_konsumen.setText(orderData.phone_number_user)
        tv_alamat_awal.setText(orderData.pickup_address)
        // The destination line is the address and its detail joined by one space.
        tv_alamat_tujuan.setText(orderData.address+" "+orderData.address_detail)
        tv_total_harga.setText(orderData.price.toString())
        tv_total_jarak.setText(orderData.distance.toString()+" Km")

        // Types 1 and 4 show the motorbike icon and types 2, 3 and 5 the car icon. Any other value
        // leaves both icons as the layout set them.
        when(orderData.driver_type_id){
            1,4->{
                iv_motor.visible()
                iv_mobil.gone()
            }
            2,3,5->{
                iv_motor.gone()
                iv_mobil.visible()
            }else->{

        }

        }

        // The label is the vehicle word, a newline, then the order type text. For example, driver
        // type 2 with order type 3 gives "Mobil\nPergi Belanja". Unknown driver types leave the
        // label untouched.
        when(orderData.driver_type_id){
            1->{
                tv_order_type.setText("Motor\n"+getOrderTypeText(orderData.order_type))
            }
            2->{
                tv_order_type.setText("Mobil\n"+getOrderTypeText(orderData.order_type))
            }
            3->{
                tv_order_type.setText("Truk\n"+getOrderTypeText(orderData.order_type))
            }
            4->{
                tv_order_type.setText("Motor Ladies\n"+getOrderTypeText(orderData.order_type))
            }
            5->{
                tv_order_type.setText("Mobil Ladies\n"+getOrderTypeText(orderData.order_type))
            }else->{
            }
        }
    }

    /**
     * Any unmatched id, null included, returns an empty string, so the label then ends with just
     * the newline.
     */
    fun getOrderTypeText(id:Int?) : String{
        when(id){
            1-> return "Jemput Aku"
            2-> return "Antar Barang"
            3-> return "Pergi Belanja"
            4-> return "Belikan Makan"
            13-> return "Marketplace"
            else -> {return ""}
        }
    }

    /**
     * Runs on every showOrderData and replaces the earlier listeners. The lambdas read orderData
     * when tapped, so they always use the latest order.
     */
    fun initClick(){
        btn_ambil_order.setOnClickListener{
           // Accept, reject and cancel send both the order id and driverId; pickup and drop send
           // only the order id.
           ojekPresenter.doAcceptOrder(orderId,driverId)
        }

        btn_reject.setOnClickListener{
            ojekPresenter.doRejectOrder(orderId,driverId)
        }

        btn_cancel.setOnClickListener{
            ojekPresenter.doCancelOrder(orderId,driverId)
        }

        btn_drop.setOnClickListener{
            ojekPresenter.doDropPenumpang(orderId)
        }

        btn_pickup.setOnClickListener{
            ojekPresenter.doPickUpPenumpang(orderId)
        }

        btn_sms.setOnClickListener{
            // fromParts builds an sms: URI addressed to the customer's number for the messaging
            // app.
            val smsIntent = Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", orderData.phone_number_user, null))
            startActivity(smsIntent)
        }

        btn_telp.setOnClickListener{
            // ACTION_CALL places the call directly instead of opening the dialer; it needs the
            // call permission, so without it no call is placed.
            val phoneIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderData.phone_number_user))
            if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            } else {
                startActivity(phoneIntent)
            }
        }

        btn_wa.setOnClickListener{

            // Opens the WhatsApp send link for the customer's number through any app that handles
            // the URL.
            val url = "https://api.whatsapp.com/send?phone="+orderData.phone_number_user
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }

        btn_navigasi.setOnClickListener{
            // Opens Google Maps directions with the pickup as start (saddr) and the destination as
            // end (daddr).
            val intent = Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?"+ "saddr="+orderData.pickup_loc_lat+","+orderData.pickup_loc_lng+"&daddr="+orderData.destination_loc_lat+","+orderData.destination_loc_lng))
            startActivity(intent)
        }
    }

    /**
     * orderData and driverId must be set first, because the view filling, click wiring and map
     * drawing that follow all read them.
     */
    override fun showOrderData(order: Order) {
        orderData = order
        orderData.driver_id?.let { driverId=it }
        initOjekView()
        initClick()
        // Before the map is ready, its callback draws the order instead.
        if (::mMap.isInitialized) setMapData()
    }

    /**
     * Awaiting a decision: only accept and reject are offered.
     */
    override fun showConfirmView() {
        btn_ambil_order.visible()
        btn_reject.visible()
        btn_cancel.gone()
        btn_pickup.gone()
        btn_drop.gone()
    }

    /**
     * Accepted and heading to the customer: the driver can cancel or mark the pickup.
     */
    override fun showOjekJemputView() {
        btn_ambil_order.gone()
        btn_reject.gone()
        btn_cancel.visible()
        btn_pickup.visible()
        btn_drop.gone()
    }

    /**
     * Passenger on board: only drop is offered.
     */
    override fun showOjekAntarView() {
        btn_ambil_order.gone()
        btn_reject.gone()
        btn_cancel.gone()
        btn_pickup.gone()
        btn_drop.visible()
    }

    /**
     * Finished order: every action button is removed.
     */
    override fun showOrderDoneView() {
        btn_ambil_order.gone()
        btn_reject.gone()
        btn_cancel.gone()
        btn_pickup.gone()
        btn_drop.gone()
    }

    override fun setReviewedStatus(review: Boolean) {
        isReviewed = review
    }

    /**
     * Code 1 (reject) closes the screen. Code 2 (cancel) only shows a toast and stays open. Other
     * codes do nothing.
     */
    override fun showRejectAndCancel(code: Int) {
        if (code == 1){
            Toast.makeText(this,"Anda Melakukan Reject Order",Toast.LENGTH_SHORT).show()
            finish()
        }
        else if (code == 2 ){
            Toast.makeText(this,"Anda Melakukan Cancel Order",Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The send button is rebound on each call. It submits the star rating as a double and the
     * typed message under the order id. The dialog is shown through runOnUiThread, which posts to
     * the main thread when called from another thread.
     */
    override fun showReviewView() {
        dialog.btn_kirim_review.setOnClickListener{
            var starCount = dialog.ratingbar_user.rating.toDouble()
            var message = dialog.et_review_message.text.toString()
            ojekPresenter.doReviewOrder(orderData.id.toString(),starCount,message)
        }
        runOnUiThread {
            dialog.show()
        }
    }

    override fun showPolyline(lineOptions: PolylineOptions) {
        // Colors the route with R.color.biru before adding it to the map.
        lineOptions.color(ContextCompat.getColor(this, R.color.biru))
        mMap.addPolyline(lineOptions)
    }

    /**
     * Hides and then dismisses the shared review dialog on the main thread.
     */
    override fun hideReviewView(){
        runOnUiThread {
            dialog.hide()
            dialog.dismiss()
        }
    }

    override fun updateKeterangan(message:String){
        tv_status.setText(message)
    }

    /**
     * Builds a new dialog on every call. Cancelling it, by back or by tapping outside, also closes
     * this activity.
     */
    override fun showAlertDenda(message: String) {
        var alertd = Dialog(this)
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertd.setContentView(R.layout.dialog_success)
        val pesan = alertd.findViewById<TextView>(R.id.tv_pesan)
        alertd.findViewById<TextView>(R.id.text).setText("Denda")
        pesan.setText(message)
        alertd.setOnCancelListener(object : DialogInterface.OnCancelListener{
            override fun onCancel(dialog: DialogInterface?) {
                alertd.dismiss()
                finish()
            }
        })
        alertd.show()
    }

    override fun showLoading() {
        if(pb_ojek_detail != null){
            pb_ojek_detail.visible()
        }
    }

    override fun hideLoading() {
        pb_ojek_detail.invisible()
    }

    /**
     * The given message is ignored; a generic internet-error toast is shown instead.
     */
    override fun showError(message: String) {
        showToastInternetError(this)
    }

    /**
     * MapView must receive the host's lifecycle events, so each callback forwards to location_map.
     */
    override fun onLowMemory() {
        if(location_map != null){
            location_map.onLowMemory()
        }
        super.onLowMemory()
    }

    override fun onResume() {
        if(location_map != null){
            location_map.onResume()
        }
        // The receiver is registered only while the screen is resumed. A status broadcast sent
        // while paused is not received and does not refresh the order.
        super.onResume()
        broadcastReceiver?.let {
            LocalBroadcastManager.getInstance(this).registerReceiver(it, mIntentFilter)
        }

    }

    override fun onPause() {
        if(location_map != null){
            location_map.onPause()
        }
        // Any exception thrown while unregistering is swallowed, so pausing always continues to
        // super.onPause.
        try {
            if(broadcastReceiver != null)
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver!!)
        }
        catch (e:Exception){}

        super.onPause()
    }

    override fun onDestroy() {
        if(location_map != null){
            location_map.onDestroy()
        }
        ojekPresenter.disposable?.dispose()
        super.onDestroy()
    }

}
