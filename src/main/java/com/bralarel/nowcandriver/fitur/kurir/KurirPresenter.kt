/*
 * Runs a courier order through the API: loads it, sends the driver's accept, reject, cancel,
 * pickup, delivering and delivered steps with the device headers, checks and sends the customer
 * review, and asks Google Directions for the route. Each answer with code 200 is rendered again
 * through the view, with the button set that matches the order's status and the server's
 * status_text.
 */
package com.bralarel.nowcandriver.fitur.kurir

import com.bralarel.nowcandriver.BuildConfig
import com.bralarel.nowcandriver.data.model.BaseApiKurir
import com.bralarel.nowcandriver.data.model.Header
import com.bralarel.nowcandriver.data.model.Kurir
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.fitur.ojek.routeLine
import com.google.android.gms.maps.model.LatLng
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class KurirPresenter(var view: KurirContract.View, var apiService: ApiService) : KurirContract.Presenter {

    /**
     * Holds the subscription of the latest request. Each call replaces it with the new one.
     */
    var disposable: Disposable? = null
    private lateinit var header: Header

    fun setHeader(header: Header) {
        this.header = header
    }

    override fun getPolylineData(pickupLoc: LatLng, destinationLoc: LatLng) {
        disposable = ApiService.createMaps().getDirections(pickupLoc.latitude.toString() + "," + pickupLoc.longitude,
                destinationLoc.latitude.toString() + "," + destinationLoc.longitude, "false",
                BuildConfig.setting("MAPS_API_KEY", ""))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.showPolyline(routeLine(it.toString()))
            }, PolylineErrorConsumer)
    }

    override fun getOrderDetail(orderId: String) {
        send(apiService.getKurirOrderDetail(orderId.toInt())) { showOrder(it) }
    }

    /**
     * The second number is the driver's id, sent as driver_id.
     */
    override fun doAcceptOrder(orderId: String, driverId: Int) {
        send(apiService.doAcceptKurirOrder(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt(), driverId)) { showOrder(it) }
    }

    override fun doRejectOrder(orderId: String, driverId: Int) {
        send(apiService.doKurirRejectOrder(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt(), driverId)) { view.showRejectAndCancel(1) }
    }

    override fun doCancelOrder(orderId: String, driverId: Int) {
        send(apiService.doKurirCancelOrder(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt(), driverId)) {
            view.showRejectAndCancel(2)
            showOrder(it)
            // The server's message tells of a penalty for the cancel; it is empty when there is none.
            if (message.isNotEmpty()) view.showAlertDenda(message)
        }
    }

    override fun doPickUpBarang(orderId: String) {
        send(apiService.doPickupBarang(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt())) { showOrder(it) }
    }

    override fun doDeliveryBarang(orderId: String) {
        send(apiService.doDeliveryBarang(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt())) { showOrder(it) }
    }

    /**
     * Handing the goods to the receiver is what finishes a courier order.
     */
    override fun doDropBarang(orderId: String) {
        doDoneOrder(orderId)
    }

    override fun doDoneOrder(orderId: String) {
        send(apiService.doDoneDelivery(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt())) { showOrder(it) }
    }

    /**
     * No review yet (code other than 200 or no review) opens the review dialog.
     */
    override fun getCheckOrderReview(orderId: String) {
        disposable = apiService.getKurirCheckOrderReview(orderId.toInt())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.code == 200 && it.review != null) {
                    view.setReviewedStatus(true)
                } else {
                    view.setReviewedStatus(false)
                    view.showReviewView()
                }
            }, CheckOrderReviewErrorConsumer)
    }

    override fun doReviewOrder(orderId: String, rating: Double, comment: String) {
        view.showLoading()
        disposable = apiService.doKurirReviewUser(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt(), rating, comment)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideLoading()
                if (it.code == 200) {
                    view.hideReviewView()
                    view.setReviewedStatus(true)
                }
            }, {
                view.hideLoading()
                view.showError(it.message.toString())
            })
    }

    /**
     * Wraps a request in the loading indicator and hands the order of a code 200 answer to
     * onSuccess, which sees the whole answer (its message) as receiver. Other codes are silent;
     * errors go to showError.
     */
    private fun send(request: Observable<BaseApiKurir>, onSuccess: BaseApiKurir.(Kurir) -> Unit) {
        view.showLoading()
        disposable = request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideLoading()
                if (it.code == 200) {
                    it.onSuccess(it.kurir)
                }
            }, {
                view.hideLoading()
                view.showError(it.message.toString())
            })
    }

    /**
     * Status numbers: 1 or 27 new, 28 accepted, 29 goods picked up, 30 on the way, 31 delivered,
     * 32 cancelled by the driver, 33 cancelled by the user. A delivered order checks whether it
     * was reviewed.
     */
    private fun showOrder(kurir: Kurir) {
        view.showOrderData(kurir)
        view.updateKeterangan(kurir.status_text)
        when (kurir.status) {
            1, 27 -> view.showConfirmView()
            28 -> view.showOjekJemputView()
            29 -> view.showOjekBarangDiambilView()
            30 -> view.showOjekAntarView()
            31 -> {
                view.showOrderDoneView()
                getCheckOrderReview(kurir.id.toString())
            }
            32, 33 -> view.showOrderDoneView()
        }
    }
}
