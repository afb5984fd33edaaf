/*
 * Lets the user attach a proof-of-payment photo to an invoice and post it to the server. Tapping
 * the image area opens a camera-or-gallery dialog. MagicalCamera returns the photo to
 * onActivityResult, which saves it and starts a UCrop square crop. The crop result sets imgPath
 * and the shared params. The upload button then decodes and Base64-encodes that file on a
 * background thread, adds the image and invoice id to the same params, and posts them with
 * AsyncHttpClient, with prgDialog tracking each step.
 */
package com.bralarel.nowcandriver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.frosquivel.magicalcamera.MagicalCamera;
import com.frosquivel.magicalcamera.MagicalPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bralarel.nowcandriver.adapter.SimpleListAdapter;
import com.bralarel.nowcandriver.model.SimpleList;
import com.bralarel.nowcandriver.util.ScreenSize;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class UploadTransfer extends Activity {
    /**
     * Passed to MagicalCamera as the resize percentage for the photos it returns.
     */
    private int RESIZE_PHOTO_PIXELS_PERCENTAGE = 50;
    private String imagePath = "", fileName = "";

    private Button btn_upload;
    private ProgressDialog prgDialog;
    /**
     * Shared request body: "filename" is put when a crop finishes, and "image" and "invoice_id"
     * when encoding finishes. Later puts with the same key replace earlier values.
     */
    private RequestParams params = new RequestParams();
    private Bitmap bitmap;
    private ImageButton ib_camera;
    private RelativeLayout RL_bukti_transfer;
    private int invoice_id;
    private ScreenSize screenSize;
    private Toolbar toolbar;
    /**
     * encodedString is written on the background thread and read in onPostExecute. imgPath stays
     * null until a crop result arrives, which is what uploadImage checks.
     */
    private String encodedString, imgPath;
    private MagicalCamera magicalCamera;
    private MagicalPermissions magicalPermissions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_transfer);

        // MagicalPermissions checks these three permissions for the camera, which needs them to
        // take, read and save photos.
        String[] permissionArray = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        magicalPermissions = new MagicalPermissions(this, permissionArray);
        magicalCamera = new MagicalCamera(this, RESIZE_PHOTO_PIXELS_PERCENTAGE, magicalPermissions);

        screenSize = new ScreenSize(this);
        // Defaults to 0 when the starting intent carries no "invoice_id" extra, and that value is
        // sent as-is.
        invoice_id = getIntent().getIntExtra("invoice_id", 0);

        setLayout();
        setKlik();
    }
    public void setLayout(){
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_black_24dp);

        RL_bukti_transfer = findViewById(R.id.RL_bukti_transfer);
        // The tap area is half as tall as the width ScreenSize reports, e.g. 1080 gives a height
        // of 540.
        RL_bukti_transfer.getLayoutParams().height = screenSize.getWidth() / 2;

        ib_camera = findViewById(R.id.ib_camera);
        btn_upload = findViewById(R.id.btn_upload);
        
        prgDialog = new ProgressDialog(this);
    }
    public void setKlik(){
        RL_bukti_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the layout area opens the picker; ib_camera itself has no listener here.
                getImage();
            }
        });

        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                uploadImage();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The UCrop result must be matched first because it is also RESULT_OK. Every other OK
        // result is treated as coming from MagicalCamera, and cancelled results do nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            ib_camera.setImageURI(resultUri);
            ScreenSize screenSize = new ScreenSize(this);
            ib_camera.getLayoutParams().width = screenSize.getWidth();
            // Preview becomes full width at 16:9, using integer division: a width of 1080 gives
            // 1080*9/16 = 607.
            ib_camera.getLayoutParams().height = screenSize.getWidth() * 9 / 16;
            imgPath = resultUri.getPath();
            String[] imgName = imgPath.split("/");
            // Takes the last path segment, e.g. "/a/b/buktitf_x.jpg" gives "buktitf_x.jpg".
            fileName = imgName[imgName.length - 1];
            Log.d("test-filename", fileName);
            params.put("filename", fileName);
            ib_camera.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (resultCode == Activity.RESULT_OK) {
            // MagicalCamera needs the activity result to obtain the photo
            magicalCamera.resultPhoto(requestCode, resultCode, data);

            // Writes the picked photo to device storage as JPEG. The crop needs a file path, so a
            // null return stops here with a toast instead of cropping.
            String path = magicalCamera.savePhotoInMemoryDevice(magicalCamera.getPhoto(), "buktitf_" , "client", MagicalCamera.JPEG, true);
            if(path != null){
                performCrop(path);
            }
            else{
                Toast.makeText(this, "Foto gagal disimpan, kami mohon maaf atas ketidaknyamanan ini.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void performCrop(String picturePath) {
        Uri uri = Uri.fromFile(new File(picturePath));
        // The same URI is used as source and destination, so the cropped image overwrites the
        // saved photo and imgPath later points at it. The crop is fixed to 1:1 and capped at 1024
        // by 1024.
        UCrop.of(uri, uri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1024, 1024)
                .start(this);
    }

    public void getImage() {
        // Ids 1 and 2 are what the click handler below tests, so they must stay in step with it.
        final List<SimpleList> pilihanFoto = new ArrayList<>();
        SimpleList cameraChoice = new SimpleList();
        cameraChoice.setId(1);
        cameraChoice.setName(getResources().getString(R.string.kamera));
        pilihanFoto.add(cameraChoice);
        SimpleList galleryChoice = new SimpleList();
        galleryChoice.setId(2);
        galleryChoice.setName(getResources().getString(R.string.galeri));
        pilihanFoto.add(galleryChoice);

        final Dialog dialogList = new Dialog(this);
        dialogList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogList.setContentView(R.layout.dialog_sub_menu);

        AVLoadingIndicatorView loading = dialogList.findViewById(cn.pedant.SweetAlert.R.id.loading);
        // The shared dialog layout carries a loading indicator that is hidden here because this
        // dialog only lists the two choices.
        loading.setVisibility(View.GONE);
        ListView lv_sub_menu = dialogList.findViewById(R.id.lv_sub_menu);
        SimpleListAdapter adapter = new SimpleListAdapter(this, pilihanFoto);
        lv_sub_menu.setAdapter(adapter);
        lv_sub_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes pilihanFoto directly, since the adapter shows that list in
                // order. The dialog is dismissed whichever item is picked.
                SimpleList selectedObj = pilihanFoto.get(i);
                if (selectedObj.getId() == 1) {
                    magicalCamera.takePhoto();
                } else if (selectedObj.getId() == 2) {
                    magicalCamera.selectedPicture("Pilih Gambar");
                }

                dialogList.dismiss();
            }
        });
        dialogList.show();
    }
    // When Upload button is clicked
    public void uploadImage() {
        // When an image has been selected
        if (imgPath != null && !imgPath.isEmpty()) {
            // Only runs once a crop has produced imgPath; otherwise the toast below is shown and
            // nothing is sent.
            prgDialog.setMessage("Ubah gambar ke data binary");
            prgDialog.show();
            // Convert image to String using Base64
            encodeImagetoString();
        }
        // When no image has been selected
        else {
            Toast.makeText(
                    getApplicationContext(),
                    "Anda harus memilih gambar dari Gallery sebelum mengunggahnya!", Toast.LENGTH_LONG)
                    .show();
        }
    }

    // AsyncTask - To convert Image to String
    public void encodeImagetoString() {
        // Runs on a background thread, then moves to the UI thread so that params is filled and
        // the request starts only after encodedString is set.
        new AsyncTask<Void, Void, String>() {
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder to subsample by 3, keeping fewer pixels so the PNG bytes and
                // Base64 text stay smaller.
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(imgPath,
                        options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Compress image as PNG
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] byte_arr = stream.toByteArray();
                // Encode Image to String
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                // The return value is unused; the result travels through the encodedString field.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                prgDialog.setMessage("Calling Upload");
                // Put converted Image string into Async Http Post param
                params.put("image", encodedString);
                params.put("invoice_id", invoice_id);
                // Trigger Image upload
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    public void triggerImageUpload() {
        makeHTTPCall();
    }
    // using Asyc Http Call
    public void makeHTTPCall() {
        prgDialog.setMessage("Mengirim data ke server");
        AsyncHttpClient client = new AsyncHttpClient();
        Website website = new Website();
        // Built on each call from Website's domain and hash, so the query string always carries
        // the current hash.
        String URL = website.getNewDomain()+"/invoice/upload_proof_of_payment?hash="+website.getHash();
        Log.d("test", URL);
        client.post(URL, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        prgDialog.hide();
                        String response = "";
                        try {
                            // If decoding threw, response stays "" and the error dialog below
                            // shows empty content.
                            response = new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // The server signals success with a body of exactly "1", compared ignoring
                        // case. Any other body is shown verbatim as the error message.
                        if (response.equalsIgnoreCase("1")) {
                            new SweetAlertDialog(UploadTransfer.this, SweetAlertDialog.SUCCESS_TYPE)
                                    .setTitleText(getResources().getString(R.string.success_text))
                                    .setContentText(getResources().getString(R.string.success_upload_bukti_transfer))
                                    .show();
                        } else {
                            new SweetAlertDialog(UploadTransfer.this, SweetAlertDialog.ERROR_TYPE)
                                    .setTitleText(getResources().getString(R.string.error_text))
                                    .setContentText(response)
                                    .show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        // When Http response code is '404'
                        if (statusCode == 404) {
                            // onFailure covers non-2xx statuses and connection errors. The latter
                            // reach the final branch, where the status code is shown in the toast.
                            Toast.makeText(getApplicationContext(), "Requested resource not found",
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '500'
                        else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(), "Something went wrong at server end",
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code other than 404, 500
                        else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
                                            + statusCode, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Dismiss the progress dialog when the activity is destroyed
        super.onDestroy();
        // Dismissing here keeps the progress dialog from outliving its activity window.
        if (prgDialog != null) {
            prgDialog.dismiss();
        }
    }
}
