/*
 * Loads the locally stored driver, then asks the server for that driver's active top-up invoice
 * and shows its details with a button to upload a transfer proof. Control runs onCreate →
 * getDriverData (repository callback) → getInvoiceActive (network call on an IO thread, result
 * handled on the main thread) → showInvoiceData → initKlik. Each step starts the next, so
 * driverData is set before the request and invoice is set before the click listener can read it. A
 * non-200 code, an empty invoice list or a failed request shows a toast and closes the screen.
 */
package com.bralarel.nowcandriver.fitur.topup

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.data.model.BaseApiActiveInvoice
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.model.Invoice
import com.bralarel.nowcandriver.data.source.DataRepository
import com.bralarel.nowcandriver.data.source.DataSource
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.util.Injection
import com.bralarel.nowcandriver.util.gone
import com.bralarel.nowcandriver.util.invisible
import com.bralarel.nowcandriver.util.visible

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.android.synthetic.main.activity_invoice.*

class InvoiceActivity : AppCompatActivity() {
    // Set from the first driver the repository returns; getInvoiceActive and showInvoiceData read
    // it, so they must run only after that callback.
    private lateinit var driverData: Driver
    private var apiService = ApiService.create()
    private lateinit var dataRepository: DataRepository
    // Assigned in showInvoiceData just before initKlik installs the listener that reads its id.
    private lateinit var invoice: Invoice

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invoice)
        initToolbar()
        getDriverData()
    }

    // Called only from showInvoiceData, so invoice is already set when the button is pressed; the
    // invoice id goes to UploadBuktiActivity under the "top_up_id" extra.
    fun initKlik() {
        btn_upload_transfer.setOnClickListener { view ->
            val intent = Intent(this@InvoiceActivity, UploadBuktiActivity::class.java)
            intent.putExtra("top_up_id", invoice.id)
            startActivity(intent)
        }
    }

    fun initToolbar() {
        toolbar?.apply {
            setNavigationIcon(R.mipmap.ic_back_white)
        }
        toolbar?.setNavigationOnClickListener { view -> finish() }
    }

    fun getDriverData() {
        dataRepository = Injection.provideDataRepository(this@InvoiceActivity)
        dataRepository.getDriver(object : DataSource.GetDriverDBCallback {
            override fun onDataLoaded(driver: List<Driver>) {
                // Only the first driver is used; calling getInvoiceActive from here makes the
                // request wait until driverData exists.
                driverData = driver[0]
                getInvoiceActive()
            }

            override fun onDataNotAvailable() {
            }

            override fun onError(errorMessage: String?) {
            }

        })
    }

    fun getInvoiceActive() {
        // The spinner is hidden only at the end of the success handler; the error handler closes
        // the screen instead.
        loading.visible()
        // Without a driver id no request is made
        driverData.id?.let { id ->
            apiService.getActiveInvoice(id)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ invoice: BaseApiActiveInvoice<Invoice> ->
                        if (invoice.code != 200) {
                            btn_upload_transfer?.invisible()
                            Toast.makeText(this@InvoiceActivity, "error mengambil invoice data", Toast.LENGTH_LONG).show()
                            finish()
                        } else {
                            // When several invoices come back, only top_up[0] is shown and used
                            // for the upload.
                            if (invoice.top_up.size != 0) {
                                btn_upload_transfer?.visible()
                                Toast.makeText(this@InvoiceActivity, "anda memiliki invoice active", Toast.LENGTH_LONG).show()
                                showInvoiceData(invoice.top_up[0])
                            } else {
                                btn_upload_transfer?.invisible()
                                Toast.makeText(this@InvoiceActivity, "anda tidak memiliki invoice active", Toast.LENGTH_LONG).show()
                                finish()
                            }
                        }
                        // Runs after every success branch, including those that called finish.
                        loading.gone()
                    }, {
                        // Any request or parsing failure ends here: the button is hidden, a toast
                        // is shown and the activity closes.
                        btn_upload_transfer?.invisible()
                        Toast.makeText(this@InvoiceActivity, "error mengambil invoice data", Toast.LENGTH_LONG).show()
                        finish()
                    })
        }

    }

    fun showInvoiceData(mInvoice: Invoice) {
        tv_invoice_id.text = "INVOICE #" + mInvoice.id.toString()
        // Keeps the text before the first space, so a value "A B" shows as "A"; a value with no
        // space is shown whole.
        tv_datecreated.text = mInvoice.request_time.split(" ")[0]
        tv_duedate.text = mInvoice.due_to_time.split(" ")[0]
        tv_description.text = driverData.name
        tv_price.text = "Rp " + mInvoice.amount.toString()
        // Price and total show the same amount with a "Rp " prefix and no grouping, e.g. 50000
        // becomes "Rp 50000".
        tv_total_price.text = "Rp " + mInvoice.amount.toString()
        tv_payment_status.text = getPaymentStatus(mInvoice.status)
        // Bank name on the first line, then account number and account holder separated by a dash.
        tv_payment_name.text = mInvoice.bank_name + " \n" + mInvoice.account_number + " - " + mInvoice.name_on_account
        tv_payment_description.text = getPaymentDesc(mInvoice.bank_name)
        invoice = mInvoice
        initKlik()
    }

    // Case-sensitive exact match on "COD"; every other bank name gets the transfer text.
    fun getPaymentDesc(name: String): String {
        if (name == "COD") {
            return "Datangi kantor nowcan untuk melakukan pembayaran"
        } else {
            return "Transfer ke tujuan diatas"
        }
    }

    // Status 0 maps to the not-yet-approved text; any other value, negative ones included, maps to
    // the approved text.
    fun getPaymentStatus(id: Int): String {
        if (id == 0) {
            return "Top Up Belum Disetujui"
        } else {
            return "Top Up Sudah Disetujui"
        }
    }

}
