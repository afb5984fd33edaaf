/*
 * Shows a driver's balance history. onCreate reads driver_id from the intent, sets up the list,
 * and fetches only when the id is non-zero. The request runs on io. Back on the main thread, a 200
 * response gets a new HistorySaldoAdapter over the returned transactions, and any response or
 * error hides the loading view.
 */
package com.bralarel.nowcandriver.fitur.saldo

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Transaksi
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.util.gone
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_history_saldo.*

class HistorySaldoActivity: AppCompatActivity() {
    private var driverId = 0;
    // The history request, disposed in onDestroy so its reply reaches no destroyed screen.
    private var disposable: Disposable? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_saldo)
        initToolbar()
        // 0 is the default when the extra is absent, and it is also the value that skips the fetch
        // below.
        driverId = intent.getIntExtra("driver_id", 0)
        // The layout manager is set before any adapter can arrive from the request.
        initHistorySaldo()
        if (driverId != 0) getHistorySaldo(driverId)
    }

    fun initToolbar() {
        toolbar?.setNavigationIcon(R.mipmap.ic_back_white)
        toolbar?.setNavigationOnClickListener { finish() }
    }

    fun initHistorySaldo() {
        rv_history_saldo.layoutManager = LinearLayoutManager(this)
    }

    fun getHistorySaldo(id: Int) {
        disposable = ApiService.create().getHistorySaldo(id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                saldo -> if (saldo.code == 200) showHistory(saldo.history_balance)
                loading.gone()
            }, {
                loading.gone()
            })
    }

    fun showHistory(list: List<Transaksi>) {
        // A fresh adapter is made for each response instead of updating an existing one.
        rv_history_saldo.adapter = HistorySaldoAdapter(this@HistorySaldoActivity, list)
    }

    override fun onDestroy() {
        disposable?.dispose()
        super.onDestroy()
    }
}
