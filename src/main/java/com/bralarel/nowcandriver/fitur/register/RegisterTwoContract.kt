/*
 * Declares the view and presenter roles for the second registration step: the presenter submits
 * driver and vehicle data, and the view receives a ready-to-show success or failure message along
 * with loading callbacks from BaseView.
 */
package com.bralarel.nowcandriver.fitur.register

import com.bralarel.nowcandriver.fitur.base.BaseView

interface RegisterTwoContract {

    interface View: BaseView {
        fun onSuccessRegister(message: String)
        fun onFailureRegister(message: String)
    }

    interface Presenter {
        fun doRegister(
                username: String,
                password: String,
                name: String,
                email: String,
                gender: String,
                phone_number: String,
                identity_photo_loc: String,
                driver_type_id: Int,
                license_plat: String,
                vehicle_brand: String,
                vehicle_type: String,
                vehicle_color: String
        )

        fun encodeImageToString(imgPath: String): String
    }

}
