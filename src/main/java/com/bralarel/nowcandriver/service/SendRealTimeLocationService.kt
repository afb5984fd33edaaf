/*
 * Runs as a foreground Android service that tracks the driver's position through fused location
 * updates, posts it to the server every 15 seconds, and marks the driver offline when the service
 * ends or its task is removed. onCreate seeds the coordinates from the most accurate cached
 * provider fix, loads the driver id from the local repository and builds the Google API client.
 * onStartCommand starts the repeating timer once, connects the client and shows the notification,
 * or stops the service for "ACTION_STOP". After onConnected requests updates, onLocationChanged
 * overwrites the shared latitude and longitude fields that each timer tick reads through the
 * main-thread Handler.
 */
package com.bralarel.nowcandriver.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.support.v4.app.ActivityCompat
import android.support.v4.app.NotificationCompat
import android.util.Log

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.DataSource
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.fitur.home.HomeActivity
import com.bralarel.nowcandriver.util.Injection

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.util.Timer
import java.util.TimerTask

class SendRealTimeLocationService : Service(),
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener,
    com.google.android.gms.location.LocationListener {

    internal lateinit var apiService: ApiService
    internal lateinit var dataRepository: DataRepository
    internal var disposable: Disposable? = null

    internal val TAG = "SendRealTimeLocation"
    /**
     * Upload period in milliseconds; the location request interval below (13000 ms) is shorter
     * than this.
     */
    private val SEND_INTERVAL: Long = 15000
    private val LOCATION_REQUEST_INTERVAL : Long = 13000
    /**
     * Derived values: 13000 / 2 = 6500 ms fastest interval and 13000 + 3000 = 16000 ms maximum
     * wait for batched delivery.
     */
    private val LOCATION_REQUEST_FASTESTINTERVAL = LOCATION_REQUEST_INTERVAL / 2
    private val LOCATION_REQUEST_MAXWAITTIME = LOCATION_REQUEST_INTERVAL + 3000

    private var mLastLocation: Location? = null
    private lateinit var mGoogleApiClient: GoogleApiClient
    private lateinit var mLocationRequest: LocationRequest
    /**
     * These stay at 0.0 until a cached fix or a location update arrives, and the timer sends
     * whatever they hold.
     */
    private var latitude = 0.0
    private var longitude = 0.0
    /**
     * Stays 0 until a repository callback supplies an id; each send reads its current value.
     */
    private var driverId = 0
    private lateinit var notifChannel: NotificationChannel

    /**
     * Created during construction on the thread that builds the service, so posted sends run on
     * that thread's looper.
     */
    var mHandler = Handler()
    /**
     * stopLocationTask sets this to null, after which the safe calls on it do nothing.
     */
    private var mTimer: Timer? = Timer()
    /**
     * Guards the schedule so repeated onStartCommand calls on the same instance start only one
     * timer.
     */
    private var sending = false
    private var compositeDisposable: CompositeDisposable = CompositeDisposable()
    private val NOTIF_ID = 12
    /**
     * Lazy, so the system service is looked up on first use in onCreate, after the context is
     * attached.
     */
    private val manager by lazy { getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager }


    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is only created on Android 8 and above, and only the matching branch in
            // onStartCommand reads notifChannel.id.
            notifChannel =  NotificationChannel("primary", "Nowcan Driver", NotificationManager.IMPORTANCE_HIGH)
            notifChannel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC
            notifChannel.setShowBadge(true)
            manager.createNotificationChannel(notifChannel)
        }



        // Seeding here lets the first timer tick, which fires with zero delay, send a real
        // position when any enabled provider has one cached.
        mLastLocation = getLastKnownLocation()
        mLastLocation?.let {
            latitude = it.latitude
            longitude = it.longitude
        }

        apiService = ApiService.create()

        dataRepository = Injection.provideDataRepository(this)
        // Must follow the repository assignment above, since getDriverData reads dataRepository.
        getDriverData()

        // The client has to exist before onStartCommand calls connect and before onDestroy reads
        // isConnected.
        buildGoogleApiClient()

    }

    fun getDriverData(){
        dataRepository.getDriver(object : DataSource.GetDriverDBCallback{
            override fun onDataLoaded(driver: List<Driver>) {
                // Uses the first stored driver row; a null id leaves driverId unchanged.
                driver[0].id?.let { driverId = it }
            }

            // No data or an error leaves driverId at its previous value.
            override fun onDataNotAvailable() {

            }

            override fun onError(errorMessage: String?) {


            }
        })
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.i(TAG, "service running")

        // Reloads the id on each start command, so an id saved after onCreate is picked up.
        getDriverData()

        // Active Schedule Task With Setup Interval and Start time, once per service and not for the stop action
        if (!sending && intent?.action != "ACTION_STOP") {
            // Delay 0 sends at once, then every 15000 ms; at a fixed rate, ticks that fall behind
            // run back to back to catch up.
            mTimer?.scheduleAtFixedRate(SendTimerTask(), 0, SEND_INTERVAL)
            sending = true
        }

        val notificationIntent = Intent(this, HomeActivity::class.java)
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT)

        // Show notification from service
        if (intent?.action == "ACTION_STOP") {
            Log.i(TAG,"action stop")
            // Removes the notification and stops; the teardown in onDestroy then cancels the timer
            // and reports the driver offline.
            stopForeground(true)
            stopSelf()
        } else {
            // connect is asynchronous; the outcome arrives later in onConnected or
            // onConnectionFailed.
            mGoogleApiClient.connect()

            //Android version 8 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                val notification = Notification.Builder(this, notifChannel.id)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_launcher
                        )
                    )
                    .setSubText("Anda sedang Online" )
                    .setContentText("Mengirim Data Lokasi")
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
                startForeground(1, notification);
            } else {
                //Below Android version 8
                val notification = NotificationCompat.Builder(this)
                    .setContentTitle(resources.getString(R.string.app_name))
                    .setSubText("Anda Sedang Online")
                    .setContentText("Mengirim Data Lokasi")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(
                        BitmapFactory.decodeResource(
                            resources,
                            R.mipmap.ic_launcher
                        )
                    )
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
                startForeground(1,notification)
            }

        }

        // This mean that service will not restart if it's already closed
        return Service.START_NOT_STICKY
    }


    override fun onConnected(bundle: Bundle?) {
        Log.i(TAG, "google api connected")
        // Updates are requested only here because the fused API needs a connected client.
        startLocationUpdate()
    }

    override fun onLocationChanged(location: Location?) {
        Log.i(TAG, "location changed")
        // A null location is ignored and the previous coordinates are kept.
        if (location != null) {
            latitude = location.latitude
            longitude = location.longitude
        }
    }

    /**
     * Only logged, so no new fixes arrive and the timer keeps sending the last coordinates.
     */
    override fun onConnectionSuspended(cause: Int) {
        Log.d(TAG, "connection suspended")
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        Log.d(TAG, "connection failed")
    }
    override fun onBind(intent: Intent): IBinder? {
       // Returning null means clients cannot bind; the service is only started.
       return null
    }

    override fun onDestroy() {
        Log.i(TAG,"Service Destroyed")
        // Location updates are only removed when the client is still connected; the timer is
        // cancelled on every destroy.
        if(mGoogleApiClient.isConnected) {
            stopLocationTask()
        }
        mTimer?.cancel()

        // The offline request is asynchronous and may still be running after the service is gone.
        setDriverToOffline()

        stopForeground(true)
        stopSelf()
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.i(TAG ,"Service Task Removed")
        // stopSelf leads to onDestroy, which calls setDriverToOffline again, so two offline
        // requests can be sent.
        setDriverToOffline()
        stopSelf()
    }

    inner class SendTimerTask : TimerTask() {

        override fun run() {// send the location on the main thread

            // TimerTask.run executes on the Timer's own background thread; posting moves the field
            // reads and request setup onto the Handler's thread.
            mHandler.post { sendDriverLocation() }
        }
    }

    internal fun sendDriverLocation(){

        // Coordinates are captured when the request is built, but the success log reads the fields
        // when the response arrives, so the logged values can differ from those sent. The request
        // runs on the io scheduler and its result is handled on the main thread.
        compositeDisposable.add(apiService.doUpdateDriverLocation(driverId, latitude
            ,longitude)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({response ->
                Log.i(TAG,"{$latitude } {$longitude}")
            },{ error ->
                Log.i(TAG,"error : ${error.message}")
            })
        )
    }

    private fun setDriverToOffline(){
        //Set Driver To Offline

        dataRepository.getDriver(object :DataSource.GetDriverDBCallback{
            override fun onDataLoaded(driver: List<Driver>) {
                // Reports the first stored driver with status 0; a null id sends nothing.
                driver[0].id?.let {
                    // Each call overwrites this field with the newest subscription.
                    disposable = apiService.doUpdateDriverStatus(it, 0)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({response ->
                            Log.i(TAG,"driver offline")
                            // Stores the driver returned by the server, then reads it back to log
                            // its status.
                            dataRepository.saveDriver(response.driver)
                            dataRepository.getDriver(object : DataSource.GetDriverDBCallback{
                                override fun onDataLoaded(driver: List<Driver>) {
                                    Log.i(TAG,driver[0].status.toString())
                                }

                                override fun onDataNotAvailable() {

                                }

                                override fun onError(s: String?) {

                                }
                            })
                        },{throwable ->
                            Log.d(TAG,throwable.message)
                        })
                }
            }

            override fun onDataNotAvailable() {

            }

            override fun onError(errorMessage: String?) {

            }
        })


    }


    /**
     * Without fine or coarse permission this returns without requesting updates, and sends
     * continue with the seeded coordinates.
     */
    private fun startLocationUpdate() {
        initLocationRequest()
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return
        } else {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this)
        }
    }

    private fun initLocationRequest() {
        // A fresh request is built on every connection.
        mLocationRequest = LocationRequest()
        mLocationRequest.interval = LOCATION_REQUEST_INTERVAL
        mLocationRequest.fastestInterval = LOCATION_REQUEST_FASTESTINTERVAL
        mLocationRequest.maxWaitTime = LOCATION_REQUEST_MAXWAITTIME
        mLocationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
    }


    private fun buildGoogleApiClient() {
        mGoogleApiClient = GoogleApiClient.Builder(this).addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this).addApi(LocationServices.API).build()
    }

    private fun stopLocationTask() {

        // Unregisters this listener, then cancels and clears the timer, so the later cancel call
        // in onDestroy does nothing.
        LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this)

        if (mTimer != null) {
            mTimer?.cancel()
            mTimer = null
        }


    }

    /**
     * The lint warning is suppressed because permission is checked inside the loop before each
     * lookup.
     */
    @SuppressLint("MissingPermission")
    private fun getLastKnownLocation(): Location? {
        val mLocationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are listed; an empty list returns null.
        val providers: List<String> = mLocationManager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {

            if (ActivityCompat.checkSelfPermission(applicationContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(applicationContext,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // If both location permissions are missing, the method returns null before reading
                // any provider.
                return null
            }
            val l: Location = mLocationManager.getLastKnownLocation(provider) ?: continue
            // A smaller accuracy value is a tighter radius in metres, so a 5 m GPS fix replaces a
            // 30 m network fix; on a tie the earlier provider's fix is kept.
            if (bestLocation == null || l.accuracy < bestLocation.accuracy) {
                bestLocation = l
            }
        }
        return bestLocation
    }
}
