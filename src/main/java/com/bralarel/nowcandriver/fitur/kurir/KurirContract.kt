/*
 * Defines the view and presenter pair for a courier order screen. The presenter works on an order
 * by its id, or on two coordinates for a route, and reports back only through the View's methods.
 * The View has one show method per order stage, plus methods for review, the penalty alert, the
 * description text and route drawing.
 */
package com.bralarel.nowcandriver.fitur.kurir

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.bralarel.nowcandriver.data.model.Kurir
import com.bralarel.nowcandriver.fitur.base.BaseView

interface KurirContract {
    interface View : BaseView {
        fun showError(message: String)
        fun showRejectAndCancel(status: Int)

        fun showOrderData(kurir: Kurir)
        fun showOjekJemputView()
        fun showOjekBarangDiambilView()
        fun showOjekAntarView()
        fun showOrderDoneView()
        fun hideReviewView()
        fun showReviewView()
        fun showConfirmView()
        fun setReviewedStatus(isReviewed: Boolean)
        fun showAlertDenda(message: String)
        fun updateKeterangan(message: String)
        fun showPolyline(polylineOption: PolylineOptions)


    }

    interface Presenter {
        fun getPolylineData(pickupLoc: LatLng, destinationLoc: LatLng)
        fun getOrderDetail(orderId: String)
        /**
         * Accept, reject and cancel take the order's status number as well as its id; the other
         * steps take only the id.
         */
        fun doAcceptOrder(orderId: String, driverId: Int)
        fun doRejectOrder(orderId: String, driverId: Int)
        fun doCancelOrder(orderId: String, driverId: Int)
        fun doPickUpBarang(orderId: String)
        fun doDeliveryBarang(orderId: String)
        fun doDropBarang(orderId: String)
        fun doDoneOrder(orderId: String)
        fun getCheckOrderReview(orderId: String)
        fun doReviewOrder(orderId: String, rating: Double, comment: String)

    }
}
