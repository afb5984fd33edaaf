package com.bralarel.nowcandriver.fitur.login

import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.fitur.base.BaseView

interface LoginContract {
    interface View : BaseView {
        fun showDataDriver(driver: Driver)
        fun showAlertMessage(message: String)
    }

    interface Presenter
    {
        fun doLogin(username:String, password: String, tokenFirebase:String)
        fun destroyPresenter()
    }
}
