/*
 * Shows one courier order to a driver and lets them act on it, with KurirPresenter doing the
 * network work and calling back into the KurirContract.View methods here. onCreate sets up the
 * toolbar, map, image sizes, local driver id, review dialog and presenter, then reads order_id
 * from the intent and asks the presenter for that order. When showOrderData arrives, the order is
 * kept in kurirOrderData, the detail views are filled, the buttons get their actions and the map
 * gets markers and a route request. The show…View methods pick which action buttons are visible
 * for each order stage, and a local broadcast refetches the order while the screen is resumed.
 */
package com.bralarel.nowcandriver.fitur.kurir

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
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
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.model.Kurir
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

import kotlinx.android.synthetic.main.activity_order_kurir_detail.*
import kotlinx.android.synthetic.main.dialog_review.*

import java.util.TimeZone

class KurirActivity : AppCompatActivity(), KurirContract.View {

    /**
     * Assigned only inside the getMapAsync callback in initMap; setMapData and showPolyline read
     * it, so they need that callback to have run first.
     */
    private lateinit var mMap: GoogleMap

    private var dataRepository: DataRepository? = null

    private lateinit var kurirPresenter: KurirPresenter

    /**
     * Read from the intent in getIntentData and used as the key for every presenter call; being
     * lateinit, it must be set before getOrderDetail or any button action runs.
     */
    private lateinit var orderId: String
    /**
     * Starts at 0, is first filled from the locally stored driver record, and is then replaced by
     * the order's own driver_id whenever showOrderData receives one.
     */
    private var driverId: Int = 0
    private var isReviewed = false
    /**
     * Built in initStatusChangeReceiver; onResume registers it and onPause unregisters it, so it
     * only reacts while the activity is in the foreground.
     */
    private var broadcastReceiver: BroadcastReceiver? = null
    private lateinit var mIntentFilter: IntentFilter

    private lateinit var apiService: ApiService

    private lateinit var dialog: Dialog

    private lateinit var timezone: String

    /**
     * Profile image target size in pixels, set by photoUtil before any order data is shown and
     * passed to Picasso's resize in initOjekView.
     */
    private var tinggi: Int = 0
    private var lebar: Int = 0

    /**
     * Filled only by showOrderData; every view filler, click handler and map method below reads it
     * and assumes it has been set.
     */
    private lateinit var kurirOrderData: Kurir

    /**
     * The order of calls matters: initPresenter must come before getOrderDetail, and getIntentData
     * must come before it so orderId is set.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_kurir_detail)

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
     * Any STATUS_ORDER_UPDATED local broadcast, whatever its extras, shows a toast and reloads the
     * same order, which refreshes views and buttons through showOrderData and the stage callbacks.
     */
    fun initStatusChangeReceiver() {
        broadcastReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                Toast.makeText(this@KurirActivity, "Canceled", Toast.LENGTH_SHORT).show()
                kurirPresenter.getOrderDetail(orderId)
            }
        }

        mIntentFilter = IntentFilter(Const.STATUS_ORDER_UPDATED)
    }

    fun getIntentData() {
        // The intent must carry the order_id string extra, because orderId is a non-null lateinit
        // String.
        orderId = intent.getStringExtra("order_id")
    }

    fun getOrderDetail() {
        kurirPresenter.getOrderDetail(orderId)
    }

    fun initToolbar() {
        toolbar.setNavigationIcon(R.mipmap.ic_back_white)
        toolbar.setNavigationOnClickListener {
            finish()
        }
    }

    fun initPresenter() {
        // The same ApiService instance is handed to the presenter, and the device info from
        // getDeviceInfo is set as the presenter's request header before any request goes out.
        apiService = ApiService.create()
        kurirPresenter = KurirPresenter(this, apiService)

        // timezone keeps the device's default zone id, such as a region/city id, but nothing below
        // reads it.
        timezone = TimeZone.getDefault().id

        kurirPresenter.setHeader(getDeviceInfo())
    }

    fun initDialog() {
        // The review dialog is built once here and reused by showReviewView and hideReviewView;
        // its views are reached through the dialog_review synthetic properties.
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_review)
    }

    fun getDriverLocalId() {
        // Reads the stored driver list asynchronously and takes the id of its first entry when it
        // is non-null; the not-available and error cases leave driverId at its current value.
        Injection.provideDataRepository(this).getDriver(object : DataSource.GetDriverDBCallback {
            override fun onDataLoaded(driver: List<Driver>) {
                driver[0].id?.let {
                    driverId = it
                }
            }

            override fun onDataNotAvailable() {
            }

            override fun onError(errorMessage: String?) {
            }
        })
    }

    @Suppress("MissingPermission")
    fun initMap(savedInstanceState: Bundle?) {
        // MapView needs the activity's lifecycle forwarded to it, starting with onCreate here;
        // onResume, onPause, onLowMemory and onDestroy below forward the rest.
        location_map.onCreate(savedInstanceState)

        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)
        // The map takes a third of the screen height, for example 1920 px tall gives a 640 px map.
        val height = (dm.heightPixels / 3)
        val params = location_map.layoutParams
        params.height = height
        location_map.layoutParams = params

        // The map arrives later on the main thread, so mMap is not usable until this callback
        // runs; the built-in my-location button is turned off while the location layer is switched
        // on, when a location permission is granted. An order that came first is drawn here.
        location_map.getMapAsync { googleMap ->
            mMap = googleMap
            mMap.uiSettings.isMyLocationButtonEnabled = false

            if (ActivityCompat.checkSelfPermission(applicationContext,
                            Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(applicationContext,
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                // missing location permissions are not requested here
            } else {
                mMap.isMyLocationEnabled = true
            }

            try {
                MapsInitializer.initialize(applicationContext)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (::kurirOrderData.isInitialized) setMapData()
        }
    }

    fun setMapData() {
        val fromLoc = LatLng(kurirOrderData.pickup_loc_lat, kurirOrderData.pickup_loc_lng)
        val toLoc = LatLng(kurirOrderData.destination_loc_lat, kurirOrderData.destination_loc_lng)

        // The camera centres on the pickup point at zoom level 12, not on the midpoint of the
        // route.
        val update = CameraUpdateFactory.newLatLngZoom(fromLoc, 12f)
        mMap.animateCamera(update)

        Log.d("test-x", fromLoc.toString() + "||" + toLoc.toString())

        // Pickup gets a green marker and destination a yellow one; each call to setMapData first
        // clears the markers and route of the previous call.
        mMap.clear()
        mMap.addMarker(MarkerOptions().position(fromLoc).title("Dari")
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_GREEN)))
        mMap.addMarker(MarkerOptions().position(toLoc).title("Tujuan")
                .icon(BitmapDescriptorFactory
                        .defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)))

        // Asks the presenter for the route between the two points; showPolyline colours and draws
        // whatever PolylineOptions it is handed.
        kurirPresenter.getPolylineData(fromLoc, toLoc)
    }

    fun photoUtil() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        // For a 1080×1920 screen this gives tinggi 320 and lebar 360, so profile photos are
        // resized to 360×320 and then centre-cropped.
        tinggi = (dm.heightPixels)
        tinggi = (tinggi / 6)
        lebar = (dm.widthPixels)
        lebar = (lebar / 3)
    }

    fun initOjekView() {
        // The driver block is shown only when the order already has a driver_id; otherwise it is
        // removed from layout.
        if (kurirOrderData.driver_id != null){
            visible(LL_driver)
            // toString on a null driver_name gives the text "null" rather than an empty field.
            tv_fullname_driver.text = kurirOrderData.driver_name.toString()
            tv_handphone_driver.text = kurirOrderData.phone_number_driver

            Picasso.get()
                    .load(kurirOrderData.profile_pic_driver)
                    .placeholder(R.drawable.no_profile_image)
                    .resize(lebar, tinggi)
                    .centerCrop()
                    .into(iv_profile_driver, object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError(e: Exception?) {

                        }
                    })
        } else {
            gone(LL_driver)
        }
        Picasso.get()
                .load(kurirOrderData.profile_pic_user)
                .placeholder(R.drawable.no_profile_image)
                .resize(lebar, tinggi)
                .centerCrop()
                .into(iv_profile_user, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception?) {

                    }
                })
        tv_fullname_konsumen.text = kurirOrderData.user_name.toString()
        tv_handphone_konsumen.text = kurirOrderData.phone_number_user
        tv_alamat_awal.text = kurirOrderData.pickup_address
        // String templates print null parts as "null", so a missing address_detail appears
        // literally after the address.
        tv_alamat_tujuan.text = "${kurirOrderData.address} ${kurirOrderData.address_detail}"
        tv_total_harga.text = kurirOrderData.price.toString()
        tv_total_jarak.text = kurirOrderData.distance.toString() + " Km"
        // Types 1 and 4 show the motor icon, 2, 3 and 5 the car icon; any other value leaves both
        // icons as they were.
        when(kurirOrderData.driver_type_id){
            1, 4 -> {
                visible(iv_motor)
                gone(iv_mobil)
            }
            2, 3, 5 -> {
                gone(iv_motor)
                visible(iv_mobil)
            }
        }
        // The label is the type name plus the order-type text on a second line; for type 4 with
        // order_type 2 this gives "Motor Ladies" then "Antar Barang".
        when (kurirOrderData.driver_type_id){
            1 -> {
                tv_order_type.text = "Motor" + "\n" + getOrderTypeText(kurirOrderData.order_type)
            }
            2 -> {
                tv_order_type.text = "Mobil" + "\n" + getOrderTypeText(kurirOrderData.order_type)
            }
            3 -> {
                tv_order_type.text = "Truk" + "\n" + getOrderTypeText(kurirOrderData.order_type)
            }
            4 -> {
                tv_order_type.text = "Motor Ladies" + "\n" + getOrderTypeText(kurirOrderData.order_type)
            }
            5 -> {
                tv_order_type.text = "Mobil Ladies" + "\n" + getOrderTypeText(kurirOrderData.order_type)
            }
        }
        // The synthetic view may be null, so it is made visible only when it exists in the layout.
        LL_keterangan?.also {
            visible(LL_keterangan)
        }

        // Sender, receiver and goods details are shown as five labelled lines in one text view.
        tv_keterangan.text = "Nama Pengirim : ${kurirOrderData.sender_name}" + "\n" +
        "NoHP Pengirim : ${kurirOrderData.sender_phone_number}" + "\n" +
        "Nama Penerima : ${kurirOrderData.receiver_name}" + "\n" +
        "NoHP Penerima : ${kurirOrderData.receiver_phone_number}" + "\n" +
        "Barang : ${kurirOrderData.note}"
    }

    /**
     * Maps the order type id to its label; null or any id not listed, such as 5, gives an empty
     * string.
     */
    fun getOrderTypeText(id: Int?): String{
        return when(id){
            1 -> "Jemput Aku"
            2 -> "Antar Barang"
            3 -> "Pergi Belanja"
            4 -> "Belikan Makan"
            13 -> "Marketplace"
            else -> ""
        }
    }

    /**
     * Called again on every showOrderData, so each setOnClickListener replaces the earlier
     * listener rather than stacking a second one.
     */
    fun initClick(){
        btn_ambil_order.setOnClickListener {
            // Accept, reject and cancel send both orderId and driverId, while the pickup,
            // delivering and drop steps send only orderId.
            kurirPresenter.doAcceptOrder(orderId, driverId)
        }

        btn_reject.setOnClickListener {
            kurirPresenter.doRejectOrder(orderId, driverId)
        }

        btn_cancel.setOnClickListener {
            kurirPresenter.doCancelOrder(orderId, driverId)
        }

        btn_drop.setOnClickListener {
            kurirPresenter.doDropBarang(orderId)
        }

        btn_pickup.setOnClickListener {
            kurirPresenter.doPickUpBarang(orderId)
        }

        btn_delivering_good.setOnClickListener {
            kurirPresenter.doDeliveryBarang(orderId)
        }

        btn_sms.setOnClickListener {
            // Opens an sms URI for the customer's number, letting the messaging app prefill the
            // recipient.
            val uri = Uri.fromParts("sms", kurirOrderData.phone_number_user, null)
            val smsIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(smsIntent)
        }

        btn_telp.setOnClickListener {
            val uri = Uri.parse("tel:${kurirOrderData.phone_number_user}")
            // ACTION_CALL places the call straight away instead of opening the dialer.
            val phoneIntent = Intent(Intent.ACTION_CALL, uri)

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // the call permission is not requested here, so no call is placed
            } else {
                startActivity(phoneIntent)
            }
        }

        btn_wa.setOnClickListener {
            // Opens a web chat link for the customer's number in whichever app handles the URL.
            val url = "https://api.whatsapp.com/send?phone=${kurirOrderData.phone_number_user}"
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        }

        btn_navigasi.setOnClickListener {
            // Builds a maps directions URL with saddr as pickup and daddr as destination, each
            // written as latitude,longitude.
            val mapsIntent = Intent(Intent.ACTION_VIEW, Uri.parse
            ("http://maps.google.com/maps?saddr="+kurirOrderData.pickup_loc_lat+","+kurirOrderData.pickup_loc_lng+
                    "&daddr="+kurirOrderData.destination_loc_lat+","+kurirOrderData.destination_loc_lng));
            startActivity(mapsIntent)
        }
    }

    override fun showOrderData(kurir: Kurir) {
        // The order must be stored before the three calls below, since each of them reads
        // kurirOrderData.
        this.kurirOrderData = kurir

        kurir.driver_id?.let {
            driverId = it
        }

        initOjekView()
        initClick()
        // Before the map is ready, its callback draws the order instead.
        if (::mMap.isInitialized) setMapData()
    }

    /**
     * Stage before acceptance: only accept and reject are offered.
     */
    override fun showConfirmView() {
        visible(btn_ambil_order)
        visible(btn_reject)

        gone(btn_cancel)
        gone(btn_delivering_good)
        gone(btn_pickup)
        gone(btn_drop)
    }

    /**
     * Accepted stage: the driver can cancel or mark the goods as picked up.
     */
    override fun showOjekJemputView() {
        gone(btn_ambil_order)
        gone(btn_reject)

        visible(btn_cancel)
        visible(btn_pickup)

        gone(btn_delivering_good)
        gone(btn_drop)
    }

    /**
     * Goods picked up: only the delivering action remains.
     */
    override fun showOjekBarangDiambilView() {
        visible(btn_delivering_good)

        gone(btn_ambil_order)
        gone(btn_reject)
        gone(btn_cancel)
        gone(btn_pickup)
        gone(btn_drop)
    }

    /**
     * While delivering: only the drop action is shown.
     */
    override fun showOjekAntarView() {
        gone(btn_ambil_order)
        gone(btn_reject)
        gone(btn_cancel)
        gone(btn_pickup)

        visible(btn_drop)
        gone(btn_delivering_good)
    }

    /**
     * Finished order: every action button is removed.
     */
    override fun showOrderDoneView() {
        gone(btn_ambil_order)
        gone(btn_reject)
        gone(btn_cancel)
        gone(btn_pickup)
        gone(btn_drop)
        gone(btn_delivering_good)
    }

    override fun setReviewedStatus(review: Boolean) {
        isReviewed = review
    }

    /**
     * Code 1 means a reject and closes the screen; code 2 means a cancel and keeps it open; any
     * other code does nothing.
     */
    override fun showRejectAndCancel(code: Int) {
        when(code){
            1 -> {
                Toast.makeText(this, "Anda Melakukan Reject Order", Toast.LENGTH_SHORT).show()
                finish()
            }
            2 -> {
                Toast.makeText(this, "Anda Melakukan Cancel Order", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun showReviewView() {
        // The listener is set each time the dialog is shown, reading the star rating and text at
        // click time and sending them with the order's id as a string.
        dialog.btn_kirim_review.setOnClickListener {
            val ratingUser = dialog.ratingbar_user.rating.toDouble()
            val reviewMessage = dialog.et_review_message.text.toString()
            kurirPresenter.doReviewOrder(kurirOrderData.id.toString(), ratingUser, reviewMessage)
        }

        // Shown through runOnUiThread so the presenter may call this from a background thread.
        runOnUiThread {
            dialog.show()
        }
    }

    override fun showPolyline(lineOptions: PolylineOptions) {
        // The route colour is set here, overriding whatever colour the options arrived with.
        lineOptions.color(ContextCompat.getColor(this, R.color.biru))
        mMap.addPolyline(lineOptions)
    }

    override fun hideReviewView() {
        // Both hide and dismiss run on the UI thread; dismiss removes the dialog window, and the
        // same Dialog object stays available for the next showReviewView.
        runOnUiThread {
            dialog.hide()
            dialog.dismiss()
        }
    }

    override fun updateKeterangan(message: String) {
        tv_status.text = message
    }

    override fun showAlertDenda(message: String) {
        // A fresh dialog is made for each call; cancelling it, by back press or touch outside,
        // also closes this activity.
        val alertDialog = Dialog(this)
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        alertDialog.setContentView(R.layout.dialog_success)

        val mPesan = alertDialog.findViewById<TextView>(R.id.tv_pesan)
        val mJudul = alertDialog.findViewById<TextView>(R.id.text)
        mJudul.text = "Denda"
        mPesan.text = message

        alertDialog.setOnCancelListener {
            alertDialog.dismiss()
            finish()
        }

        alertDialog.show()
    }

    override fun showLoading() {
        // The synthetic progress bar may be null, so it is shown only when it is present.
        pb_ojek_detail?.also {
            visible(pb_ojek_detail)
        }
    }

    override fun hideLoading() {
        invisible(pb_ojek_detail)
    }

    override fun showError(message: String) {
        // The message is ignored and a generic internet error toast is shown instead.
        showToastInternetError(this)
    }

    override fun onLowMemory() {
        location_map?.also { it.onLowMemory() }
        super.onLowMemory()
    }

    override fun onResume() {
        location_map?.also { it.onResume() }
        super.onResume()
        if (broadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver!!, mIntentFilter)
        }
    }

    override fun onPause() {
        location_map?.also { it.onPause() }
        // Any exception from unregistering is swallowed so onPause always reaches super.onPause.
        try {
            if (broadcastReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver!!)
            }
        }catch (e: Exception){
        }
        super.onPause()
    }

    override fun onDestroy() {

        location_map?.also { it.onDestroy() }
        kurirPresenter.disposable?.dispose()
        super.onDestroy()
    }

}
