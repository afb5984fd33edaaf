/*
 * Collects the second page of driver sign-up details: an ID-card photo taken with the camera, the
 * driver type and the vehicle data, together with the account fields passed in through the Intent.
 * The photo is written to a fixed folder on external storage, shrunk in place, and then uploaded
 * to S3 through TransferUtility. Only after the upload completes is the public object URL stored
 * and the whole record handed to RegisterTwoPresenter.doRegister. The presenter reports back
 * through onSuccessRegister or onFailureRegister, and through showLoading/hideLoading. openCamera
 * and onActivityResult share randomid to agree on the photo's file name.
 */
package com.bralarel.nowcandriver.fitur.register

import android.app.Dialog
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.bralarel.nowcandriver.BuildConfig
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.adapter.SubMenuAdapter
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.model.MenuList
import kotlinx.android.synthetic.main.activity_register_detail.*

import java.io.File
import java.util.UUID
import kotlin.math.min

class RegisterTwoActivity : AppCompatActivity(), RegisterTwoContract.View {

    /**
     * Used both to run the transfer and to build the public URL of the uploaded object, so its
     * endpoint is set before either happens.
     */
    private lateinit var s3Client: AmazonS3Client
    private lateinit var credentials: BasicAWSCredentials
    /**
     * Assigned only in onActivityResult; upload reads it, and the send button calls upload only
     * once imgPath is non-empty, which is set in the same step.
     */
    private lateinit var file: File
    /**
     * A new UUID is made for each camera launch, and onActivityResult rebuilds the same
     * "/NowcanDriver/<uuid>.jpg" path from it.
     */
    var randomid: String = ""
    private lateinit var presenter: RegisterTwoPresenter

    private lateinit var username: String
    private lateinit var password: String
    private lateinit var fullname: String
    private lateinit var email_address: String
    private lateinit var gender: String
    private lateinit var phone: String
    /**
     * Stays empty until the S3 upload reports COMPLETED.
     */
    private var identityPhotoUrl: String = ""
    /**
     * Holds the 1-based position of the chosen entry in showDriverType, and 0 until one is picked.
     */
    private var driver_type_id: Int = 0

    private lateinit var apiService: ApiService
    private lateinit var progressDialog: ProgressDialog
    private lateinit var prgDialog: ProgressDialog
    /**
     * Empty until a captured photo has been processed; the send button checks this value to tell
     * whether a photo exists.
     */
    private var imgPath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_detail)

        // Sets up the shared AWSMobileClient configuration; upload later reads it back through
        // getInstance().configuration.
        AWSMobileClient.getInstance().InitializeBuilder(this).awsConfiguration(AWSConfiguration(this)).execute()
        credentials = BasicAWSCredentials(
            "YOUR_AWS_ACCESS_KEY_ID",
            "YOUR_AWS_SECRET_ACCESS_KEY"
        )
        s3Client = AmazonS3Client(credentials)
        // The camera output path and the path read back in onActivityResult both point into this
        // folder, so it is created here ahead of any capture.
        val direct = File(Environment.getExternalStorageDirectory(), "/NowcanDriver")
        if (!direct.exists())
            direct.mkdirs()


        progressDialog = ProgressDialog(this)
        apiService = ApiService.create()
        presenter = RegisterTwoPresenter(this, apiService)

        // Made non-cancelable but never shown in this class; loading is shown through
        // progressDialog.
        prgDialog = ProgressDialog(this)
// Set Cancelable as False
        prgDialog.setCancelable(false)

        // Expects the six account fields from the previous screen under the keys read in
        // getIntentData.
        getIntentData(intent)
        initLayout()
    }

    fun upload() {
        showLoading()
        val uploadTransfer =
            TransferUtility.builder().context(applicationContext).awsConfiguration(
                AWSMobileClient.getInstance().configuration
            ).s3Client(
                s3Client
            ).build()
        // The endpoint is set after TransferUtility is built but before the upload starts, so it
        // applies to the transfer and to getUrl.
        s3Client.setEndpoint(BuildConfig.setting("s3", "https://s3.amazonaws.com"))

        // The object key is the KTPDRIVER prefix plus the local file name, for example
        // "KTPDRIVER/<uuid>.jpg".
        val uploadObserver = uploadTransfer.upload(
            "KTPDRIVER/" + file.name,
            file
        )
        uploadObserver.setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState?) {
                // Registration is chained to the upload. For example, with a file named
                // "<uuid>.jpg", the URL is built from the same name under the KTPDRIVER path, then
                // stored in identityPhotoUrl, and only then is doRegister sent.
                if (TransferState.COMPLETED == state) {
                    val s3Url = s3Client.getUrl(
                        "nowcandriver-deployments-mobilehub-1587378799/KTPDRIVER",
                        file.name
                    ).toExternalForm()

                    Log.d("image link ", s3Url)

                    identityPhotoUrl = s3Url
                    uploadRegisterData()

                } else if (TransferState.FAILED == state) {
                    Toast.makeText(this@RegisterTwoActivity, "Upload gambar gagal ", Toast.LENGTH_SHORT)
                        .show()
                    hideLoading()
                }
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {
            }

            // Shows the exception text in the toast and hides the loading dialog.
            override fun onError(id: Int, ex: Exception?) {
                Toast.makeText(this@RegisterTwoActivity, "Upload gambar gagal: $ex", Toast.LENGTH_SHORT).show()
                hideLoading()
            }

        })

    }


    fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder().build())
        randomid = UUID.randomUUID().toString()
        intent.putExtra(
            MediaStore.EXTRA_OUTPUT,
            Uri.fromFile(File(Environment.getExternalStorageDirectory(), "/NowcanDriver/" + randomid + ".jpg"))
        )
        // Request code 101 is the only code onActivityResult acts on.
        startActivityForResult(intent, 101)
    }

    fun getIntentData(intent: Intent) {
        // All six values are read from string extras and must be present before initLayout and
        // uploadRegisterData use them.
        fullname = intent.getStringExtra("fullname")
        email_address = intent.getStringExtra("email")
        username = intent.getStringExtra("username")
        phone = intent.getStringExtra("phone")
        password = intent.getStringExtra("password")
        gender = intent.getStringExtra("gender")
    }

    fun initLayout() {
        toolbar.setNavigationIcon(R.mipmap.ic_back_white)
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {

                finish()
            }

        })
        tv_add_ktp.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                openCamera()
            }
        })
        ib_driver_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDriverType()
            }

        })
        et_driver_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDriverType()
            }

        })
        ib_vehicle_color.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showVehicleColor()
            }

        })
        et_vehicle_color.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showVehicleColor()
            }

        })
        btn_send.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Every text field must be non-empty and a photo must exist. If any check fails, a
                // toast is shown and nothing is uploaded.
                if (imgPath.length != 0 && et_driver_type.text.toString().length != 0 &&
                    et_vehicle_type.text.toString().length != 0 && et_vehicle_brand.text.toString().length != 0 &&
                    et_licese_plat.text.toString().length != 0 && et_vehicle_color.text.toString().length != 0
                ) {
                    upload()
                }
                else
                    Toast.makeText(this@RegisterTwoActivity, "Isi semua field", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Sends the extras from getIntentData, the S3 URL and the selected driver type id, then the
     * four vehicle fields exactly as typed.
     */
    fun uploadRegisterData(){
            presenter.doRegister(
                username,
                password,
                fullname,
                email_address,
                gender,
                phone,
                identityPhotoUrl,
                driver_type_id,
                et_licese_plat.text.toString(),
                et_vehicle_brand.text.toString(),
                et_vehicle_type.text.toString(),
                et_vehicle_color.text.toString()
            )
        }

    private fun showVehicleColor() {
        val listColor = ArrayList<MenuList>()
        // The id is position + 1, but only the text is copied into et_vehicle_color; the id is not
        // kept.
        val colorList = arrayOf("Merah", "Hitam", "Biru", "Putih", "Kuning", "Silver", "Orange")

        for (i in colorList.indices) {
            val menu = MenuList()
            menu.setId(i + 1)
            menu.setTeks(colorList[i])
            listColor.add(menu)
        }
        val dialogColor = Dialog(this)
        dialogColor.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogColor.setContentView(R.layout.dialog_sub_menu)
        val lv_sub_menu = dialogColor.findViewById<ListView>(R.id.lv_sub_menu)
        val adapter = SubMenuAdapter(this, listColor)
        lv_sub_menu.adapter = adapter
        lv_sub_menu.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val menu = listColor.get(position)
                et_vehicle_color.setText(menu.teks)

                dialogColor.dismiss()
            }

        }
        dialogColor.setOnCancelListener(
            DialogInterface.OnCancelListener() {
                // Cancelling calls cancel() again on the dialog that is already cancelling; the
                // only effect is that the dialog closes.
                kotlin.run { dialogColor.cancel() }
            }
        )

        dialogColor.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {
                // Rebuilds the same path that openCamera passed as EXTRA_OUTPUT, using the
                // randomid from that launch.
                file =
                    File(Environment.getExternalStorageDirectory(), "/NowcanDriver/" + randomid + ".jpg")
                // The file is shrunk and overwritten first, so the preview below and the later
                // upload both use the smaller JPEG.
                resizeImage(file)
                val myBitmap: Bitmap? = BitmapFactory.decodeFile(file.absolutePath)
                iv_ktp.setImageBitmap(myBitmap)
                iv_ktp.scaleType = ImageView.ScaleType.CENTER
                imgPath=file.absolutePath
            }
        }

    }
    /**
     * Shrinks a JPEG in place. It reads the dimensions without decoding pixels, decodes again with
     * a sample size, and writes the result back over the same file at JPEG quality 75.
     */
    fun resizeImage(file: File, scaleTo: Int = 1024) {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true

        //decode bitmap from file
        BitmapFactory.decodeFile(file.absolutePath, options)

        //get the image original size
        val originalWidth = options.outWidth
        val originalHeight = options.outHeight

        // Integer division gives the sample size. For example, a 4000x3000 photo gives min(3, 2) =
        // 2 and decodes at 2000x1500. An 800x600 photo gives 0, which the decoder treats as 1, so
        // the photo keeps its size and is only re-compressed.
        val scale = min(originalWidth / scaleTo, originalHeight / scaleTo)

        options.inJustDecodeBounds = false
        options.inSampleSize = scale

        //decode image file again with new size
        BitmapFactory.decodeFile(file.absolutePath, options)?.also { bitmap ->
            //overwrite original file with new image
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 75, it); bitmap.recycle() }
        }
    }

    fun showDriverType() {
        val listMenu = ArrayList<MenuList>()

        val driverTypeMaleList = arrayOf("Motor", "Mobil", "Truk")
        val driverTypeList = arrayOf("Motor", "Mobil", "Truk", "Motor Ladies", "Mobil Ladies")
        // Gender "L" gets only the first three types. Any other value also gets the two "Ladies"
        // entries.
        val driverTypes: Array<String> = if (gender == "L") {
            driverTypeMaleList
        } else {
            driverTypeList
        }

        for (i in driverTypes.indices) {
            val menu = MenuList()
            // Ids come from list position, so "Motor"=1, "Mobil"=2, "Truk"=3, "Motor Ladies"=4 and
            // "Mobil Ladies"=5. The ids match across both lists because the shorter list is a
            // prefix of the longer one.
            menu.setId(i + 1)
            menu.setTeks(driverTypes[i])
            listMenu.add(menu)
        }
        val dialogDriverType = Dialog(this)
        dialogDriverType.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogDriverType.setContentView(R.layout.dialog_sub_menu)
        val lv_sub_menu = dialogDriverType.findViewById<ListView>(R.id.lv_sub_menu)
        val adapter = SubMenuAdapter(this, listMenu)
        lv_sub_menu.adapter = adapter
        lv_sub_menu.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val menu = listMenu.get(position)

                et_driver_type.setText(menu.teks)
                // This is the value sent as driver_type_id; the text field alone does not set it.
                driver_type_id = menu.id
                dialogDriverType.dismiss()
            }

        }
        dialogDriverType.setOnCancelListener(
            DialogInterface.OnCancelListener() {
                kotlin.run { dialogDriverType.cancel() }
            }
        )

        dialogDriverType.show()
    }

    /**
     * Runs on the UI thread so the presenter can call it from a background callback. The success
     * message reuses the error dialog layout, and both the OK button and cancel close this screen.
     */
    override fun onSuccessRegister(message: String) {
        runOnUiThread(object : Runnable {
            override fun run() {
                val dialog = Dialog(this@RegisterTwoActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_error)
                val textMsg = dialog.findViewById<TextView>(R.id.tv_pesan_error)
                val btnOk = dialog.findViewById<Button>(R.id.btn_ok)
                textMsg.setText(message)
                btnOk.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                        finish()
                    }

                })
                dialog.setOnCancelListener(
                    DialogInterface.OnCancelListener() {
                        kotlin.run { dialog.cancel() }
                        finish()
                    }
                )

                dialog.show()
            }
        })
    }

    /**
     * Uses the same dialog layout as the success case, but closing it keeps the user on this
     * screen so they can correct the data and send again.
     */
    override fun onFailureRegister(message: String) {
        runOnUiThread(object : Runnable {
            override fun run() {
                val dialog = Dialog(this@RegisterTwoActivity)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.dialog_error)
                val textMsg = dialog.findViewById<TextView>(R.id.tv_pesan_error)
                val btnOk = dialog.findViewById<Button>(R.id.btn_ok)
                textMsg.setText(message)
                btnOk.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog.dismiss()
                    }

                })

                dialog.show()
            }
        })
    }

    /**
     * Non-cancelable, so the user cannot dismiss it while the upload and registration are running.
     */
    override fun showLoading() {
        progressDialog.setMessage("Mengirim Data")
        progressDialog.setCancelable(false)
        progressDialog.show()
    }

    override fun hideLoading() {
        progressDialog.hide()
    }
}
