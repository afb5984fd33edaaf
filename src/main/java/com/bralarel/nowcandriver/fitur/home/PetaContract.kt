/*
 * Defines the map screen's contract: the presenter loads the stored driver, fetches today's
 * earnings and sets online status, and the view shows the driver, the earnings and short messages.
 */
package com.bralarel.nowcandriver.fitur.home

import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.fitur.base.BaseView

interface PetaContract {
    interface View : BaseView {
        fun showMessage(message: String)
        fun showDriverData(driver: Driver)
        fun showTodayStat(saldo: String)
    }

    interface Presenter {
        fun getDriverData()
        fun getTodayStat(driverId: Int)
        fun setDriverStatus(driverId: Int, status: Int)
    }
}
