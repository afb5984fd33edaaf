/*
 * Lets a driver enter a top-up amount and opens BayarSaldoActivity with it, but only after the
 * server confirms there is no active invoice. The driver id comes from the "driver_id" intent
 * extra, and the pay button does nothing while it is 0. A click runs getActiveInvoice; a 200 code
 * with an empty list leads to toBayarSaldo, which validates the amount. An existing invoice shows
 * a notice instead, and a non-200 code changes nothing.
 */
package com.bralarel.nowcandriver.fitur.topup

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.util.gone
import com.bralarel.nowcandriver.util.showToastInternetError
import com.bralarel.nowcandriver.util.visible

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_top_up_saldo.*

class TopUpSaldoActivity : AppCompatActivity() {

    // 0 stands for no id; onCreate falls back to it when the extra is absent.
    var driverId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_top_up_saldo)
        initToolbar()
        driverId = intent.getIntExtra("driver_id", 0)
        setKlik()
    }

    fun initToolbar() {
        toolbar?.apply {
            setNavigationIcon(R.mipmap.ic_back_white)
        }
        toolbar?.setNavigationOnClickListener { view ->
            finish()
        }
    }

    fun setKlik(){
        btn_bayar.setOnClickListener { view ->
            if (driverId != 0){
                // A new ApiService is created on every click; the request runs on an IO thread and
                // the result is delivered on the main thread.
                ApiService.create().getActiveInvoice(driverId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe({dat ->
                            if (dat.code==200) {
                                // An existing active invoice blocks a new top-up, and only the
                                // notice is shown.
                                if (dat.top_up.isNotEmpty()){
                                    tv_has_activeinvoice.visible()
                                }else{
                                    // Validation happens inside toBayarSaldo, so invalid input
                                    // still hides the notice.
                                    toBayarSaldo()
                                    tv_has_activeinvoice.gone()
                                }
                            }
                        },{err ->
                            tv_has_activeinvoice.gone()
                            showToastInternetError(this@TopUpSaldoActivity)
                        })
            }
        }
    }

    fun toBayarSaldo(){
        // toIntOrNull gives null for empty text, non-digits or values outside the Int range, e.g.
        // "50.000" becomes null.
        val balance = et_top_saldo.text.toString().toIntOrNull()
        // Top-up amount must be at least 50000 and a multiple of it
        if ( balance == null || balance < 50000 || balance%50000 != 0 ){
            // Example: 0, or 75000 with 75000 % 50000 = 25000, leads to this toast, while
            // 150000 % 50000 = 0 passes.
            Toast.makeText(this@TopUpSaldoActivity, "Minimal Rp 50.000 dan kelipatan", Toast.LENGTH_LONG).show()
        }else {
           val intent = Intent(this@TopUpSaldoActivity, BayarSaldoActivity::class.java)
           // The checked amount is passed as an Int under the "balance" extra.
           intent.putExtra("balance", balance)
           startActivity(intent)
        }
    }



}
