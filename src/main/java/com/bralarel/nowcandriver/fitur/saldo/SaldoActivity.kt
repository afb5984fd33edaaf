/*
 * Shows the driver's current balance and links to the top-up and history screens, passing each the
 * same driver_id it received. getSaldo runs on io. For a 200 response, it formats the balance with
 * thousands grouping, hides the loading view and reveals tv_balance. It is called from onCreate
 * when the id is non-zero and again from every onResume, so the figure is fetched again after
 * returning from top-up.
 */
package com.bralarel.nowcandriver.fitur.saldo

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.fitur.topup.TopUpSaldoActivity
import com.bralarel.nowcandriver.util.gone
import com.bralarel.nowcandriver.util.visible
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_saldo_driver.*

class SaldoActivity: AppCompatActivity() {
    private var driverId = 0;

    private lateinit var apiService: ApiService
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_saldo_driver)

        initToolbar()

        // Created before getSaldo, which needs this lateinit field. onResume also relies on
        // onCreate having set it.
        apiService = ApiService.create()
        driverId = intent.getIntExtra("driver_id", 0)
        if(driverId != 0) getSaldo()

        LL_topup.setOnClickListener {
            val intent = Intent(this, TopUpSaldoActivity::class.java)
            intent.putExtra("driver_id", driverId)
            startActivity(intent)
        }
        LL_history.setOnClickListener {
            val intent = Intent(this, HistorySaldoActivity::class.java)
            intent.putExtra("driver_id", driverId)
            startActivity(intent)
        }
    }

    fun initToolbar() {
        toolbar?.setNavigationIcon(R.mipmap.ic_back_white)
        toolbar?.setNavigationOnClickListener { finish() }
    }

    fun getSaldo() {
        apiService.getSaldo(driverId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                saldo -> if (saldo.code == 200) {
                // %,d adds the locale's grouping separators, so 1500000 becomes "1,500,000" under
                // an English locale, giving "Rp 1,500,000".
                val balance = String.format("%,d", saldo.saldo)
                val liveBal = "Rp $balance"
                loading_balance.gone()
                tv_balance.apply {
                    text = liveBal
                    visible()
                }
            }}, {})
    }

    override fun onResume() {
        super.onResume()
        getSaldo()
    }

}
