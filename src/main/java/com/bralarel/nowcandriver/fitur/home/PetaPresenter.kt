/*
 * Runs the map screen from the locally stored driver and the server. getDriverData shows the first
 * stored driver and then requests that driver's earnings for today. setDriverStatus updates the
 * status on the server, saves the returned driver locally and calls getDriverData again to refresh
 * the view and the earnings.
 */
package com.bralarel.nowcandriver.fitur.home

import com.bralarel.nowcandriver.data.model.BaseApiModelDriver
import com.bralarel.nowcandriver.data.model.BaseApiSaldo
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.DataSource
import com.bralarel.nowcandriver.data.source.remote.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class PetaPresenter(var mView: PetaContract.View,
                    var apiService: ApiService,
                    val dataRepository: DataRepository
)
    : PetaContract.Presenter {

    /**
     * Assigned only by setDriverStatus; the getTodayStat subscription is not kept.
     */
    private lateinit var disposable: Disposable

    override fun getDriverData() {
        mView.showLoading()
        dataRepository.getDriver(object : DataSource.GetDriverDBCallback {
            override fun onDataLoaded(driver: List<Driver>) {
                // Only the first stored entry is used. Nothing is shown when the repository
                // reports no data or an error.
                mView.showDriverData(driver[0])
                // Earnings are requested only when the stored driver has an id.
                driver[0].id?.let { getTodayStat(it) //Call getTodayStat
                }
            }

            override fun onDataNotAvailable() {

            }

            override fun onError(errorMessage: String?) {

            }

        })
        mView.hideLoading()
    }

    override fun getTodayStat(driverId: Int) {
        mView.showLoading()
        apiService.getSaldo(driverId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ saldo: BaseApiSaldo ->
                    if(saldo.code == 200){
                        // Formats today_earn with locale digit grouping, e.g. 250000 becomes
                        // "250,000" in an English locale.
                        val jml_format: String = String.format("%,d", saldo.today_earn)
                        mView.showTodayStat(jml_format)
                    }
                    mView.hideLoading()
                }, { throwable ->
                    mView.hideLoading()
                })

    }

    override fun setDriverStatus(driverId: Int, status: Int) {
        mView.showLoading()
        disposable = apiService.doUpdateDriverStatus(driverId, status)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({ driver: BaseApiModelDriver<Driver> ->
                if (driver.code == 200) {
                    // Status 1 shows "Online" and 0 shows "Offline". Any other or null status
                    // shows no message, but the driver is still saved and reloaded.
                    if (driver.driver.status != null && driver.driver.status == 1) {
                        mView.showMessage("Online")
                    } else if (driver.driver.status != null && driver.driver.status == 0) {
                        mView.showMessage("Offline")
                    }
                    // The server's copy is saved first, and then getDriverData reloads from the
                    // repository.
                    saveDriverData(driver.driver)
                    getDriverData() //Refresh Driver Data
                }
                mView.hideLoading()
            }, { throwable ->
                mView.hideLoading()
                // Any request failure shows the connection-check message.
                mView.showMessage("Gagal, Cek Koneksi Internet Anda")
            })
    }

    fun saveDriverData(driver : Driver){
        dataRepository.saveDriver(driver)
    }
}
