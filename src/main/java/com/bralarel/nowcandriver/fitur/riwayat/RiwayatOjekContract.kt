/*
 * Pairs the history screen with its presenter: the presenter fetches ride or courier orders for a
 * driver id and hands each list to the matching show method on the view.
 */
package com.bralarel.nowcandriver.fitur.riwayat

import com.bralarel.nowcandriver.data.model.Kurir
import com.bralarel.nowcandriver.data.model.Order
import com.bralarel.nowcandriver.fitur.base.BaseView

interface RiwayatOjekContract {
    interface View : BaseView {
        fun showRiwayatOjekData(orderList : List<Order>)
        fun showRiwayatKurirData(orderList : List<Kurir>)
    }

    interface Presenter {
        fun getRiwayatOjek(driverId : Int)
        fun getRiwayatKurir(driverId : Int)
    }
}
