/*
 * Sends an edited driver profile to the remote API and, when the reply has code 200, saves the
 * returned driver locally and reloads it into the view. The request runs on the IO scheduler and
 * its results arrive on the Android main thread, so every view call happens on the UI thread.
 */
package com.bralarel.nowcandriver.fitur.pengaturan

import com.bralarel.nowcandriver.data.model.BaseApiLoginModel
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.DataSource
import com.bralarel.nowcandriver.data.source.remote.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditProfilePresenter(var view:EditProfileContract.View, var apiService: ApiService,var dataRepository: DataRepository): EditProfileContract.Presenter {
    override fun doGetDriverData() {
        dataRepository.getDriver(object :DataSource.GetDriverDBCallback{
            override fun onDataLoaded(driver: List<Driver>) {
                // Only the first stored driver is shown, so this callback expects a non-empty
                // list.
                view.showProfileData(driver[0])
            }

            override fun onDataNotAvailable() {

            }

            override fun onError(errorMessage: String?) {

            }

        })
    }

    fun saveLocalDriverData(driver:Driver){
        dataRepository.saveDriver(driver)
        doGetDriverData()
    }

    override fun doUpdateProfile(driver: Driver){
        view.showLoading()
        // driver.id must be non-null here, because the !! throws otherwise.
        apiService.doUpdateProfile(driver.id!!,driver.name,driver.email,driver.address,driver.driver_type_id,driver.phone_number,
            driver.vehicle_type,driver.vehicle_brand,driver.license_plat,driver.profile_pic)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({t: BaseApiLoginModel<Driver> ->
                if(t.code == 200){
                    // Saving and then re-reading makes the view show the stored copy of the
                    // server's driver.
                    saveLocalDriverData(t.driver)
                    view.showSuccessUpload()
                }else{
                    view.showFailedUpload()
                }
                view.hideLoading()
            },{ex: Throwable? ->
                view.hideLoading()
                view.showFailedUpload()
            })
    }
}
