/*
 * Shows the driver's position on a Google map, the driver's profile and daily balance, and an
 * online/offline switch. onViewCreated starts the MapView, connects a GoogleApiClient for fused
 * location and asks PetaPresenter for driver data. The presenter answers through the
 * PetaContract.View callbacks. showDriverData stores the Driver, starts or stops the background
 * location-sending service according to its status, and redraws the marker. Location flows from
 * onMapReady (last known fix or fixed fallback) and onConnected into startLocationUpdate, then
 * onLocationChanged, and every step writes the shared latitude/longitude fields before addMarker
 * draws them.
 */
package com.bralarel.nowcandriver.fitur.home

import android.Manifest
import android.annotation.TargetApi
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationListener
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.MapsInitializer
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.service.SendRealTimeLocationService
import com.bralarel.nowcandriver.util.Injection
import com.bralarel.nowcandriver.util.gone
import com.bralarel.nowcandriver.util.invisible
import com.bralarel.nowcandriver.util.visible
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

/**
 * Acts as the presenter's view and as its own listener for map readiness, GoogleApiClient
 * connection and fused location updates, so all of those callbacks land on this one instance.
 */
class PetaFragment : Fragment(),
        PetaContract.View,
        LocationListener,
        OnMapReadyCallback,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    private lateinit var apiService: ApiService
    private lateinit var mPresenter: PetaPresenter

    /**
     * Assigned only in showDriverData; setKlik and addMarker check isInitialized before reading
     * it, but the service helpers assume it is already set.
     */
    private lateinit var driverdata: Driver

    /**
     * Coordinates for the next marker; they stay 0.0 until onMapReady, showDriverData or
     * onLocationChanged writes them.
     */
    private var latitude = 0.toDouble()
    private var longitude =0.toDouble()
    private var mLocationRequest: LocationRequest? = null
    private var mGoogleApiClient: GoogleApiClient? = null

    private var mMap: GoogleMap? = null
    /**
     * Filled first by onMapReady from LocationManager, then replaced in onConnected by the fused
     * provider's last fix, which may be null.
     */
    private var mLastLocation: Location? = null
    private var mCurrentLocation: Location? = null

    val GET_NEW_LOCATION_TIMER = 10000L

    private lateinit var handler: Handler
    private lateinit var runnable: Runnable

    /**
     * Built by initSendLocationService; starting or stopping the service before showDriverData has
     * run would hit an uninitialized lateinit.
     */
    private lateinit var sendLocationService: Intent


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.frag_peta, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The MapView must get onCreate with the saved state before getMapAsync; its later
        // lifecycle calls are forwarded in onResume, onPause, onLowMemory and onDestroy.
        this.view!!.findViewById<MapView>(R.id.location_map).onCreate(savedInstanceState)
        this.view!!.findViewById<MapView>(R.id.location_map).getMapAsync(this)

        setKlik()

        mLocationRequest = LocationRequest()
        // The null check keeps one client if the view is recreated while this fragment instance
        // survives.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = GoogleApiClient.Builder(requireContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build()

        }
        if (mGoogleApiClient != null) {
            // connect returns at once; the outcome arrives later in onConnected or
            // onConnectionFailed.
            mGoogleApiClient?.connect()
        }

        apiService = ApiService.create()
        mPresenter = PetaPresenter(this@PetaFragment, apiService, Injection.provideDataRepository(activity!!.applicationContext))
        // The answer comes back through showDriverData; onResume asks again, so the first display
        // sends two requests.
        mPresenter.getDriverData()
        handler = Handler()
    }

    /**
     * Replaces the status panel's click listener, which reads driverdata when clicked rather than
     * when attached, so it sees the latest data from showDriverData.
     */
    fun setKlik() {

        view!!.findViewById<LinearLayout>(R.id.LL_online_status).setOnClickListener {
            val drivid = if (::driverdata.isInitialized) driverdata.id else null
            // Before the first showDriverData call, or without an id, the click does nothing.
            val intVal = drivid ?: return@setOnClickListener
            // Toggles the status: 0 asks the presenter for 1 and 1 asks for 0; null or any other
            // value does nothing.
            if (driverdata.status != null && driverdata.status == 0) {
                mPresenter.setDriverStatus(intVal, 1)

            } else if (driverdata.status != null && driverdata.status == 1) {
                mPresenter.setDriverStatus(intVal, 0)


            }
        }
    }


    override fun showMessage(message: String) {
        Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show()
    }


    @TargetApi(16)
    override fun showDriverData(driver: Driver) {

        driverdata = driver

        // The intent is rebuilt on every call so its id extra matches the driver just received.
        initSendLocationService()

        when {
            driverdata.status != null && driverdata.status == 1 -> {
                view!!.findViewById<TextView>(R.id.tv_online_status).text = "online"
                // Below API 16 only the older setBackgroundDrawable exists; the background
                // property setter needs API 16.
                if (Build.VERSION.SDK_INT < 16) {
                    view!!.findViewById<LinearLayout>(R.id.LL_online_status).setBackgroundDrawable(activity?.resources?.getDrawable(R.drawable.online_status))
                } else {
                    view!!.findViewById<LinearLayout>(R.id.LL_online_status).background = activity?.resources?.getDrawable(R.drawable.online_status)
                }

                startSendLocationService()
            }
            driverdata.status != null && driverdata.status == 0 -> {
                view!!.findViewById<TextView>(R.id.tv_online_status).text = "offline"
                if (Build.VERSION.SDK_INT < 16) {
                    view!!.findViewById<LinearLayout>(R.id.LL_online_status).setBackgroundDrawable(activity?.resources?.getDrawable(R.drawable.offline_status))
                } else {
                    view!!.findViewById<LinearLayout>(R.id.LL_online_status).background = activity?.resources?.getDrawable(R.drawable.offline_status)
                }

                stopSendLocationService()
            }
            // With a null status and a null id, neither the label nor the service changes.
            driverdata.status == null -> {
                // No status yet: register the driver as offline
                if (driverdata.id != null) {
                    val intVal = driverdata.id!!.toInt()
                    mPresenter.setDriverStatus(intVal, 0)

                }
            }
        }


        view!!.findViewById<TextView>(R.id.frag_drivertype).text = showDriverTypeText(driverdata.driver_type_id)

        // The current fix is assigned second so it wins over the last known one; with neither, the
        // fields keep the onMapReady fallback or 0.0.
        if (mLastLocation != null) {
            latitude = (mLastLocation as Location).getLatitude()
            longitude = (mLastLocation as Location).getLongitude()
        }
        if (mCurrentLocation != null) {
            latitude = (mCurrentLocation as Location).getLatitude()
            longitude = (mCurrentLocation as Location).getLongitude()
        }

        addMarker(latitude, longitude, "from showdriverdata")

        view!!.findViewById<LinearLayout>(R.id.driver_duration).gone()
        view!!.findViewById<TextView>(R.id.tv_fullname).text = driverdata.name

        // Screen width in pixels, e.g. 1080 gives a 216-pixel square for the profile picture
        // below.
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)

        val width = dm.widthPixels

        // Profile picture takes a fifth of the screen width
        val dividelebar = width / 5
        view!!.findViewById<CircleImageView>(R.id.iv_foto_profile)?.layoutParams?.height = dividelebar
        view!!.findViewById<CircleImageView>(R.id.iv_foto_profile)?.layoutParams?.width = dividelebar


        // NO_CACHE and NO_STORE skip Picasso's memory cache, so a picture replaced under the same
        // URL shows on the next refresh.
        Picasso.get()
                .load(driver.profile_pic)
                .placeholder(R.drawable.no_profile_image)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(dividelebar, dividelebar)
                .centerCrop()
                .into(view!!.findViewById<CircleImageView>(R.id.iv_foto_profile))


        setKlik()
    }


    override fun showLoading() {
        view!!.findViewById<ProgressBar>(R.id.pb_mainmaps)?.visible()
    }

    override fun hideLoading() {
        view!!.findViewById<ProgressBar>(R.id.pb_mainmaps)?.invisible()
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        mMap = googleMap
        mMap?.uiSettings?.isMyLocationButtonEnabled = false

        if (ActivityCompat.checkSelfPermission(activity?.applicationContext as Context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(activity?.applicationContext as Context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

        }

        // The built-in my-location layer stays off; the driver's position is shown only through
        // addMarker.
        mMap?.isMyLocationEnabled = false

        try {
            MapsInitializer.initialize(activity)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Picks the most accurate last fix among enabled providers, or null.
        mLastLocation = getLastKnownLocation()

        if (mLastLocation != null) {
            latitude = mLastLocation!!.latitude
            longitude = mLastLocation!!.longitude
        }

        // Fixed fallback coordinates used until a real fix arrives; no marker is drawn here, only
        // the fields are set.
        if (mLastLocation == null) {

            latitude = -2.563140
            longitude = 140.693681
        }
    }


    /**
     * Clears every map overlay first, so only one driver marker exists at a time, then centres the
     * camera at zoom 17.
     */
    fun addMarker(latitude: Double, longitude: Double, title: String) {

        mMap?.clear()
        val driverPosition = LatLng(latitude, longitude)
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(LatLng(latitude, longitude), 17.0f)
        mMap?.animateCamera(cameraUpdate)
        Log.d("driverlocsrc", title)

        var iconID = R.mipmap.ic_transport_ride

        // Driver type "2" or "5" gives the car icon and "3" the truck; any other type, or no
        // driver data yet, keeps the ride icon.
        when (if (::driverdata.isInitialized) driverdata.driver_type_id else null) {
            "2" -> iconID = R.mipmap.ic_car
            "5" -> iconID = R.mipmap.ic_car
            "3" -> iconID = R.mipmap.ic_truck
            else -> iconID = R.mipmap.ic_transport_ride
        }

        mMap?.addMarker(MarkerOptions().position(driverPosition).title("Lokasi Anda").icon(BitmapDescriptorFactory.fromResource(iconID)))
        // A successful marker placement hides the GPS error panel.
        view!!.findViewById<LinearLayout>(R.id.LL_gps_error)?.visibility = View.GONE
    }

    /**
     * Each fused update moves the marker and leaves the fix in mCurrentLocation for the next
     * showDriverData.
     */
    override fun onLocationChanged(location: Location) {
        mCurrentLocation = location
        latitude = mCurrentLocation!!.latitude
        longitude = mCurrentLocation!!.longitude

        addMarker(latitude, longitude, "from location changed")
    }

    override fun onConnected(bundle: Bundle?) {
        // Without either location permission it returns before requesting updates, so
        // onLocationChanged never fires and only showDriverData places the marker.
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        mLastLocation = LocationServices.FusedLocationApi
                .getLastLocation(mGoogleApiClient)
        if (mLastLocation != null) {
            Log.d("test", "lat=" + mLastLocation!!.latitude.toString())
            Log.d("test", "lng" + mLastLocation!!.longitude.toString())
        } else
            Log.d("test", "null")
        startLocationUpdate()
    }


    /**
     * Loops over enabled providers and keeps the fix with the smallest accuracy radius, e.g. gps
     * at 8 m beats network at 30 m; providers with no cached fix are skipped.
     */
    private fun getLastKnownLocation(): Location? {

        val mLocationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = mLocationManager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Any missing permission stops the search and returns null, even if an earlier
                // provider gave a fix.
                return null
            }
            val l = mLocationManager.getLastKnownLocation(provider) ?: continue
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {

                bestLocation = l
            }
        }
        return bestLocation

    }


    fun startLocationUpdate() {
        if (ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        // Uses the LocationRequest made in onViewCreated and registers this fragment as the
        // listener; onDestroy removes it.
        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)

    }


    override fun onConnectionFailed(connectionResult: ConnectionResult) {

    }

    override fun onConnectionSuspended(i: Int) {

    }


    /**
     * The action string plus setPackage limits the intent to this app's package; the driver id
     * travels as the "id" extra.
     */
    private fun initSendLocationService() {
        sendLocationService = Intent("com.bralarel.nowcandriver.service.LONGRUNSERVICE")
        sendLocationService.putExtra("id", driverdata.id)

        sendLocationService.setPackage(activity?.packageName)
    }


    /**
     * Puts the current id on the intent again, then starts the service only if isMyServiceRunning
     * does not find it already running.
     */
    private fun startSendLocationService() {
        sendLocationService.putExtra("id", driverdata.id)

        if (!isMyServiceRunning(SendRealTimeLocationService::class.java)) {
            // From Android O, background apps must use startForegroundService, and the started
            // service then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                activity?.startService(sendLocationService)
            } else {
                activity?.startForegroundService(sendLocationService)
            }
        }


    }


    /**
     * Uses the same intent as startSendLocationService, so stopService targets the same service.
     */
    private fun stopSendLocationService() {
        sendLocationService.putExtra("id", driverdata.id)


        if (!isMyServiceRunning(sendLocationService.javaClass)) {
            activity?.stopService(sendLocationService)

        }


    }


    /**
     * Compares the given class name with each running service's className; from Android O,
     * getRunningServices reports only this app's own services.
     */
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = activity?.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
        for (service in manager!!.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName() == service.service.className) {
                Log.i("isMyServiceRunning?", true.toString() + "")
                return true
            }

        }
        Log.i("isMyServiceRunning?", false.toString() + "")
        return false
    }


    override fun onLowMemory() {
        super.onLowMemory()
        view!!.findViewById<MapView>(R.id.location_map)?.onLowMemory()
    }


    override fun onResume() {
        super.onResume()
        view!!.findViewById<MapView>(R.id.location_map)?.onResume()
        // Refetching on every resume shows status or profile changes made while the fragment was
        // paused.
        mPresenter.getDriverData()

    }

    /**
     * Maps the driver_type_id string to a label; null or an unknown id, e.g. "7", gives the plain
     * "Driver".
     */
    fun showDriverTypeText(driverType: String?): String {
        when (driverType) {
            "1" -> return "Driver Motor"
            "2" -> return "Driver Mobil"
            "3" -> return "Driver Truk"
            "4" -> return "Driver Motor Ladies"
            "5" -> return "Driver Mobil Ladies"
        }
        return "Driver"
    }


    /**
     * Inserts the balance text unchanged, e.g. "150000" becomes "Rp 150000 (hari ini)".
     */
    override fun showTodayStat(saldo : String) {
        val stat ="Rp " + saldo + " (hari ini)"

        view!!.findViewById<TextView>(R.id.tv_balance).text = stat

    }

    override fun onDestroy() {
        view?.findViewById<MapView>(R.id.location_map)?.onDestroy()
        // The fused API needs a connected client, so updates are removed only while connected.
        if (mGoogleApiClient?.isConnected == true) LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)
        super.onDestroy()
    }


    override fun onPause() {
        super.onPause()
        view!!.findViewById<MapView>(R.id.location_map)?.onPause()
    }
}
