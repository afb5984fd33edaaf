/*
 * Drives the home screen. Each call shows loading and sends one ApiService request that runs on
 * the io scheduler. The reply is handled on the Android main thread, and loading is hidden on both
 * success and error. Only replies with code 200 change what the view shows.
 */
package com.bralarel.nowcandriver.fitur.home

import android.util.Log

import com.bralarel.nowcandriver.data.model.BaseApiModelDriver
import com.bralarel.nowcandriver.data.model.BaseApiOrderActive
import com.bralarel.nowcandriver.data.model.BaseApiSaldo
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.remote.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class HomePresenter(
    var homeView: HomeContract.View,
    var apiService: ApiService
) : HomeContract.Presenter {

    /**
     * All three calls overwrite this field, so it holds only the latest subscription.
     */
    var disposable: Disposable? = null

    override fun checkActiveOrder(driverId: Int) {
        homeView.showLoading()
        disposable = apiService.getCheckNewActiveOrder(driverId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ active: BaseApiOrderActive ->
                if (active.code == 200) {
                    // On a 200 reply, a non-null order shows its id and type and a null order
                    // hides the active-order display, so exactly one of the two runs.
                    active.order?.let {
                        homeView.showHasActiveOrder(it.id, it.order_type)
                    }
                    if (active.order == null) {
                        homeView.hideHasAciveOrder()
                    }
                }
                homeView.hideLoading()
            }, { _ ->
                homeView.hideLoading()
                homeView.hideHasAciveOrder()
            })
    }

    override fun getSaldo(driverId: Int) {
        homeView.showLoading()
        disposable = apiService.getSaldo(driverId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ saldo: BaseApiSaldo ->
                    if(saldo.code == 200){
                        // Groups digits with the default locale's separator, e.g. 1500000 becomes
                        // "1,500,000" under an English locale.
                        val jml_format: String = String.format("%,d", saldo.saldo)
                        homeView.showSaldo(jml_format)
                    }
                    homeView.hideLoading()
                }, { throwable ->
                    Log.d("saldo", throwable.toString())
                    homeView.hideLoading()
                })

    }

    override fun doLogout(driverId: Int) {
        homeView.showLoading()
        // Sends status 0, the value PetaPresenter reports as offline. The view logs out only after
        // the server answers with 200.
        disposable = apiService.doUpdateDriverStatus(driverId, 0)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ driver: BaseApiModelDriver<Driver> ->
                if (driver.code == 200) {
                    homeView.logout()
                }
                homeView.hideLoading()
            }, {
                homeView.hideLoading()
            })
    }
}
