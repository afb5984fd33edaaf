/*
 * Shows a driver's customer reviews in a list split into two tabs, each loading from its own
 * remote endpoint. The driver id comes from an intent extra, and selecting or reselecting a tab
 * fires that tab's request. A successful result replaces the list adapter on the main thread.
 * Tapping a review opens the ride or delivery order screen, chosen by the tab that is selected at
 * the moment of the tap.
 */
package com.bralarel.nowcandriver.fitur.feedback

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.Toast

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.BaseApiFeedback
import com.bralarel.nowcandriver.data.model.Review
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.fitur.kurir.KurirActivity
import com.bralarel.nowcandriver.fitur.ojek.OjekActivity
import com.bralarel.nowcandriver.util.gone

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_feed_back.*

class FeedbackActivity : AppCompatActivity() {
    // Replaced by each successful load; being lateinit, it stays unset until the first one
    // arrives.
    private lateinit var adapter: FeedbackAdapter
    // Set once in onCreate and sent unchanged to both endpoints; it is 0 when the launching intent
    // has no driver_id extra.
    private var driver_id: Int = 0
    // The requests of both tabs, disposed in onDestroy so no reply reaches a destroyed screen.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_back)

        initToolbar()

        driver_id = intent.getIntExtra("driver_id", 0)
        rv_feedback.layoutManager = LinearLayoutManager(this)

        tabs.addTab(tabs.newTab().setText("Ojek"))
        tabs.addTab(tabs.newTab().setText("Antar Barang"))
        // Position 0 is the ride tab and 1 the delivery tab, matching the addTab order above and
        // the position check in showFeedbackData.
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                when(tab.position){
                    0 -> getFeedbackOjek()
                    1 -> getFeedBackKurir()
                }
            }

            // Reselecting a tab requests its reviews again.
            override fun onTabReselected(tab: TabLayout.Tab?) {
                when (tab?.position) {
                    0 -> getFeedbackOjek()
                    1 -> getFeedBackKurir()
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

        })
        // Selects the first tab, then requests its reviews directly as the initial load.
        tabs.getTabAt(0)?.select()
        getFeedbackOjek()
    }

    fun initToolbar() {
        toolbar?.setNavigationIcon(R.mipmap.ic_back_white)
        toolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
    }

    // subscribeOn puts the request on the IO scheduler wherever it sits in the chain, and
    // observeOn delivers the result on the main thread so views can be touched. A 200 code
    // replaces the list, even with no reviews; any other reply only hides the spinner.
    fun getFeedbackOjek() {
        disposables.add(ApiService.create().getFeedback(driver_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ feedback: BaseApiFeedback<Review> ->
                    if (feedback.code == 200)
                        showFeedbackData(feedback.reviews)
                    loading.gone()
                }, { e: Throwable ->
                    loading.gone()
                    // Any error hides the spinner and shows a short toast, leaving the list
                    // unchanged.
                    Toast.makeText(this, "Gagal mengambil feedback data", Toast.LENGTH_SHORT).show()
                }))
    }

    // Same flow as getFeedbackOjek, but against the delivery endpoint.
    fun getFeedBackKurir() {
        disposables.add(ApiService.create().getFeedbackKurir(driver_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ feedback: BaseApiFeedback<Review> ->
                    if (feedback.code == 200)
                        showFeedbackData(feedback.reviews)
                    loading.gone()
                }, { e: Throwable ->
                    loading.gone()
                    Toast.makeText(this, "Gagal mengambil feedback data", Toast.LENGTH_SHORT).show()
                }))
    }

    // The click lambda reads the selected tab when a row is tapped, not when the list was loaded.
    // Both branches pass order_transport_id as a string extra named order_id.
    fun showFeedbackData(feedbackList: List<Review>) {
        adapter = FeedbackAdapter(this, feedbackList, {
            when(tabs.selectedTabPosition){
                0 -> {
                    val intent = Intent(this, OjekActivity::class.java)
                    intent.putExtra("order_id", it.order_transport_id.toString())
                    this.startActivity(intent)
                }
                1 -> {
                    val intent = Intent(this, KurirActivity::class.java)
                    intent.putExtra("order_id", it.order_transport_id.toString())
                    this.startActivity(intent)
                }
            }

        })
        rv_feedback.adapter = adapter
    }

    override fun onDestroy() {
        disposables.dispose()
        super.onDestroy()
    }

}
