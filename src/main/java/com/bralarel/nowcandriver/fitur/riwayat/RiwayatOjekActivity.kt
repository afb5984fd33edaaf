/*
 * Shows a driver's order history in two tabs, rides and goods delivery, sharing one RecyclerView.
 * Selecting a tab asks the presenter for the matching list. The presenter answers through
 * showRiwayatOjekData or showRiwayatKurirData, each of which installs a new adapter whose item
 * clicks open the detail screen with the order id as a string. The screen width is read once in
 * onCreate and passed to both adapters to size the images.
 */
package com.bralarel.nowcandriver.fitur.riwayat

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.util.DisplayMetrics
import android.widget.ProgressBar

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Kurir
import com.bralarel.nowcandriver.data.model.Order
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.fitur.kurir.KurirActivity
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity
import com.bralarel.nowcandriver.util.invisible
import com.bralarel.nowcandriver.util.visible
import kotlinx.android.synthetic.main.activity_riwayat_order.*

class RiwayatOjekActivity: AppCompatActivity(), RiwayatOjekContract.View {
    private lateinit var presenter: RiwayatOrderPresenter
    // Fallback width used only until onCreate reads the real screen width.
    private var lebar_layar = 80
    private var adapterOjek: RiwayatOjekAdapter? = null
    private var adapterKurir: RiwayatKurirAdapter? = null
    // Stays 0 when the intent has no driver_id extra, and that 0 is still sent to the presenter.
    private var driverId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_riwayat_order)
        initToolbar()

        // get intent data
        driverId = intent.getIntExtra("driver_id", 0)

        // get screen size
        val metrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metrics)
        lebar_layar = metrics.widthPixels

        rv_order.layoutManager = LinearLayoutManager(this)
        // The presenter is created before the tab listener is attached and the first tab is
        // selected, because selecting a tab calls into it right away.
        presenter = RiwayatOrderPresenter(this, ApiService.create())

        // Tab position 0 loads ride history and position 1 loads courier history; the listener
        // relies on this order.
        tabs.addTab(tabs.newTab().setText("Ojek"))
        tabs.addTab(tabs.newTab().setText("Antar Barang"))
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener{
            // Reselecting the active tab reloads its list, so tapping it again refreshes the data.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                when (tab?.position){
                    0 -> presenter.getRiwayatOjek(driverId)
                    1 -> presenter.getRiwayatKurir(driverId)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                when (tab.position) {
                    0 -> presenter.getRiwayatOjek(driverId)
                    1 -> presenter.getRiwayatKurir(driverId)
                }
            }
        })

        // The first tab added to an empty TabLayout is already selected before the listener
        // exists. This call therefore fires onTabReselected, which loads the ride history on
        // start.
        tabs.getTabAt(0)?.select()
    }

    fun initToolbar() {
        // init toolbar
        toolbar.setNavigationIcon(R.mipmap.ic_back_white)
        toolbar.setNavigationOnClickListener{
            finish()
        }
    }

    override fun showRiwayatOjekData(orderList: List<Order>) {
        // A new adapter is built for each response rather than updating the previous one.
        adapterOjek = RiwayatOjekAdapter(this, orderList, lebar_layar) {
            order->
            val intent = Intent(this, OjekActivity::class.java)
            // The detail screen receives the id as a String extra, not an Int.
            intent.putExtra("order_id", order.id.toString())
            startActivity(intent)
        }
        rv_order.adapter = adapterOjek
    }

    override fun showRiwayatKurirData(orderList: List<Kurir>) {
        adapterKurir = RiwayatKurirAdapter(this, orderList, lebar_layar) {kurir ->
            val intent = Intent(this, KurirActivity::class.java)
            intent.putExtra("order_id", kurir.id.toString())
            startActivity(intent)
        }
        rv_order.adapter = adapterKurir
    }

    override fun showLoading() {
        // The bar is looked up on each call, and visibility changes only when the layout contains
        // it.
        val pb_order_riwayat = findViewById<ProgressBar>(R.id.pb_order_riwayat)
        if (pb_order_riwayat != null) {
            pb_order_riwayat.visible()
        }
    }

    override fun hideLoading() {
        val pb_order_riwayat = findViewById<ProgressBar>(R.id.pb_order_riwayat)
        if (pb_order_riwayat != null) {
            pb_order_riwayat.invisible()
        }
    }
}
