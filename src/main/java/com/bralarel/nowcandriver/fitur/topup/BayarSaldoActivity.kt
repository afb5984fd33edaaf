/*
 * Lets a driver pick an admin bank account for a balance top-up and creates the invoice on the
 * server. onCreate reads the amount from the intent, loads the stored driver into driverData and
 * fetches the bank accounts into the list. Tapping an account calls doCreateInvoice with that
 * account's id. On a 200 response the activity posts a notification, opens InvoiceActivity and
 * finishes. driverData is filled by a callback; an account tapped before it is set makes no
 * invoice.
 */
package com.bralarel.nowcandriver.fitur.topup

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.widget.Toast

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.BankAdmin
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.DataSource
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.util.Injection
import com.bralarel.nowcandriver.util.getDeviceInfo
import com.bralarel.nowcandriver.util.visible
import com.bralarel.nowcandriver.util.gone

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_bayar_saldo.*

class BayarSaldoActivity : AppCompatActivity() {
    private lateinit var dataRepository: DataRepository
    private lateinit var apiService: ApiService
    private lateinit var driverData : Driver
    // Amount from the "balance" extra (0 if absent). It is shown as "Rp <amount>" and sent
    // unchanged as the top-up amount.
    private var balance : Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bayar_saldo)
        initToolbar()
        getIntentData()
        // Must run before getPaymentMethod, which uses apiService right away.
        apiService = ApiService.create()
        rv_bankadmin.layoutManager = LinearLayoutManager(this)
        getDriverData()
        getPaymentMethod()
    }

    fun initToolbar(){
        toolbar?.setNavigationIcon(R.mipmap.ic_back_white)
        toolbar?.setNavigationOnClickListener { finish() }
    }

    fun getIntentData(){
        balance = intent.getIntExtra("balance", 0)
        tv_saldo.setText("Rp ${balance}")
    }

    fun getDriverData(){
        dataRepository = Injection.provideDataRepository(this)
        dataRepository.getDriver(object : DataSource.GetDriverDBCallback{
            override fun onDataLoaded(driver: List<Driver>) {
                // Only the first driver in the list is kept.
                driverData = driver[0]
            }
            // When no driver is found, driverData stays unset.
            override fun onDataNotAvailable() {}
            override fun onError(errorMessage: String?) {}

        })
    }

    fun getPaymentMethod(){
        // The loader is hidden on every path: after a success, after a non-200 code and after an
        // error.
        loading?.visible()
        apiService.getBankAdmin()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(Consumer {
                    // Any other code leaves the list empty and shows no message.
                    if(it.code == 200){
                        setBankAdminData(it.bank_admin)
                    }
                    loading?.gone()
                }, Consumer { loading?.gone() })
    }

    fun setBankAdminData(listBankAdmin: List<BankAdmin>) {
        // Each row tap starts an invoice for that row's bank id.
        rv_bankadmin.adapter = BankAdminAdapter(this, listBankAdmin){
            doCreateInvoice(it.id)}
    }

    // Collects the device fields from getDeviceInfo and sends them with the driver id, balance and
    // bank id. When driverData is not set yet or its id is null, no request is made and the user
    // sees no feedback.
    fun doCreateInvoice(adminBankId: Int) {
        if (!::driverData.isInitialized) return
        val deviceInfo = getDeviceInfo()
        val deviceTimeZone = deviceInfo.mTimeZone
        val deviceType = deviceInfo.mDeviceType
        val deviceOsVersion = deviceInfo.mOSVersion
        val deviceModel = deviceInfo.mModel
        val deviceAppVersion = deviceInfo.mAppVersion
        val deviceGmtOffset = deviceInfo.mUTCOffset

        driverData.id?.let {
            apiService.doTopUpSaldo(deviceTimeZone, deviceType, deviceOsVersion, deviceModel, deviceAppVersion, deviceGmtOffset,
                    it, balance, adminBankId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(Consumer {
                        // On a non-200 code only a failure toast is shown. On success the user is
                        // sent on to the invoice first, and the success toast follows.
                        if(it.code != 200){
                            Toast.makeText(this,"gagal membuat invoice",Toast.LENGTH_LONG).show()
                        }else{
                            goToInvoiceActivity()
                            Toast.makeText(this,"Invoice berhasil dibuat",Toast.LENGTH_LONG).show()
                        }
                    }, Consumer {
                        // Network or parse errors get the same failure toast and are logged under
                        // the tag "invoice".
                        Toast.makeText(this,"gagal membuat invoice",Toast.LENGTH_LONG).show()
                        Log.d("invoice", it.toString())
                    })
        }
    }

    fun goToInvoiceActivity(){
        val intent = Intent(this, InvoiceActivity::class.java)
        // With CLEAR_TOP, activities above an existing InvoiceActivity in the task are cleared
        // instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // The notification is posted before starting the next screen and finishing this one.
        sendNotifInvoiceCreated()
        startActivity(intent)
        finish()
    }

    fun sendNotifInvoiceCreated(){
        // Because the id is fixed, each new invoice notification replaces the last one instead of
        // adding another.
        val NOTIFICATION_ID = 7
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var  mChannel : NotificationChannel? = null
        // Notification channels exist only from API 26. Creating channel "primary" again when it
        // already exists changes no importance setting.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val name = "Nowcan Driver"
            val importance = NotificationManager.IMPORTANCE_HIGH

            mChannel = NotificationChannel("primary", name, importance)
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC)
            notificationManager.createNotificationChannel(mChannel)
        }

        val intent = Intent(this, InvoiceActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // FLAG_ONE_SHOT lets the PendingIntent fire only once. Tapping opens InvoiceActivity with
        // the same flags used by goToInvoiceActivity.
        val pendingIntent = PendingIntent.getActivity(this, 6 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT)

        val notification : Notification

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            // mChannel is non-null here because it was assigned under the same SDK check above.
            notification = NotificationCompat.Builder(this, mChannel!!.id)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("INVOICE TOPUP SALDO BERHASIL DIBUAT")
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
            notificationManager.notify(NOTIFICATION_ID, notification)
        }else{
            // Before API 26 there is no channel, so priority and sound are set on the builder
            // itself.
            notification = NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.ic_launcher))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("INVOICE TOPUP SALDO BERHASIL DIBUAT")
                    .setPriority(Notification.PRIORITY_MAX)
                    .setDefaults(Notification.DEFAULT_SOUND)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .build()
            notificationManager.notify(NOTIFICATION_ID, notification)

        }



    }
}
