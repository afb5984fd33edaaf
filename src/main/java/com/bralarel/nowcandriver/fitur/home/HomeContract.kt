/*
 * Defines the home screen's contract: the presenter checks for an active order, loads the balance
 * and logs out by driver ID, and answers through the view's display callbacks.
 */
package com.bralarel.nowcandriver.fitur.home

import com.bralarel.nowcandriver.fitur.base.BaseView

interface HomeContract {
    interface View : BaseView {
        fun showHasActiveOrder(orderId: Int, orderType: Int)
        fun hideHasAciveOrder()
        fun showSaldo(saldo: String)
        fun logout()
    }
    interface Presenter {
        fun checkActiveOrder(driverId: Int)
        fun getSaldo(driverId: Int)
        fun doLogout(driverId: Int)
    }
}
