/*
 * Shows a success dialog with the given message. When the dialog is cancelled,
 * SuccessCancelListener sends the user to the login screen.
 */
package com.bralarel.nowcandriver.fitur.register

import android.app.Dialog
import android.content.Intent
import android.view.Window
import android.widget.TextView

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.fitur.login.LoginActivity

class SuccessRunnable(private val activity:RegisterTwoActivity,private val message:String):Runnable {
    override fun run() {
        val success = Dialog(activity)
        success.requestWindowFeature(Window.FEATURE_NO_TITLE)
        success.setContentView(R.layout.dialog_success)
        success.findViewById<TextView>(R.id.tv_pesan).text = message
        val intent = Intent(activity, LoginActivity::class.java)
        // CLEAR_TOP removes any activities stacked above an existing LoginActivity instead of
        // adding another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        success.setOnCancelListener(SuccessCancelListener(activity,intent))
        success.show()
    }
}
