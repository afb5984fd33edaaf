/*
 * Lets the signed-in user edit the profile text and photo. onCreate sets up the camera helper,
 * loads the local user through DBUser and asks the server for the extra profile fields. The views
 * are bound by setLayout and wired by setKlik only after that JSON arrives. Saving posts the
 * edited text fields as a form with Volley. Tapping the photo starts a chain through
 * onActivityResult: pick or shoot a picture, save it, crop it square with UCrop, encode it to
 * Base64 on a background thread, then post it with AsyncHttpClient, keeping the photo grey until
 * the server answers "1".
 */
package com.bralarel.nowcandriver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.frosquivel.magicalcamera.MagicalCamera;
import com.frosquivel.magicalcamera.MagicalPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bralarel.nowcandriver.db.DBUser;
import com.bralarel.nowcandriver.model.User;
import com.bralarel.nowcandriver.util.ScreenSize;
import com.wang.avi.AVLoadingIndicatorView;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditProfileActivity extends Activity {
    private AVLoadingIndicatorView pb_loading;
    private User user;
    private EditText et_fullname, et_username, et_lokasi, et_situs, et_bio;
    private Button btn_simpan;
    private Toolbar toolbar;
    /**
     * Filled from the detail response in getUserData. profile_pic starts empty, so setLayout loads
     * no picture when none has arrived, while lokasi, situs and bio stay null until then.
     */
    private String lokasi, situs, bio, profile_pic = "";
    private ImageButton ib_photo_profile;
    private ImageView iv_no_profile;
    private final int GALLERY_ACTIVITY_CODE = 200;
    private final int RESULT_CROP = 400;
    private Bitmap bitmap, selectedBitmap;
    /**
     * imgPath holds the cropped file path read by uploadImage and encodeImagetoString. fileName is
     * the last segment of that path, and encodedString is the Base64 image built on the background
     * thread.
     */
    private String fileName, encodedString, imgPath, originImgPath;
    final int CAMERA_CAPTURE = 1;
    final int PIC_CROP = 2;
    /**
     * Shared upload form. filename is put after cropping, and image and user_id are put just
     * before the post, so all three are present when makeHTTPCall sends it.
     */
    private RequestParams params = new RequestParams();
    /**
     * Passed to MagicalCamera as the percentage to which photos are resized.
     */
    private int RESIZE_PHOTO_PIXELS_PERCENTAGE = 50;

    MagicalCamera magicalCamera;
        private MagicalPermissions magicalPermissions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        //permission
        String[] permissionArray = new String[]{

                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,};

        // The camera and storage permissions go to MagicalPermissions, and that helper is passed
        // to MagicalCamera for taking or picking photos.
        magicalPermissions = new MagicalPermissions(this, permissionArray);

        //then we create the camera object
        magicalCamera = new MagicalCamera(this, RESIZE_PHOTO_PIXELS_PERCENTAGE, magicalPermissions);

        // The user's id drives both the detail request and the save. No view is bound yet: every
        // view field stays null until getUserData gets a response it can parse.
        DBUser dbUser=new DBUser(this);
        user=dbUser.findUser();
        getUserData();
    } 

    public void setLayout(){
        toolbar=findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        pb_loading=findViewById(R.id.pb_loading);
        ib_photo_profile=findViewById(R.id.ib_photo_profile);
        // Built even when profile_pic is empty, but it is used only in the branch below.
        String url=new Website().getDomain()+"/img/"+profile_pic;
        Log.d("test","EditProfileActivity,setLayout:profile_pic:"+profile_pic);
        // With no picture name, the button keeps the visibility the layout gives it. Otherwise it
        // is shown, loaded center-cropped with Glide and sized to the ScreenSize width and height.
        if (profile_pic.length()!=0){
            ib_photo_profile.setVisibility(View.VISIBLE);
            Glide.with(this)
                    .load(url)
                    .centerCrop()
                    .into(ib_photo_profile);

            ScreenSize screenSize=new ScreenSize(this);
            ib_photo_profile.getLayoutParams().width=screenSize.getWidth();
            ib_photo_profile.getLayoutParams().height=screenSize.getHeight();
        }

        // Name and username come from the local user. Location, website and bio come from the
        // server values held in the fields.
        et_fullname=findViewById(R.id.et_nama);
        et_fullname.setText(user.getFullName());
        et_username=findViewById(R.id.et_username);
        et_username.setText(user.getUsername());
        et_lokasi=findViewById(R.id.et_lokasi);
        et_lokasi.setText(lokasi);
        et_situs=findViewById(R.id.et_situs);
        et_situs.setText(situs);
        et_bio=findViewById(R.id.et_bio);
        et_bio.setText(bio);
        btn_simpan=findViewById(R.id.btn_simpan);
    }

    public void setKlik(){
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditProfileActivity.this.finish();
            }
        });
        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUserData();
            }
        });

        // The chosen image comes back through the second branch of onActivityResult, which saves
        // and crops it.
        ib_photo_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                magicalCamera.selectedPicture("Pilih Gambar");
            }
        });
    }

    /**
     * The progress dialog is not cancelable, so the screen stays blocked until Volley calls one of
     * the two listeners below.
     */
    public void getUserData(){
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mengambil data pengguna...");
        loading.show();
        loading.setCancelable(false);

        Website website=new Website();
        // For user id 7, the request is the domain followed by
        // /klik_user_data_detail.php?user_id=7.
        String url=website.getDomain()+"/klik_user_data_detail.php?user_id="+user.getUserId();

        JsonArrayRequest req = new JsonArrayRequest(url,
                new Response.Listener<JSONArray>() {
                    @Override public void onResponse(JSONArray jsonArray) {


                        loading.hide();

                        JSONObject obj = null;
                        try {

                            // Each element overwrites the same four fields, so with several rows
                            // the last one wins. With an empty array the fields keep their
                            // defaults, and the screen is still built.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                obj = jsonArray.getJSONObject(i);
                                lokasi=obj.getString("address");
                                bio=obj.getString("bio");
                                situs=obj.getString("website");
                                profile_pic=obj.getString("profile_pic");
                            }

                            // This is the only place the views are bound. After a JSON error or a
                            // network error, the form has no bound views or click handlers, and
                            // only the error dialog appears.
                            setLayout();
                            setKlik();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            final Dialog alertd = new Dialog(EditProfileActivity.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error);
                            TextView tv_pesan_error=alertd.findViewById(R.id.tv_pesan_error);
                            Button btn_ok=alertd.findViewById(R.id.btn_ok);
                            tv_pesan_error.setText("Ada masalah saat mengambil data JSON. Silakan coba lagi.");
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError volleyError) {
                        loading.hide();
                        // Every Volley failure, including timeouts and HTTP error codes, ends here
                        // with the same connection message.
                        final Dialog alertd = new Dialog(EditProfileActivity.this);
                        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        alertd.setContentView(R.layout.dialog_error);
                        TextView tv_pesan_error=alertd.findViewById(R.id.tv_pesan_error);
                        Button btn_ok=alertd.findViewById(R.id.btn_ok);
                        tv_pesan_error.setText("Tidak ada koneksi internet, atau gagal menghubungi server. Silakan coba lagi!");
                        btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertd.hide();
                            }
                        });
                        alertd.show();
                    }
                }
        );

        RequestQueue volrec= VolleySingleton.getInstance().getRequestQueue();
        volrec.add(req);
    }

    private void showFileChooser() {
        Intent gal=new Intent(getApplicationContext(), Gallery.class);
        startActivityForResult(gal, GALLERY_ACTIVITY_CODE);
    }

    /**
     * Posts the user id and the current text of the five edit fields. The reply body is a bare
     * status: "1" means saved, while "0" or anything else counts as a failure.
     */
    public void saveUserData(){
        final ProgressDialog loading = new ProgressDialog(this);
        loading.setMessage("Mohon tunggu...");
        loading.show();
        loading.setCancelable(false);

        Website website=new Website();
        String url=website.getDomain()+"/klik_user_update.php";
        RequestQueue volrec= VolleySingleton.getInstance().getRequestQueue();
        StringRequest vreq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    public void onResponse(String response) {
                        loading.hide();
                        String pesan_error="";
                        boolean isError=false;
//                        0 --> gagal
//                        1 --> success
                        if (response.equalsIgnoreCase("0")){
                            pesan_error="Gagal melakukan perubahan data,silakan coba lagi.";
                            isError=true;
                        }else if (response.equalsIgnoreCase("1")){

                        }else{
                            pesan_error="Gagal melakukan perubahan data,silakan coba lagi.";
                            isError=true;
                        }

                        // Only the success dialog finishes the screen, through its OK button. The
                        // local DBUser record is not changed here, which is why the message
                        // suggests logging in again.
                        if (isError){
                            showAlert(pesan_error);
                        }else{
                            final Dialog alertd = new Dialog(EditProfileActivity.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_success);
                            TextView tv_pesan=alertd.findViewById(R.id.tv_pesan);
                            tv_pesan.setText("Perubahan Telah Berhasil Dilakukan. Anda mungkin perlu login ulang untuk melihat perubahan.");

                            Button btn_ok=alertd.findViewById(R.id.btn_ok);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EditProfileActivity.this.finish();
                                }
                            });
                            alertd.show();

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.hide();
                        showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet. Error: "+error.getMessage());
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() {
                // Volley encodes this map as the form body. The values are read from the edit
                // fields when the request body is built.
                Map<String, String> params = new HashMap<String, String>();
                params.put("user_id",""+user.getUserId());
                params.put("username",et_username.getText().toString());
                params.put("fullname",et_fullname.getText().toString());
                params.put("location",et_lokasi.getText().toString());
                params.put("website",et_situs.getText().toString());
                params.put("bio",et_bio.getText().toString());
                return params;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Matches the form encoding that Volley applies to getParams.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        // Timeout 20 s, one retry, backoff multiplier 1. On a retry Volley adds timeout times
        // multiplier to the timeout, so the first try waits 20000 ms and the retry 40000 ms before
        // the error listener runs.
        vreq.setRetryPolicy(new DefaultRetryPolicy(
                (int) TimeUnit.SECONDS.toMillis(20),
                1,
                1));

        volrec.add(vreq);
    }

    /**
     * Used by saveUserData both for a failed status and for a network error.
     */
    public void showAlert(String pesan_error){
        final Dialog alertd = new Dialog(EditProfileActivity.this);
        alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertd.setContentView(R.layout.dialog_error);
        TextView tv_pesan_error=alertd.findViewById(R.id.tv_pesan_error);
        tv_pesan_error.setText(pesan_error);
        alertd.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // UCrop reports a finished crop under UCrop.REQUEST_CROP. This test must come before the
        // general RESULT_OK branch, which treats every other request code as a MagicalCamera
        // result.
        if (resultCode == RESULT_OK &&requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            ib_photo_profile.setImageURI(resultUri);
            ScreenSize screenSize=new ScreenSize(this);
            ib_photo_profile.getLayoutParams().width=screenSize.getWidth();
            // Both sides use the screen width, so the box is square to match the 1:1 crop.
            ib_photo_profile.getLayoutParams().height=screenSize.getWidth();
            imgPath=resultUri.getPath();

            // Example: "/a/b/pp_1.jpeg" splits into "", "a", "b", "pp_1.jpeg", so fileName becomes
            // pp_1.jpeg.
            String[] split_imgPath=imgPath.split("/");
            fileName=split_imgPath[split_imgPath.length-1];


            params.put("filename",fileName);
            ib_photo_profile.setScaleType(ImageView.ScaleType.FIT_XY);
            // Saturation 0 shows the new photo in grey while it uploads. makeHTTPCall sets
            // saturation back to 1 only when the server answers "1".
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            ib_photo_profile.setColorFilter(filter);

            //upload image
            uploadImage();

        }else if (resultCode == RESULT_OK){
            // MagicalCamera reads the picture from the result Intent. The photo is then saved as a
            // JPEG with prefix pp_ under nowcan, and that saved path, not the Intent data, is what
            // gets cropped.
            magicalCamera.resultPhoto(requestCode, resultCode,data);

            // This local imgPath hides the field of the same name. The field is set only from the
            // crop output in the branch above.
            String imgPath=magicalCamera.savePhotoInMemoryDevice(magicalCamera.getPhoto(),"pp_","nowcan", MagicalCamera.JPEG,true);
            if (imgPath!=null){
                performCrop(imgPath);
            }else{
                Toast.makeText(this,"Foto gagal disimpan, kami mohon maaf atas ketidaknyamanan ini.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Source and destination are the same Uri, so the crop writes over the saved photo. The output
     * is at most 700 by 700 pixels and returns to onActivityResult under UCrop.REQUEST_CROP.
     */
    private void performCrop(String imgPath) {
        File f=new File(imgPath);
        Uri contentUri=Uri.fromFile(f);

        UCrop.of(contentUri,contentUri)
                .withAspectRatio(1,1)
                .withMaxResultSize(700,700)
                .start(EditProfileActivity.this);
    }

    public void uploadImage(){
        // With a path, this shows the loader and starts the encode, which then starts the upload.
        // Without one, nothing is sent.
        if(imgPath!=null &&! imgPath.isEmpty()){

            pb_loading.setVisibility(View.VISIBLE);
            encodeImagetoString();
        }else{

            Toast.makeText(getApplicationContext(), "Anda harus memilih gambar dari Gallery sebelum mengunggahnya!", Toast.LENGTH_LONG).show();
        }
    }

    public void encodeImagetoString() {
        // Decoding and compressing run in doInBackground, off the main thread. The results pass
        // through the bitmap and encodedString fields, which onPostExecute reads on the main
        // thread after doInBackground returns.
        new AsyncTask<Void, Void, String>() {

            protected void onPreExecute() {

            };

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // BitmapFactory rounds inSampleSize down to a power of two, so 3 acts as 2. A 700
                // by 700 crop therefore decodes to 350 by 350, a quarter of the pixels.
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(imgPath,
                        options);

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);
                byte[] byte_arr = stream.toByteArray();

                // Base64.DEFAULT inserts line breaks into the text, and the string goes into the
                // form with them.
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);


                // The return value is not read. The result travels in encodedString.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                pb_loading.setVisibility(View.VISIBLE);
                Log.d("user_id",""+user.getUserId());
                // These two entries join the filename put in onActivityResult, which completes the
                // form before the post.
                params.put("image", encodedString);
                params.put("user_id",""+user.getUserId());
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    public void triggerImageUpload() {
        makeHTTPCall();
    }

    public void makeHTTPCall() {
        pb_loading.setVisibility(View.VISIBLE);
        AsyncHttpClient client = new AsyncHttpClient();

        Website website=new Website();
        // Posts the shared params as a form to klik_user_update_profilepic.php.
        client.post(website.getDomain()+"/klik_user_update_profilepic.php",
                params, new AsyncHttpResponseHandler() {
                    @Override

                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        pb_loading.setVisibility(View.GONE);
                        String response_msg="";
                        try {
                            response_msg=new String(responseBody, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // A body of "1" means the photo was stored, so the grey filter is lifted.
                        // Any other body becomes the error text, and the photo stays grey.
                        if(response_msg.equalsIgnoreCase("1")){
                            ColorMatrix matrix = new ColorMatrix();
                            matrix.setSaturation(1);

                            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                            ib_photo_profile.setColorFilter(filter);


                        }else{
                            final Dialog alertd = new Dialog(EditProfileActivity.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error);
                            TextView tv_pesan_error=alertd.findViewById(R.id.tv_pesan_error);
                            Button btn_ok=alertd.findViewById(R.id.btn_ok);
                            tv_pesan_error.setText(response_msg);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        }


                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          byte[] errorResponse, Throwable e) {
                        // HTTP 404 and 500 get their own messages, and any other code is shown in
                        // the message. The photo stays grey in every failure case.
                        pb_loading.setVisibility(View.GONE);
                        // When Http response code is '404'
                        if (statusCode == 404) {
                            Toast.makeText(getApplicationContext(),
                                    "Requested resource not found",
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code is '500'
                        else if (statusCode == 500) {
                            Toast.makeText(getApplicationContext(),
                                    "Something went wrong at server end",
                                    Toast.LENGTH_LONG).show();
                        }
                        // When Http response code other than 404, 500
                        else {
                            Toast.makeText(
                                    getApplicationContext(),
                                    "Error Occured \n Most Common Error: \n1. Device not connected to Internet\n2. Web App is not deployed in App server\n3. App server is not running\n HTTP Status code : "
                                            + statusCode, Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                });
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String path = cursor.getString(idx);
        cursor.close();
        return path;
    }


}
