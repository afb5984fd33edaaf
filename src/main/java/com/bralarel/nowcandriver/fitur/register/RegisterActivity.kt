/*
 * Collects the first registration step: full name, username, email, phone, password and gender.
 * The Next button validates these fields and either lists every problem in an error dialog or
 * passes the values on to RegisterTwoActivity. A help panel is toggled with slide animations, and
 * the isExpand flag records which state the panel should end in when an animation finishes.
 */
package com.bralarel.nowcandriver.fitur.register

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.view.Window
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.RadioGroup
import android.widget.TextView

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.util.gone
import com.bralarel.nowcandriver.util.visible

import kotlinx.android.synthetic.main.activity_register.*

class RegisterActivity : AppCompatActivity(), Animation.AnimationListener {

    private lateinit var animeSlideDown: Animation
    private lateinit var animeSlideUp: Animation
    // Set to true by the expand control and false by the collapse control. onAnimationEnd reads it
    // to decide the panel's final visibility.
    private var isExpand = false

    // Gender code sent to the next step: "L" for the jk_l radio button and "P" for jk_p.
    private var gender = "L"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register)

        toolbar.setNavigationIcon(R.mipmap.ic_back_white)

        tv_petunjuk.text = Html.fromHtml(getString(R.string.register_welcome))

        animeSlideDown = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_down)
        animeSlideUp = AnimationUtils.loadAnimation(applicationContext, R.anim.slide_up)
        animeSlideDown.setAnimationListener(this)
        animeSlideUp.setAnimationListener(this)

        toolbar.setNavigationOnClickListener { finish() }

        jk_radiogroup.setOnCheckedChangeListener { radioGroup: RadioGroup?, check: Int ->
            when (check) {
                R.id.jk_l -> gender = "L"
                R.id.jk_p -> gender = "P"
            }
        }

        // The change listener is attached first, so this default check also runs it and sets
        // gender to "L".
        jk_radiogroup.check(R.id.jk_l)//default gender value

        RL_Expand.setOnClickListener {
            isExpand = true
            LL_petunjuk_scope.startAnimation(animeSlideUp)
        }
        RL_less.setOnClickListener {
            isExpand = false
            LL_petunjuk_scope.startAnimation(animeSlideDown)
        }

        // Every check runs instead of stopping at the first failure, so the dialog shows all
        // problems at once. For example, an empty email adds both the missing-email line and the
        // invalid-email line.
        btn_next.setOnClickListener {
            var text = ""
            var isError = false

            if (et_fullname.text.isEmpty()) {
                text += "- Mohon untuk mengisi nama lengkap\n"
                isError = true
            }
            if (et_username.text.isEmpty()) {
                text += "- Mohon untuk mengisi nama pengguna\n"
                isError = true
            }
            // Only a plain space is rejected here, and other whitespace passes this check.
            if (et_username.text.contains(" ")) {
                text += "- Username tidak boleh mengandung spasi\n"
                isError = true
            }
            if (et_email_address.text.isEmpty()) {
                text += "- Mohon untuk mengisi alamat email\n"
                isError = true
            }
            if (!isValidEmail(et_email_address.text.toString())) {
                text += "- Mohon untuk memasukan alamat email valid\n"
                isError = true
            }
            if (et_phone.text.isEmpty()) {
                text += "- Mohon untuk mengisi no. handphone\n"
                isError = true
            }
            if (et_password.text.isEmpty()) {
                text += "- Mohon untuk mengisi password\n"
                isError = true
            }

            // On any error the user stays on this screen, and the OK button just dismisses the dialog.
            if (isError) {
                val dialog = Dialog(this@RegisterActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_error)
                val tv = dialog.findViewById<TextView>(R.id.tv_pesan_error)
                val yes = dialog.findViewById<Button>(R.id.btn_ok)
                tv.text = text
                yes.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            } else {
                // Values go to the next step as string extras under these keys, exactly as typed
                // and without trimming.
                val intent = Intent(this@RegisterActivity, RegisterTwoActivity::class.java)
                intent.putExtra("fullname", et_fullname.text.toString())
                intent.putExtra("email", et_email_address.text.toString())
                intent.putExtra("username", et_username.text.toString())
                intent.putExtra("phone", et_phone.text.toString())
                intent.putExtra("password", et_password.text.toString())
                intent.putExtra("gender", gender)
                startActivity(intent)
            }
        }

    }

    override fun onAnimationRepeat(animation: Animation?) {
    }

    // Applies the final visibility after an animation completes: visible when expanding, gone when
    // collapsing.
    override fun onAnimationEnd(animation: Animation?) {
        if (isExpand) {
            LL_petunjuk_scope.visible()
        } else {
            LL_petunjuk_scope.gone()
        }
    }

    override fun onAnimationStart(animation: Animation?) {
    }

    // Returns false for null and otherwise matches the whole text against Android's EMAIL_ADDRESS
    // pattern, so an empty string also fails.
    fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null) {
            false
        } else {
            android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }
}
