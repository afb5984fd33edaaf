/*
 * Hides the given dialog when a view is clicked, keeping the dialog instance.
 */
package com.bralarel.nowcandriver.fitur.register

import android.app.Dialog
import android.view.View

class DialogHideClickListener(private val alertd:Dialog):View.OnClickListener {
    override fun onClick(v: View?) {
        alertd.hide()
    }
}
