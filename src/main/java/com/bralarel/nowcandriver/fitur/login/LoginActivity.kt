/*
 * Login screen for drivers. A tap on the login button checks that both fields are filled, fetches
 * the Firebase instance token, then passes the credentials and token to LoginPresenter. The
 * presenter reports back through showLoading, hideLoading, showAlertMessage and showDataDriver. A
 * successful login opens the home screen and closes this one. The register button opens
 * registration.
 */
package com.bralarel.nowcandriver.fitur.login

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Window
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.fitur.home.HomeActivity
import com.bralarel.nowcandriver.fitur.register.RegisterActivity
import com.bralarel.nowcandriver.util.Injection
import com.bralarel.nowcandriver.util.ScreenSize
import com.bralarel.nowcandriver.util.showToastFirebaseTokenError
import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : AppCompatActivity(), LoginContract.View {
    private lateinit var apiService : ApiService
    // A single progress dialog, created in onCreate and reused for every login attempt;
    // showLoading and hideLoading both act on it.
    private lateinit var prog : ProgressDialog
    private lateinit var presenter :LoginPresenter

    // The presenter gets this activity as its view, so its callbacks land here. initLayout must
    // run after setContentView because it reaches layout views.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        prog = ProgressDialog(this)
        apiService = ApiService.create()
        val dataRepository = Injection.provideDataRepository(applicationContext)
        val prefHelper = Injection.providePrefHelper(applicationContext)
        presenter = LoginPresenter(this,apiService,dataRepository,prefHelper)
        initLayout()

    }

    fun initLayout() {
        ScreenSize(this)
        btn_login.setOnClickListener {
            // Only truly empty fields are rejected, so input made only of spaces still passes.
            if(et_username.text.isNotEmpty() && et_password.text.isNotEmpty()){
                // The token is fetched asynchronously before any login request. Both listeners are
                // registered with this activity, which ties them to its lifecycle.
                FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener(this@LoginActivity, OnSuccessListener<InstanceIdResult> { instanceIdResult ->
                    val newToken = instanceIdResult.token
                    Log.d("FIREBASE-TOKEN",newToken)
                    presenter.doLogin(et_username.text.toString(),et_password.text.toString(),newToken)
                })
                        .addOnFailureListener(this@LoginActivity,OnFailureListener{
                    // When no token can be obtained, doLogin is never called and the user sees
                    // only the toast.
                    showToastFirebaseTokenError(applicationContext)
                        })
            }else{
                // A new untitled error dialog is built each time validation fails.
                var dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_error)
                var pesan = dialog.findViewById<TextView>(R.id.tv_pesan_error)
                var ok = dialog.findViewById<Button>(R.id.btn_ok)
                pesan.text = "Silakan isi semua masukan!"
                ok.setOnClickListener {
                    dialog.dismiss()
                }
                dialog.show()
            }
        }
        btn_register.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    override fun showAlertMessage(message: String) {
        // Posting to the UI thread lets the presenter call this from any thread.
        runOnUiThread {
           var dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_error)
            var pesan = dialog.findViewById<TextView>(R.id.tv_pesan_error)
            var ok = dialog.findViewById<Button>(R.id.btn_ok)
            pesan.text = message
            ok.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }

    override fun showDataDriver(driver: Driver) {
        Toast.makeText(this,"Logged in",Toast.LENGTH_SHORT).show()

        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
        // Finishing removes login from the back stack, so Back on the home screen does not return
        // here.
        finish()
    }

    override fun showLoading() {
        prog.setMessage("Authenticating")
        prog.setCancelable(false)
        prog.show()
    }

    override fun hideLoading() {
        prog.hide()
        prog.dismiss()
    }

    override fun onDestroy() {
        presenter.destroyPresenter()
        super.onDestroy()
    }

}
