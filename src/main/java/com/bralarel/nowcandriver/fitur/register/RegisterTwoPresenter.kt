/*
 * Sends a driver registration to the remote API on an IO thread and delivers the result to the
 * view on the main thread. showLoading runs before the request, and hideLoading runs on every
 * outcome. A reply whose code is not 200 only hides the loading indicator and calls neither view
 * callback.
 */
package com.bralarel.nowcandriver.fitur.register

import com.bralarel.nowcandriver.data.source.remote.ApiService

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class RegisterTwoPresenter(val mView: RegisterTwoContract.View,
                           val apiService: ApiService): RegisterTwoContract.Presenter {
    /**
     * Holds the latest subscription; each doRegister call overwrites it, so only the most recent
     * request stays referenced here.
     */
    var disposable: Disposable? = null

    override fun doRegister(username: String, password: String, name: String, email: String, gender: String, phone_number: String, identity_photo_loc: String, driver_type_id: Int, license_plat: String, vehicle_brand: String, vehicle_type: String, vehicle_color: String) {
        mView.showLoading()

        // The API takes identity_photo_loc last, after vehicle_color, so the argument order
        // differs from this method's own signature.
        disposable = apiService.doRegisterDriver(username, password, name, email, gender, phone_number,
                driver_type_id, license_plat, vehicle_brand, vehicle_type, vehicle_color, identity_photo_loc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ user ->
                    if (user.code == 200) {
                        mView.onSuccessRegister("Pendaftaran Berhasil, Silahkan login")
                    }

                    mView.hideLoading()

                }, { err ->
                    if (err.message?.contains("409") == true) {
                        mView.onFailureRegister("Username sudah diambil, silahkan ganti username")
                        mView.hideLoading()
                    } else {
                        mView.onFailureRegister("Register gagal")
                        mView.hideLoading()
                    }
                })
    }

    override fun encodeImageToString(imgPath: String): String {
        return ""
    }
}
