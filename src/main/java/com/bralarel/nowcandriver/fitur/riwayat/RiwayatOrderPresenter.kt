/*
 * Loads a driver's ride or courier history from ApiService and passes it to the view, wrapping
 * each request in the view's loading indicator. Both methods follow the same path: they show
 * loading and run the request on the io scheduler. Back on the main thread, they pass the list on
 * only when the response code is 200. Any other code, or an error, ends with the indicator hidden
 * and no list shown.
 */
package com.bralarel.nowcandriver.fitur.riwayat

import com.bralarel.nowcandriver.data.model.BaseApiRiwayat
import com.bralarel.nowcandriver.data.model.BaseApiRiwayatKurir
import com.bralarel.nowcandriver.data.model.Order
import com.bralarel.nowcandriver.data.source.remote.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RiwayatOrderPresenter(val riwayatView : RiwayatOjekContract.View, val apiService: ApiService) : RiwayatOjekContract.Presenter {

    /**
     * Holds the subscription of the latest request. Each call replaces it with the new one.
     */
    var disposable : Disposable? = null

    override fun getRiwayatOjek(driverId: Int) {
        riwayatView.showLoading()
        disposable = apiService.getRiwayatOjek(driverId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<BaseApiRiwayat<Order>> {
                override fun accept(riwayat: BaseApiRiwayat<Order>) {
                    if (riwayat.code == 200){
                        riwayatView.showRiwayatOjekData(riwayat.orders)
                    }

                    // Runs for every response, so the indicator is hidden even when the code is
                    // not 200.
                    riwayatView.hideLoading()
                }
            }, object : Consumer<Throwable>{
                override fun accept(e: Throwable?) {
                    riwayatView.hideLoading()
                }
            })
    }

    override fun getRiwayatKurir(driverId: Int) {
        riwayatView.showLoading()
        disposable = apiService.getRiwayatKurir(driverId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Consumer<BaseApiRiwayatKurir> {
                override fun accept(kurir: BaseApiRiwayatKurir?) {
                    if (kurir!!.code == 200) {
                        riwayatView.showRiwayatKurirData(kurir.kurirs)
                    }

                    riwayatView.hideLoading()
                }
            }, object : Consumer<Throwable> {
                override fun accept(e: Throwable?) {
                    riwayatView.hideLoading()
                }
            })
    }

}
