/*
 * Runs the driver's home screen: a map fragment, a navigation drawer whose header shows the
 * driver's name, account status, balance and photo, and a banner for an order still in progress.
 * onCreate may first forward to the ojek or kurir order screen named in the intent extras, then
 * reads the stored driver from the local repository. Once the driver arrives, HomePresenter is
 * asked for an active order and the balance, and it answers through the HomeContract.View methods
 * here. driverData is the shared state every click handler and display method reads, so until the
 * repository delivers it those handlers pass a null id. onResume repeats the display, the listener
 * setup and the active-order check.
 */
package com.bralarel.nowcandriver.fitur.home

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.DataSource
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.fitur.feedback.FeedbackActivity
import com.bralarel.nowcandriver.fitur.kurir.KurirActivity
import com.bralarel.nowcandriver.fitur.login.LoginActivity
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity
import com.bralarel.nowcandriver.fitur.pengaturan.PengaturanActivity
import com.bralarel.nowcandriver.fitur.riwayat.RiwayatOjekActivity
import com.bralarel.nowcandriver.fitur.saldo.SaldoActivity
import com.bralarel.nowcandriver.fitur.topup.InvoiceActivity
import com.bralarel.nowcandriver.util.Injection
import com.bralarel.nowcandriver.util.RandomHash
import com.bralarel.nowcandriver.util.gone
import com.bralarel.nowcandriver.util.visible
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

/**
 * Implements HomeContract.View so HomePresenter can toggle the active-order banner, the progress
 * bar and the balance text.
 */
class HomeActivity : AppCompatActivity(), HomeContract.View {

    private var toolbar: Toolbar? = null
    private var optionMenu: Menu? = null
    /**
     * Holds the first row returned by the repository, and stays null until the getDriver callback
     * fills it.
     */
    var driverData: Driver? = null
    /**
     * Both sizes are set in pixels by setLayout; lebar_layar sizes the profile picture there,
     * while tinggi_layar is only stored.
     */
    private var tinggi_layar: Int = 0
    private var lebar_layar: Int = 0
    private lateinit var dataRepository: DataRepository
    /**
     * Created at the start of onCreate, before the repository callback or onResume can call
     * checkActiveOrder.
     */
    private lateinit var homePresenter : HomePresenter
    var drawer: DrawerLayout? = null
    /**
     * Assigned in setLayout, so showDriverData, showDriverPhoto, setClick and showSaldo must not
     * run before it, or the lateinit access throws UninitializedPropertyAccessException.
     */
    private lateinit var navView: NavigationView
    private lateinit var randomHash: RandomHash

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The banner starts hidden and only appears when the presenter reports an active order.
        val order_active = findViewById<LinearLayout>(R.id.order_active)
        order_active?.gone()
        homePresenter = HomePresenter(this, ApiService.create())
        // order_type defaults to 0 when the extra is absent or the activity is recreated, and only 1
        // or 2 forward. For example, order_type 2 with order_id "15" opens KurirActivity with
        // order_id "15". This activity is not finished, so going back returns here.
        val order_type = if (savedInstanceState == null) intent.getIntExtra("order_type",0) else 0
        val order_id  = intent.getStringExtra("order_id")

        when(order_type){
            1 -> {
                val intent = Intent(this, OjekActivity::class.java)
                intent.putExtra("order_id",order_id)
                startActivity(intent)
            }
            2 -> {
                val intent = Intent(this, KurirActivity::class.java)
                intent.putExtra("order_id",order_id)
                startActivity(intent)
            }

        }


        dataRepository = Injection.provideDataRepository(this)
        randomHash = RandomHash()
        toolbar = findViewById<Toolbar>(R.id.toolbar_main)
        toolbar!!.title = ""
        setSupportActionBar(toolbar)

        //setup nav drawer
        drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The toggle links the drawer to the toolbar's navigation icon, and syncState makes the
        // icon match the drawer's current open or closed state.
        val toggle = ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        drawer!!.setDrawerListener(toggle)
        toggle.syncState()

        // setLayout must run before setClick because it assigns navView, which setClick uses for
        // its listeners.
        setLayout()
        aturHeaderView()
        setClick()

        // onDataLoaded expects at least one row, since index 0 of an empty list throws. A null id
        // skips the active-order request.
        dataRepository.getDriver(object : DataSource.GetDriverDBCallback {
            override fun onDataLoaded(driver: MutableList<Driver>) {
                driverData = driver.get(0)
                driverData = driver[0]
                driverData?.id?.toInt()?.let { homePresenter.checkActiveOrder(it) }
                showDriverData()
            }

            // On no data or an error, driverData stays null, so the header keeps its layout
            // defaults and no active-order or balance request is sent.
            override fun onDataNotAvailable() {

            }

            override fun onError(errorMessage: String?) {

            }


        })

    }

    /**
     * The presenter calls this when an order is running. Each call replaces the banner's click
     * listener. Type 1 opens OjekActivity and type 2 opens KurirActivity, and the id is sent as a
     * string to match the extra format read in onCreate. Any other type leaves a banner that does
     * nothing when tapped.
     */
    override fun showHasActiveOrder(orderId : Int, orderType : Int){
        Log.d("home","showhasactiveorder")
        val order_active = findViewById<LinearLayout>(R.id.order_active)
        order_active.visible()
        findViewById<LinearLayout>(R.id.order_active).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                when(orderType){
                1 -> {
                    val intent = Intent(this@HomeActivity, OjekActivity::class.java)
                    intent.putExtra("order_id",orderId.toString())
                    startActivity(intent)
                }

                    2 -> {
                        val intent = Intent(this@HomeActivity, KurirActivity::class.java)
                        intent.putExtra("order_id",orderId.toString())
                        startActivity(intent)
                    }
                }

            }

        })
        showAnim()
    }

    override fun hideHasAciveOrder(){
        val order_active = findViewById<LinearLayout>(R.id.order_active)
        order_active.gone()
    }

    /**
     * The ?. call does nothing when the pb_home view is not in the layout.
     */
    override fun showLoading(){

        findViewById<ProgressBar>(R.id.pb_home)?.visible()
    }

    override fun hideLoading(){
        findViewById<ProgressBar>(R.id.pb_home)?.gone()
    }

    /**
     * This also runs right after onCreate, when driverData may still be null. In that case
     * showDriverData only loads the photo and the active-order check is skipped.
     */
    override fun onResume() {
        super.onResume()
        showDriverData()
        setClick()
        driverData?.id?.toInt()?.let { homePresenter.checkActiveOrder(it) }
    }

    /**
     * Sizes the header photo as a square one fifth of the screen width, for example 1080 px wide
     * gives 216 x 216. This overrides the quarter-width size set in setLayout (270 at 1080). The
     * Picasso request uses NO_CACHE and NO_STORE, so every call reloads the image instead of
     * reusing the memory cache.
     */
    fun showDriverPhoto(){
        val headerView = navView.getHeaderView(0)
        val metrics = DisplayMetrics()
        windowManager?.defaultDisplay?.getMetrics(metrics)
        val lebar = metrics.widthPixels / 5
        val tinggi = metrics.widthPixels / 5


        val profilpic = headerView.findViewById<CircleImageView>(R.id.iv_profile)
        profilpic.layoutParams?.height = tinggi
        profilpic.layoutParams?.width = lebar
        runOnUiThread(object : Runnable{
            override fun run() {
                Picasso.get().load(driverData?.profile_pic).placeholder(R.drawable.no_profile_image).memoryPolicy(
                    MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).resize(lebar,tinggi).centerCrop().into(profilpic, object : com.squareup.picasso.Callback {
                    override fun onSuccess() {
                    }

                    override fun onError(e: java.lang.Exception?) {
                    }
                })

            }


        })


    }

    /**
     * The banner background must be an AnimationDrawable or the cast throws ClassCastException.
     * Frames fade in and out over 500 ms each.
     */
    fun showAnim(){
        val order_active = findViewById<LinearLayout>(R.id.order_active)
        var frame_animasi = order_active.background as AnimationDrawable
        frame_animasi.setEnterFadeDuration(500)
        frame_animasi.setExitFadeDuration(500)
        frame_animasi.start()
    }

    /**
     * Status codes 1 to 4 map to the four labels, and any other value leaves the status text as it
     * was. The balance is requested only when a driver is loaded, but the photo load always runs.
     */
    fun showDriverData(){
        if(driverData != null) {

            val headerView = navView.getHeaderView(0)
            val tv_nama = headerView.findViewById<TextView>(R.id.tv_nama)
            val status_akun = headerView.findViewById<TextView>(R.id.status_akun)
            tv_nama.text = driverData?.name
            when(driverData?.id_register_status){
                1 -> status_akun.text = "Unverified"
                2 -> status_akun.text = "Verified"
                3 -> status_akun.text = "Valid"
                4 -> status_akun.text = "Suspended"
            }
        }
        if (driverData != null) {
            driverData?.id?.toInt()?.let { homePresenter.getSaldo(it) }
        }
            showDriverPhoto()

    }

    /**
     * Records the screen size, binds navView, and adds PetaFragment to content_frame unless the
     * frame already holds the one restored on recreation. It is called only from onCreate.
     */
    fun setLayout() {

        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        lebar_layar = metrics.widthPixels
        tinggi_layar = metrics.heightPixels

        navView = findViewById(R.id.nav_view)

        //setup ukuran foto profil
        val profilpicsize = lebar_layar / 4
        if (navView.findViewById<CircleImageView>(R.id.iv_profile) != null) {
            //profil pic ambil dari database driver jika ada
            findViewById<CircleImageView>(R.id.iv_profile).layoutParams.height = profilpicsize
            findViewById<CircleImageView>(R.id.iv_profile).layoutParams.width = profilpicsize
            showDriverPhoto()
        }


        //Load fragment peta
        if (supportFragmentManager.findFragmentById(R.id.content_frame) == null) supportFragmentManager.beginTransaction().add(R.id.content_frame, PetaFragment()).commit()

    }

    /**
     * Also called from every onResume, and each call replaces the drawer item listener and the
     * balance-row listener.
     */
    fun setClick() {
        navView.setNavigationItemSelectedListener(object : NavigationView.OnNavigationItemSelectedListener{
            override fun onNavigationItemSelected(item: MenuItem): Boolean {
                drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
                // The drawer closes before acting on the item, so it is already shut when the new
                // activity or dialog appears.
                drawer!!.closeDrawer(GravityCompat.START)

                val fragmentTransaction = fragmentManager.beginTransaction()

                Log.d("navigation", "clicked")
                when (item.getItemId()) {
                    R.id.nav_feedback -> {
                        val intent = Intent(this@HomeActivity, FeedbackActivity::class.java)
                        // The driver id goes in as a Serializable extra and is null when the
                        // driver has not loaded yet.
                        intent.putExtra("driver_id",driverData?.id as Serializable?)
                        startActivity(intent)
                    }
                    R.id.nav_pengaturan -> {
                        val intent = Intent(this@HomeActivity, PengaturanActivity::class.java)
                        startActivity(intent)

                    }
                    R.id.nav_invoice -> {
                        val intent = Intent(this@HomeActivity, InvoiceActivity::class.java)
                        startActivity(intent)
                    }
                    R.id.nav_logout -> {

                        // Asks for confirmation first. "Ya" hands the id to the presenter's
                        // doLogout, which later calls logout() below (at once when no driver is
                        // loaded), while "Tidak" only closes the dialog.
                        val alert = AlertDialog.Builder(this@HomeActivity)
                        alert.create()
                        alert.setTitle("Logout")
                        alert.setMessage("Apakah Anda yakin akan keluar log?")
                        alert.setPositiveButton("Ya", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {
                                driverData?.id?.let { homePresenter.doLogout(it) } ?: logout()
                            }
                        })

                        alert.setNegativeButton("Tidak", object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface, which: Int) {

                            }
                        })
                        alert.show()



                    }

                    R.id.nav_order_riwayat -> {
                        val intent = Intent(this@HomeActivity, RiwayatOjekActivity::class.java)
                        intent.putExtra("driver_id",driverData?.id as Serializable?)
                        startActivity(intent)
                    }

                    R.id.nav_order_active -> {
                        // The active-order item, the new-order item and the notification menu all
                        // show the same "Coming soon" dialog.
                        onDevProcess()

                    }

                    R.id.nav_order_new ->{
                        onDevProcess()
                    }

                }
                // Returning false keeps NavigationView from marking the tapped item as selected.
                return false
            }
        })


        //tambahkan listener untul memperlihatkan saldo
        val headerView = navView.getHeaderView(0)
        // Tapping the balance row in the drawer header opens SaldoActivity for this driver.
        val LL_saldo_root = headerView.findViewById<LinearLayout>(R.id.LL_saldo)
        LL_saldo_root.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(this@HomeActivity, SaldoActivity::class.java)
                intent.putExtra("driver_id",driverData?.id as Serializable?)
                startActivity(intent)
            }

        })
    }

    fun setDriverToOffline(){
    }

    /**
     * Builds a dialog with no title from the dialog_error layout and reuses its message and button
     * views. It is posted through runOnUiThread, so it works from any thread, and OK dismisses the
     * dialog.
     */
    fun onDevProcess(){
        runOnUiThread(object: Runnable{
            override fun run() {
                var dialog = Dialog(this@HomeActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_error)
                val tv_pesan_alert = dialog.findViewById<TextView>(R.id.tv_pesan_error)
                val tv_ok_alert = dialog.findViewById<Button>(R.id.btn_ok)

                val tv_judul_alert = dialog.findViewById<TextView>(R.id.text)
                tv_judul_alert.text = "Coming soon"
                tv_pesan_alert.text = "Silahkan tunggu update selanjutnya"
                tv_ok_alert.setOnClickListener(object : View.OnClickListener{
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }
                })
                dialog.show()
            }
        })
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The menu is stored when the options menu is created.
        optionMenu = menu
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        return when(menuItem.itemId){
            R.id.menu_notifikasi -> {
                onDevProcess()
                true
            }
            else -> false
        }

    }

    /**
     * Prefixes the presenter's value with "Rp ", for example "50000" becomes "Rp 50000". The text
     * is set inside runOnUiThread, so the view change runs on the main thread whichever thread
     * calls it.
     */
    override fun showSaldo(saldo: String) {
        var headerView = navView.getHeaderView(0)
        val tv_saldo = headerView.findViewById<TextView>(R.id.tv_saldo_driver)
        var s_saldo = "Rp ${saldo}"
        runOnUiThread(object : Runnable{
            override fun run() {
                tv_saldo.text = s_saldo
            }

        })
    }

    /**
     * Clears the locally stored driver so the next start has no cached driver. It then opens
     * LoginActivity and finishes this activity, so back does not return to the home screen.
     */
    override fun logout() {
        dataRepository.nukeDriverTable()


        val intent = Intent(this, LoginActivity::class.java)
        startActivity(intent)
        finish()
    }

    /**
     * Runs when the activity comes back after being stopped, just before onStart and onResume.
     */
    override fun onRestart() {
        super.onRestart()
        aturHeaderView()
    }

    fun aturHeaderView(){
    }

    fun stopService(){

    }

    override fun onDestroy() {
        Log.i("HOMEACT","onDestroy!")
        homePresenter.disposable?.dispose()
        super.onDestroy()


    }


}
