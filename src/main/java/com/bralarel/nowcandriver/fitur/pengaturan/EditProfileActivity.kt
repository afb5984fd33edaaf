/*
 * Shows the driver's profile in an edit form and saves changes, optionally with a new profile
 * photo uploaded to Amazon S3. Creation sets up the toolbar, the S3 client and a storage folder,
 * builds the presenter and asks it for the driver, which comes back through showProfileData and
 * fills both `driver` and the form. A picked image is copied into the storage folder, recompressed
 * in place and previewed. On save, an empty imageLocation sends only the form fields; otherwise
 * the photo uploads first and its URL goes into driver.profile_pic before the fields are sent.
 */
package com.bralarel.nowcandriver.fitur.pengaturan

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Environment
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.Window
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast

import com.amazonaws.auth.BasicAWSCredentials
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.config.AWSConfiguration
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.bralarel.nowcandriver.BuildConfig
import com.bralarel.nowcandriver.Gallery
import com.bralarel.nowcandriver.R
import com.bralarel.nowcandriver.adapter.SubMenuAdapter
import com.bralarel.nowcandriver.data.model.Driver
import com.bralarel.nowcandriver.data.source.remote.ApiService
import com.bralarel.nowcandriver.model.MenuList
import com.bralarel.nowcandriver.util.Injection
import com.bralarel.nowcandriver.util.invisible
import com.bralarel.nowcandriver.util.visible
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.activity_edit_profile.*

import java.io.File

class EditProfileActivity : AppCompatActivity(),EditProfileContract.View {

    private lateinit var presenter: EditProfilePresenter
    private lateinit var s3Client:AmazonS3Client
    private lateinit var credentials:BasicAWSCredentials
    /**
     * Set only by showProfileData; edited in place by the form, the type dialog and the upload,
     * then sent whole to doUpdateProfile, so saving needs that callback to have run.
     */
    private lateinit var driver:Driver

    /**
     * Matched in onActivityResult to recognise the Gallery result.
     */
    private val GALLERY_ACTIVITY_CODE = 200

    private var file:File?= null
    /**
     * Empty means no new image; after a pick it holds the copied file's path, which sends the save
     * button down the upload path.
     */
    private var imageLocation: String? = ""
    private var profilePhotoUrl: String =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_profile)
        file = null

        // initPresenter must run before initDriverData, and initAws before any uploadImage.
        initToolbar()
        initAws()
        initPresenter()
        initDriverData()
        initClick()
    }

    fun initToolbar(){
        toolbar?.setNavigationIcon(R.mipmap.ic_back_white)
        toolbar?.setNavigationOnClickListener { finish() }
    }

    fun initAws(){
        // Loads the configuration that uploadImage hands to TransferUtility.
        AWSMobileClient.getInstance().InitializeBuilder(this).awsConfiguration(AWSConfiguration(this)).execute()

        credentials = BasicAWSCredentials(
            "YOUR_AWS_ACCESS_KEY_ID",
            "YOUR_AWS_SECRET_ACCESS_KEY"
        )
        s3Client = AmazonS3Client(credentials)

        // Folder where renameImage copies picked images; created only if absent.
        val storeDir = File(Environment.getExternalStorageDirectory(), "/NowcanDriver")
        if (!storeDir.exists()) {
            storeDir.mkdirs()
        }
    }

    fun initPresenter(){
        presenter = EditProfilePresenter(this, ApiService.create(), Injection.provideDataRepository(this))
    }

    fun initDriverData(){
        // The result arrives later through showProfileData.
        presenter.doGetDriverData()
    }

    fun initClick(){
        btn_simpan.setOnClickListener {
            // nothing to save until showProfileData has set driver
            if (!::driver.isInitialized) return@setOnClickListener
            // no new image picked: only the profile fields are sent
            if (imageLocation?.count()==0){
                uploadDriverData()
            }else{
                uploadImage()
            }
        }

        btn_pilihgambar.setOnClickListener {
            // the picked image is named after driver.id, so it waits for showProfileData too
            if (!::driver.isInitialized) return@setOnClickListener
            showGallery()
        }
    }

    fun uploadImage(){
        val transferUtility = TransferUtility.builder()
            .context(applicationContext)
            .awsConfiguration(AWSMobileClient.getInstance().configuration)
            .s3Client(s3Client)
            .build()
        s3Client.setEndpoint(BuildConfig.setting("s3", "https://s3.amazonaws.com"))


        // The object key is PROFILEDRIVER/ plus the file name, e.g.
        // PROFILEDRIVER/profileimage42.jpg for driver id 42.
        transferUtility.upload(
            "PROFILEDRIVER/"+file?.name,
            file
        ).setTransferListener(object : TransferListener {
            override fun onStateChanged(id: Int, state: TransferState?) {
                // Only on completion is the object's URL built from the PROFILEDRIVER path and the
                // same file name, stored in driver.profile_pic, and the profile sent, so the
                // update carries the new picture.
                if (TransferState.COMPLETED == state) {
                    val result = s3Client.getUrl("nowcandriver-deployments-mobilehub-1587378799/PROFILEDRIVER",file?.name).toExternalForm()
                    Log.d("image link ",result)
                    profilePhotoUrl = result

                    driver.profile_pic = profilePhotoUrl

                    uploadDriverData()
                } else if (TransferState.FAILED== state){
                    Toast.makeText(this@EditProfileActivity,"Upload gambar gagal ",Toast.LENGTH_SHORT).show()
                    hideLoading()
                }
            }

            override fun onError(id: Int, ex: Exception?) {
                Toast.makeText(this@EditProfileActivity,"Upload gambar gagal: "+ex,Toast.LENGTH_SHORT).show()
                hideLoading()
            }

            override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {

            }
        })
    }

    fun uploadDriverData(){

        // Copies the text fields into driver; driver_type_id is set by the type dialog and
        // profile_pic only by the upload.
        driver.name = et_fullname.text.toString()
        driver.address = et_address.text.toString()
        driver.email = et_email.text.toString()
        driver.phone_number = et_phone.text.toString()
        driver.vehicle_brand = et_vehicle_brand.text.toString()
        driver.vehicle_type = et_vehicle_type.text.toString()
        driver.license_plat = et_license_plat.text.toString()
        presenter.doUpdateProfile(driver)

    }

    fun showDriverType(){
        val listMenu = ArrayList<MenuList>()

        var namaMenu : Array<String>

        // Gender "P" adds the two ladies types; ids are position plus one, matching
        // getDriverTypeText, e.g. "Motor Ladies" at index 3 gets id 4.
        if (driver.gender == "P"){
            namaMenu = arrayOf("Motor","Mobil","Truk","Motor Ladies","Mobil Ladies")
        }else{
            namaMenu = arrayOf("Motor","Mobil","Truk")
        }

        for (a in namaMenu.indices){
            val m = MenuList()
            m.id = a + 1
            m.teks = namaMenu[a]
            listMenu.add(m)
        }

        val dialogDriverType = Dialog(this)
        dialogDriverType.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogDriverType.setContentView(R.layout.dialog_sub_menu)

        val lvDriverType = dialogDriverType.findViewById<ListView>(R.id.lv_sub_menu)

        lvDriverType.adapter = SubMenuAdapter(this,listMenu)

        lvDriverType.setOnItemClickListener { _, _, position, _ ->
            val m = listMenu[position]
            et_driver_type.setText(m.teks)
            // The id is stored as a string, the form getDriverTypeText reads back.
            driver.driver_type_id = m.id.toString()
            dialogDriverType.dismiss()
        }

        dialogDriverType.setOnCancelListener {
            dialogDriverType.dismiss()
        }

        dialogDriverType.show()
    }

    fun showGallery(){
        val intent = Intent(applicationContext, Gallery::class.java)
        startActivityForResult(intent, GALLERY_ACTIVITY_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK) { // success
            when (requestCode) {

                GALLERY_ACTIVITY_CODE -> {
                    // Gallery returns the chosen path in the "picturePath" extra.
                    imageLocation = data?.getStringExtra("picturePath")
                    file = File(imageLocation)
                    // Copying before resizing means resizeImage overwrites the copy, not the
                    // picked original.
                    renameImage()
                    file?.let { resizeImage(it) }
                    val mbitmap= BitmapFactory.decodeFile(file?.absolutePath)
                    iv_profile.setImageBitmap(mbitmap)

                    iv_profile.scaleType = ImageView.ScaleType.CENTER_INSIDE
                    // Now points at the copy and is non-empty, so the next save uploads it.
                    imageLocation = file?.absolutePath
                }
            }
        }
    }

    /**
     * Reads the size first, decodes at a reduced sample size and rewrites the file as 75% JPEG.
     * For 4000x3000 and scaleTo 1024 the scales are 3 and 2, so inSampleSize is 2 and about
     * 2000x1500 is decoded; images under 1024 on a side give 0, which BitmapFactory treats as 1.
     */
    fun resizeImage(file: File, scaleTo: Int = 1024) {

        val o = BitmapFactory.Options()
        // A bounds-only decode fills outWidth and outHeight without loading pixels.
        o.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file.absolutePath, o)

        val actualWidth = o.outWidth
        val actualHeight = o.outHeight
        val widthScale = actualWidth / scaleTo
        val heightScale = actualHeight / scaleTo
        // Taking the smaller scale keeps the shorter side at or above scaleTo.
        val inSampleSize = Math.min(widthScale, heightScale)

        o.inJustDecodeBounds = false
        o.inSampleSize = inSampleSize

        val bitmap = BitmapFactory.decodeFile(file.absolutePath, o)
        bitmap?.let {
            // Writes over the same file, then frees the bitmap's pixels.
            file.outputStream().use { out ->
                it.compress(Bitmap.CompressFormat.JPEG, 75, out)
                it.recycle()
            }
        }
    }



    fun renameImage(){
        val storeDir = File(Environment.getExternalStorageDirectory(), "/NowcanDriver")
        // Named profileimage<driver id>.<extension>, so repeated picks overwrite the same file.
        val newFile = File(storeDir,"/profileimage"+driver.id+"."+file?.extension)
        file?.copyTo(newFile,true)
        file = newFile
    }

    override fun showProfileData(mdriver: Driver) {
        driver = mdriver
        et_fullname.setText(driver.name)
        et_email.setText(driver.email)
        et_phone.setText(driver.phone_number)
        et_address.setText(driver.address)
        et_driver_type.setText(getDriverTypeText(driver.driver_type_id))
        et_vehicle_brand.setText(driver.vehicle_brand)
        et_vehicle_type.setText(driver.vehicle_type)
        et_license_plat.setText(driver.license_plat)
        et_gender.setText(if (driver.gender=="P") "Perempuan" else "Laki-Laki")

        // NO_CACHE and NO_STORE skip Picasso's memory cache, so the current picture is fetched
        // instead of an earlier copy.
        Picasso.get().load(driver.profile_pic).placeholder(R.drawable.no_profile_image).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(iv_profile)
        // Attached only here, after driver is set, because showDriverType reads driver.gender.
        ib_driver_type.setOnClickListener {
            showDriverType()
        }

        et_driver_type.setOnClickListener {
            showDriverType()
        }
    }

    /**
     * Maps ids "1" to "5" to the labels in showDriverType's order; anything else, null included,
     * gives an empty string.
     */
    fun getDriverTypeText(id:String?):String{
        when(id){
            "1"->return "Motor"
            "2"->return "Mobil"
            "3"->return "Truk"
            "4"->return "Motor Ladies"
            "5"->return  "Mobil Ladies"
            else ->return ""
        }
    }

    override fun showLoading() {
        pb_editprofil?.let { visible(it) }
    }

    override fun hideLoading() {
        invisible(pb_editprofil)
    }

    override fun showSuccessUpload() {
        Toast.makeText(this,"Update profil berhasil",Toast.LENGTH_LONG).show()
    }

    override fun showFailedUpload() {
        Toast.makeText(this,"Update profil gagal",Toast.LENGTH_LONG).show()
    }
}
