/*
 * Defines the contract for an order screen. The View, which extends BaseView, displays order data,
 * the pickup and drop-off stages, review, confirm and done states, errors, fine alerts and a route
 * polyline. The Presenter exposes the order lookups and actions, each keyed by an order ID string;
 * accept, reject and cancel also take an Int driver ID.
 */
package com.bralarel.nowcandriver.fitur.ojek

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.PolylineOptions
import com.bralarel.nowcandriver.data.model.Order
import com.bralarel.nowcandriver.fitur.base.BaseView

interface OjekContract {
    interface View: BaseView{
        fun showOrderData(order : Order)
        fun showError(message : String)
        fun setReviewedStatus(review : Boolean)
        fun showReviewView()
        fun hideReviewView()
        fun showOjekJemputView()
        fun showOjekAntarView()
        fun updateKeterangan(message : String)
        fun showConfirmView()
        fun showAlertDenda(message : String)
        /**
         * The contract gives the Int code no fixed meaning.
         */
        fun showRejectAndCancel(code : Int)
        fun showOrderDoneView()
        fun showPolyline(lineOptions: PolylineOptions)
    }
    interface Presenter{
        fun getPolylineData(pickupLoc : LatLng , destinationLoc : LatLng)
        fun getCheckOrderReview(orderId : String)
        fun getOrderDetail(orderId: String)
        fun doPickUpPenumpang(orderId: String)
        fun doDropPenumpang(orderId: String)
        fun doAcceptOrder(orderId: String , driverId : Int)
        fun doRejectOrder(orderId: String , driverId: Int)
        fun doCancelOrder(orderId: String , driverId: Int)
        fun doDoneOrder(orderId: String)
        /**
         * Rating is a Double, so the contract itself does not limit it to whole-number values.
         */
        fun doReviewOrder(orderId: String , rating : Double , review : String)
    }
}
