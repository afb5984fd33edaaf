/*
 * Defines the profile-editing roles: the presenter loads and updates a Driver, while the view
 * shows it, the loading state and the update result.
 */
package com.bralarel.nowcandriver.fitur.pengaturan

import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.fitur.base.BaseView

interface EditProfileContract {
    interface View : BaseView{
        fun showProfileData(mdriver:Driver)

        fun showSuccessUpload()

        fun showFailedUpload()
    }

    interface Presenter{

        fun doGetDriverData()

        fun doUpdateProfile(driver:Driver)

    }
}
