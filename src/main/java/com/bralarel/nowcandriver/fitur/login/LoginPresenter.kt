/*
 * Runs the driver login. It sends the credentials and Firebase token to the API, then saves the
 * returned driver to the local repository. Next it reads the stored driver back before telling the
 * view. API failures become user-facing messages based on status numbers found in the exception's
 * message text.
 */
package com.bralarel.nowcandriver.fitur.login

import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.pref.PrefHelper
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.DataSource
import com.bralarel.nowcandriver.data.source.remote.ApiService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class LoginPresenter(var mView: LoginContract.View, var apiService: ApiService, val dataRepository: DataRepository, val prefHelper: PrefHelper) :LoginContract.Presenter {
    /**
     * Holds the current login subscription; only the latest doLogin call is kept here.
     */
    var disposable:Disposable ? =null
    override fun doLogin(username: String, password: String, tokenFirebase:String) {
        mView.showLoading()
        // The request runs on the io scheduler and results arrive on the main thread, so view
        // calls are made on the UI thread.
        disposable = apiService.doLoginDriver(username,password, tokenFirebase)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({
                    // Only code 200 proceeds to saving. Any other code just hides the loading
                    // dialog and shows no message.
                    if(it.code == 200){
                        saveToDB(it.driver)

                    }
                    mView.hideLoading()
                },{
                    // A message containing 403 gives the verification-pending notice and 401 the
                    // wrong-credentials notice. Anything else, or a null message, gives the
                    // generic failure. Every branch hides loading.
                    var error = it.message
                    if (error != null) {
                        if(error.contains("403")){
                            mView.showAlertMessage("Akun anda masih diverifikasi oleh admin, silahkan ditunggu")
                            mView.hideLoading()
                        }else if (error.contains("401")){
                            mView.showAlertMessage("Username / Password salah")
                            mView.hideLoading()
                        }else {
                            mView.showAlertMessage("Login gagal")
                            mView.hideLoading()

                        }

                    } else {
                        mView.showAlertMessage("Login gagal")
                        mView.hideLoading()
                    }

                })
    }

    /**
     * Saving happens before reading, so the view receives the driver as stored, not as returned by
     * the API.
     */
    fun saveToDB(driver: Driver) {
        dataRepository.saveDriver(driver)
        dataRepository.getDriver(object : DataSource.GetDriverDBCallback {
            override fun onDataNotAvailable() {
                mView.showAlertMessage("data not available")
            }

            override fun onDataLoaded(driver: List<Driver>) {
                // The first stored driver is shown; this path needs a non-empty list.
                mView.showDataDriver(driver[0])
            }

            override fun onError(errorMessage: String?) {
                if (errorMessage != null) {
                    mView.showAlertMessage(errorMessage)
                }
            }
        })
    }
    override fun destroyPresenter() {
        disposable?.dispose()
    }

}
