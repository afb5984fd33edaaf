/*
 * Runs a ride order through the API: loads it, sends the driver's accept, reject, cancel, pickup,
 * drop and done steps with the device headers, checks and sends the customer review, and asks
 * Google Directions for the route. Each answer with code 200 is rendered again through the view,
 * with the button set and status text that match the order's status.
 */
package com.bralarel.nowcandriver.fitur.ojek

import com.bralarel.nowcandriver.BuildConfig
import com.bralarel.nowcandriver.data.model.BaseApiOrder
import com.bralarel.nowcandriver.data.model.Header
import com.bralarel.nowcandriver.data.model.Order
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.fitur.kurir.CheckOrderReviewErrorConsumer
import com.bralarel.nowcandriver.model.Direction
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

class OjekPresenter(var view: OjekContract.View, var apiService: ApiService) : OjekContract.Presenter {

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

    /**
     * No review yet (code other than 200 or no review) opens the review dialog.
     */
    override fun getCheckOrderReview(orderId: String) {
        disposable = apiService.getCheckOrderReview(orderId.toInt())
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

    override fun getOrderDetail(orderId: String) {
        send(apiService.getOrderDetail(orderId.toInt())) { showOrder(it) }
    }

    override fun doPickUpPenumpang(orderId: String) {
        send(apiService.doPickupPassenger(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt())) { showOrder(it) }
    }

    /**
     * Dropping the passenger ends the ride, so the order is then marked done.
     */
    override fun doDropPenumpang(orderId: String) {
        send(apiService.doDropPassenger(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt())) { doDoneOrder(orderId) }
    }

    override fun doAcceptOrder(orderId: String, driverId: Int) {
        send(apiService.doAcceptOrder(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt(), driverId)) { showOrder(it) }
    }

    override fun doRejectOrder(orderId: String, driverId: Int) {
        send(apiService.doRejectOrder(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt(), driverId)) { view.showRejectAndCancel(1) }
    }

    override fun doCancelOrder(orderId: String, driverId: Int) {
        send(apiService.doCancelOrder(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt(), driverId)) {
            view.showRejectAndCancel(2)
            showOrder(it)
            // The server's message tells of a penalty for the cancel; it is empty when there is none.
            if (message.isNotEmpty()) view.showAlertDenda(message)
        }
    }

    override fun doDoneOrder(orderId: String) {
        send(apiService.doDoneOrder(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt())) { showOrder(it) }
    }

    override fun doReviewOrder(orderId: String, rating: Double, review: String) {
        view.showLoading()
        disposable = apiService.doReviewUser(header.mTimeZone, header.mDeviceType, header.mOSVersion, header.mModel,
                header.mAppVersion, header.mUTCOffset, orderId.toInt(), rating, review)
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
    private fun send(request: Observable<BaseApiOrder<Order>>, onSuccess: BaseApiOrder<Order>.(Order) -> Unit) {
        view.showLoading()
        disposable = request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                view.hideLoading()
                if (it.code == 200) {
                    it.onSuccess(it.order)
                }
            }, {
                view.hideLoading()
                view.showError(it.message.toString())
            })
    }

    /**
     * Status numbers: 1 new, 2 accepted, 3 passenger picked up, 4 dropped and 5 done, 6 cancelled
     * by the customer, 7 cancelled by the driver. A finished ride checks whether it was reviewed.
     */
    private fun showOrder(order: Order) {
        view.showOrderData(order)
        when (order.status) {
            1 -> {
                view.showConfirmView()
                view.updateKeterangan("Order dikirim oleh Konsumen")
            }
            2 -> {
                view.showOjekJemputView()
                view.updateKeterangan("Order diambil oleh Driver")
            }
            3 -> {
                view.showOjekAntarView()
                view.updateKeterangan("Konsumen sudah dijemput")
            }
            4, 5 -> {
                view.showOrderDoneView()
                view.updateKeterangan("Order selesai")
                getCheckOrderReview(order.id.toString())
            }
            6 -> {
                view.showOrderDoneView()
                view.updateKeterangan("Pesanan dibatalkan oleh konsumen")
            }
            7 -> {
                view.showOrderDoneView()
                view.updateKeterangan("Pesanan dibatalkan oleh driver")
            }
        }
    }
}

/**
 * The route of a Directions reply as one line: Direction gives one list of points per leg, and
 * they are joined. Both order screens draw their route with it.
 */
fun routeLine(directions: String): PolylineOptions {
    val lineOptions = PolylineOptions()
    for (path in Direction().parse(JSONObject(directions))) {
        for (point in path) {
            lineOptions.add(LatLng(point["lat"]!!.toDouble(), point["lng"]!!.toDouble()))
        }
    }
    return lineOptions
}
