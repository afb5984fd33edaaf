/*
 * Dismisses the driver-type dialog when it is cancelled, removing it rather than just hiding it.
 */
package com.bralarel.nowcandriver.fitur.register

import android.app.Dialog
import android.content.DialogInterface

class DriverTypeDismissListener(private val dialogDriverType:Dialog):DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        dialogDriverType.dismiss()
    }
}
