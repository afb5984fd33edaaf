/*
 * When the dialog is cancelled, starts the prepared intent and then finishes the registration
 * activity so it leaves the back stack.
 */
package com.bralarel.nowcandriver.fitur.register

import android.content.DialogInterface
import android.content.Intent

class SuccessCancelListener(private val activity:RegisterTwoActivity,private val intent: Intent):DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        activity.startActivity(intent)
        activity.finish()
    }
}
