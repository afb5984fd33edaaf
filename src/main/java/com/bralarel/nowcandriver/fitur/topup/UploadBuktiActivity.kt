/*
 * The transfer-proof upload for the invoice whose id comes in the "top_up_id" extra. It is the
 * legacy UploadTransfer screen (take or pick a photo, crop it), except that the cropped photo goes
 * to S3 and its URL is sent with the top-up id to driver/upload_transaction_image.
 */
package com.bralarel.nowcandriver.fitur.topup

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.widget.Toast

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.bralarel.nowcandriver.BuildConfig
import com.bralarel.nowcandriver.UploadTransfer
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.yalantis.ucrop.UCrop

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

/**
 * Keeps UploadTransfer's photo flow and only records the cropped file and replaces the upload
 * step.
 */
class UploadBuktiActivity : UploadTransfer() {

    // The cropped photo; null until a crop has come back.
    private var proofFile: File? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Calling super first keeps UploadTransfer's own result handling; this override only
        // records the crop's output on top of it.
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            // A crop result without an output path sets proofFile back to null, so uploadImage
            // then falls back to the legacy behavior.
            proofFile = UCrop.getOutput(data!!)?.path?.let { File(it) }
        }
    }

    override fun uploadImage() {
        // Without a photo the legacy screen asks for one.
        val file = proofFile ?: return super.uploadImage()
        // The dialog is dismissed only when the transfer fails or errors, or when the API call
        // answers.
        val progressDialog = ProgressDialog.show(this, null, "Mengirim bukti transfer")

        // Loads the app's AWS configuration into AWSMobileClient, which the transfer utility below
        // reads its configuration from, so this must run first.
        AWSMobileClient.getInstance().InitializeBuilder(this).awsConfiguration(AWSConfiguration(this)).execute()
        val s3Client = AmazonS3Client(BasicAWSCredentials("YOUR_AWS_ACCESS_KEY_ID", "YOUR_AWS_SECRET_ACCESS_KEY"))
        val transferUtility = TransferUtility.builder().context(applicationContext)
            .awsConfiguration(AWSMobileClient.getInstance().configuration).s3Client(s3Client).build()
        // The s3 setting redirects both the upload and the URL built from this client.
        s3Client.setEndpoint(BuildConfig.setting("s3", "https://s3.amazonaws.com"))

        // The object key is BUKTITRANSFER/ plus the crop file's name, and the URL below uses the
        // same name.
        transferUtility.upload("BUKTITRANSFER/" + file.name, file).setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState?) {
                if (TransferState.COMPLETED == state) {
                    // getUrl builds the address locally from the client's endpoint, the bucket
                    // path and the file name, without a request.
                    val photoUrl = s3Client.getUrl("nowcandriver-deployments-mobilehub-1587378799/BUKTITRANSFER", file.name).toExternalForm()
                    // A missing top_up_id extra sends 0 as the invoice id.
                    ApiService.create().doUploadTransactionImage(intent.getIntExtra("top_up_id", 0), photoUrl)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            progressDialog.dismiss()
                            // Only code 200 closes the screen; any other code keeps it open with
                            // the photo still set.
                            if (it.code == 200) {
                                Toast.makeText(this@UploadBuktiActivity, "Bukti transfer berhasil diunggah", Toast.LENGTH_LONG).show()
                                finish()
                            } else {
                                Toast.makeText(this@UploadBuktiActivity, "Unggah bukti transfer gagal", Toast.LENGTH_SHORT).show()
                            }
                        }, {
                            progressDialog.dismiss()
                            Toast.makeText(this@UploadBuktiActivity, "Unggah bukti transfer gagal", Toast.LENGTH_SHORT).show()
                        })
                } else if (TransferState.FAILED == state) {
                    progressDialog.dismiss()
                    Toast.makeText(this@UploadBuktiActivity, "Upload gambar gagal ", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            }

            // Errors end the dialog like a FAILED state, with the exception text in the toast.
            override fun onError(id: Int, ex: Exception?) {
                progressDialog.dismiss()
                Toast.makeText(this@UploadBuktiActivity, "Upload gambar gagal: $ex", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
