/*
 * Dismisses the colour dialog on cancel, so cancelling fully releases it instead of only hiding
 * it.
 */
package com.bralarel.nowcandriver.fitur.register

import android.app.Dialog
import android.content.DialogInterface

class VehicleColorDismissListener(private val dialogColor:Dialog):DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
            dialogColor.dismiss()
    }
}
