/*
 * The second registration step: it collects vehicle details and a cropped ID photo, then sends
 * them to the server in one POST together with the first step's fields. The photo path runs from
 * takePhoto, through onActivityResult saving via MagicalCamera, then performCrop with UCrop, and
 * back into onActivityResult, which records imgPath and the file name. Pressing send calls
 * uploadImage, which needs imgPath, encodes the file to Base64 on a background thread, fills the
 * shared params object in onPostExecute and posts it in makeHTTPCall. One progress dialog stays up
 * from encoding until the server answers, with its message changed at each stage.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.frosquivel.magicalcamera.MagicalCamera;
import com.frosquivel.magicalcamera.MagicalPermissions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.bralarel.nowcandriver.adapter.SubMenuAdapter;
import com.bralarel.nowcandriver.model.MenuList;
import com.bralarel.nowcandriver.util.ScreenSize;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class RegisterDetail extends Activity {
    private Toolbar toolbar;
    private int PICK_IMAGE_REQUEST = 1;
    private String fullname, email_address, username, phone, password, imgPath, fileName;
    /**
     * The driver type picker sets this to the 1-based id of the chosen entry. It keeps its default
     * of 0 until a type is picked, and that value is what gets sent as driver_type.
     */
    private int driver_type_id;
    private ProgressDialog prgDialog;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
     * doInBackground finishes, so the value is ready when it is read.
     */
    private String encodedString;
    /**
     * Shared across the whole flow: the crop result adds filename, onPostExecute adds the image
     * and every form field, and makeHTTPCall posts it as it stands.
     */
    private RequestParams params = new RequestParams();
    private Bitmap bitmap;

    /*
    * Crop photo
    * */
    MagicalCamera magicalCamera;
    private MagicalPermissions magicalPermissions;

    /**
     * Only UCrop.REQUEST_CROP is tested in onActivityResult; the OK results of every other request
     * are passed to magicalCamera.
     */
    private final int GALLERY_ACTIVITY_CODE = 200;
    private final int RESULT_CROP = 400;
    final int CAMERA_CAPTURE = 1;
    final int PIC_CROP = 2;
    private String originImgPath;


    /* EditText : et,
    ImageButton : ib,
    Button : btn,
    ImageView : iv,
    TextView : tv
    */
    private EditText et_driver_type, et_license_plat, et_vehicle_brand, et_vehicle_type, et_vehicle_color;
    private TextView tv_add_ktp;
    private ImageButton ib_driver_type, ib_vehicle_color;
    private ImageView iv_ktp;
    private Button btn_send, btn_ketentuan, btn_privasi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_detail);

        // These three permissions go to MagicalPermissions, and that object is handed to
        // MagicalCamera below.
        String[] permissionArray = new String[]{android.Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};

        /*
        * Photo camera
        * */
        magicalPermissions = new MagicalPermissions(this, permissionArray);

        // RESIZE_PHOTO_PIXELS_PERCENTAGE is set by a field initializer that runs at construction,
        // so it already holds 50 here even though it is declared at the end of the class.
        magicalCamera = new MagicalCamera(RegisterDetail.this, RESIZE_PHOTO_PIXELS_PERCENTAGE, magicalPermissions);

        // One dialog is reused for every upload stage. Because it cannot be cancelled, the back
        // key cannot close it while encoding or posting is in progress.
        prgDialog = new ProgressDialog(this);
        // Set Cancelable as False
        prgDialog.setCancelable(false);

        Intent i = getIntent();
        // The keys match the extras that RegisterActivity puts. An extra that is absent comes back
        // as null.
        fullname = i.getStringExtra("fullname");
        email_address = i.getStringExtra("email");
        username = i.getStringExtra("username");
        phone = i.getStringExtra("phone");
        password = i.getStringExtra("password");

        Log.d("test", "RegisterDetail,onCreate:fullname=" + fullname);

        setLayout();
        setKlik();
    }

    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);

        et_driver_type = findViewById(R.id.et_driver_type);
        ib_driver_type = findViewById(R.id.ib_driver_type);
        et_vehicle_color = findViewById(R.id.et_vehicle_color);
        ib_vehicle_color = findViewById(R.id.ib_vehicle_color);
        et_license_plat = findViewById(R.id.et_license_plat);
        et_vehicle_brand = findViewById(R.id.et_vehicle_brand);
        et_vehicle_type = findViewById(R.id.et_vehicle_type);
        tv_add_ktp = findViewById(R.id.tv_add_ktp);
        iv_ktp = findViewById(R.id.iv_ktp);
        btn_send = findViewById(R.id.btn_send);
        btn_ketentuan = findViewById(R.id.btn_ketentuan);
        btn_privasi = findViewById(R.id.btn_privasi);
    }

    /**
     * Must run after setLayout, since each listener is attached to a view that setLayout looked
     * up.
     */
    public void setKlik() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_add_ktp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the photo chain. The captured photo comes back through onActivityResult,
                // which saves it and then starts the crop.
                magicalCamera.takePhoto();
            }
        });

        // The image button and the text field open the same picker, so tapping either one works.
        // The same holds for vehicle color below.
        ib_driver_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDriverType();
            }
        });
        et_driver_type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDriverType();
            }
        });
        ib_vehicle_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVehicleColor();
            }
        });
        et_vehicle_color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVehicleColor();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImage();
            }
        });

        btn_ketentuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        btn_privasi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

    /*
    *   SHOW DIALOG
    * */
    private void showDriverType() {
        final List<MenuList> listMenu = new ArrayList<>();
        String[] DRIVER_TYPE = new String[]{"Motor",
                "Mobil",
                "Truk",
                "Motor Ladies",
                "Mobil Ladies",};
        final int numDriverType = DRIVER_TYPE.length;
        // The list is rebuilt each time the picker opens. Each id is its position plus one, so
        // "Motor" at position 0 gets id 1 and "Mobil Ladies" at position 4 gets id 5.
        for (int x = 0; x < numDriverType; x++) {
            MenuList driver_type = new MenuList();
            driver_type.setId(x + 1);
            driver_type.setTeks(DRIVER_TYPE[x]);
            listMenu.add(driver_type);
        }
        final Dialog dialogDriverType = new Dialog(RegisterDetail.this);
        dialogDriverType.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogDriverType.setContentView(R.layout.dialog_sub_menu);
        ListView lv_sub_menu = dialogDriverType.findViewById(R.id.lv_sub_menu);
        SubMenuAdapter adapter = new SubMenuAdapter(RegisterDetail.this, listMenu);
        lv_sub_menu.setAdapter(adapter);
        lv_sub_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The entry is looked up by the clicked position. Its text fills the field and its
                // id goes to driver_type_id for the upload.
                MenuList model = listMenu.get(position);
                et_driver_type.setText(model.getTeks());
                driver_type_id = model.getId();
                dialogDriverType.hide();
            }
        });
        dialogDriverType.show();
    }

    private void showVehicleColor() {
        final List<MenuList> listColor = new ArrayList<>();
        String[] DRIVER_COLOR = new String[]{"Merah", "Hitam", "Biru", "Putih", "Kuning", "Silver", "Orange"};
        final int numColor = DRIVER_COLOR.length;
        // Built the same way as the driver type list. Only the chosen text is stored, and
        // vehicle_color is later sent as the field's text.
        for (int x = 0; x < numColor; x++) {
            MenuList menu = new MenuList();
            menu.setId(x + 1);
            menu.setTeks(DRIVER_COLOR[x]);
            listColor.add(menu);
        }
        final Dialog dialogVehicleColor = new Dialog(RegisterDetail.this);
        dialogVehicleColor.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogVehicleColor.setContentView(R.layout.dialog_sub_menu);
        ListView lv_sub_menu = dialogVehicleColor.findViewById(R.id.lv_sub_menu);
        SubMenuAdapter adapter = new SubMenuAdapter(RegisterDetail.this, listColor);
        lv_sub_menu.setAdapter(adapter);
        lv_sub_menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuList model = listColor.get(position);
                et_vehicle_color.setText(model.getTeks());
                dialogVehicleColor.hide();
            }
        });
        dialogVehicleColor.show();
    }
    /*
    * UPLOAD IMAGE
    * */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reached when UCrop finishes the crop started in performCrop. The preview is sized to the
        // screen width with a 16:9 height: a 1080 px wide screen gives 1080 * 9 / 16 = 607 with
        // integer division. FIT_XY then stretches the 4:3 crop to fill that box.
        if (resultCode == Activity.RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            final Uri resultUri = UCrop.getOutput(data);
            iv_ktp.setImageURI(resultUri);
            ScreenSize screenSize = new ScreenSize(this);
            iv_ktp.getLayoutParams().width = screenSize.getWidth();
            iv_ktp.getLayoutParams().height = (screenSize.getWidth() * 9) / 16;
            // uploadImage checks this path and the encoder reads it. The crop wrote its output
            // over the saved file, so this path points at the cropped image.
            imgPath = resultUri.getPath();
            // The file name is the last path segment, so "/a/b/ktp_1.jpg" gives "ktp_1.jpg", which
            // is sent as filename.
            String[] file_name = imgPath.split("/");
            fileName = file_name[file_name.length - 1];
            params.put("filename", fileName);
            iv_ktp.setScaleType(ImageView.ScaleType.FIT_XY);
        } else if (resultCode == Activity.RESULT_OK) {
            // Every other OK result reaches this branch and is handed to MagicalCamera to save; a
            // cancelled camera or gallery and a cancelled or failed crop do not. If saving returns
            // null, the user sees a toast and no crop starts.
            magicalCamera.resultPhoto(requestCode, resultCode, data);
            //If you want to save the photo in a specific directory with specific Bitmap format
            String path = magicalCamera.savePhotoInMemoryDevice(magicalCamera.getPhoto(),
                    "ktp_", "nowcan", MagicalCamera.JPEG, true);
            // The path returned by the save is the file that performCrop crops next.
            if (path != null) {
                performCrop(path);
            } else {
                Toast.makeText(this, "Foto gagal disimpan, kami mohon maaf atas " +
                        "ketidaknyamanan ini.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void performCrop(String uriPath) {
        // crop in place, overwriting the saved photo
        Uri uri = Uri.fromFile(new File(uriPath));

        // The crop is locked to 4:3 and the output is capped at 1024 by 768, so a 4000 by 3000
        // capture comes out at 1024 by 768. The result returns to onActivityResult under
        // UCrop.REQUEST_CROP.
        UCrop.of(uri, uri)
                .withAspectRatio(4, 3)
                .withMaxResultSize(1024, 768)
                .start(RegisterDetail.this);
    }

    /**
     * imgPath is set only by a finished crop, so pressing send only shows the toast until a photo
     * has been taken and cropped.
     */
    public void uploadImage() {
        // When Image is selected from Gallery
        if (imgPath != null && !imgPath.isEmpty()) {
            // The dialog is shown here and hidden only by the HTTP callbacks once the server has
            // answered.
            prgDialog.setMessage("Ubah gambar ke data binary");
            prgDialog.show();
            // Convert image to String using Base64
            encodeImagetoString();
        }
        // When Image is not selected from Gallery
        else {
            Toast.makeText(
                    getApplicationContext(),
                    "Anda harus memilih gambar dari Gallery sebelum mengunggahnya!",
                    Toast.LENGTH_LONG).show();
        }
    }

    // AsyncTask - To convert Image to String
    public void encodeImagetoString() {
        // Decoding and compressing run off the main thread in doInBackground. onPostExecute then
        // runs on the main thread, where it may touch the views and the dialog.
        new AsyncTask<Void, Void, String>() {

            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(Void... params) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Asks the decoder for a subsampled bitmap with fewer pixels than the file, which
                // keeps memory use and upload size down.
                options.inSampleSize = 3;
                bitmap = BitmapFactory.decodeFile(imgPath, options);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 50 has no effect and the bytes are
                // the full PNG of the decoded bitmap.
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, stream);

                byte[] byte_arr = stream.toByteArray();

                // Base64.DEFAULT breaks the output into lines. The server side receives that exact
                // text in "image".
                encodedString = Base64.encodeToString(byte_arr, Base64.DEFAULT);
                // The result travels through encodedString, not through this return value.
                return "";
            }

            @Override
            protected void onPostExecute(String msg) {
                // The same dialog gets a new message, so the user sees each stage without a second
                // dialog opening.
                prgDialog.setMessage("Calling Upload");
                // Put converted Image string into Async Http Post param
                params.put("image", encodedString);
                // Insert Driver Data
                params.put("full_name", fullname);
                params.put("email", email_address);
                params.put("username", username);
                params.put("phone", phone);
                params.put("password", password);
                params.put("driver_type", driver_type_id);
                // The vehicle fields are read from the views at send time, so the values sent are
                // whatever the fields hold when send is pressed.
                params.put("license_plat", et_license_plat.getText().toString());
                params.put("vehicle_brand", et_vehicle_brand.getText().toString());
                params.put("vehicle_type", et_vehicle_type.getText().toString());
                params.put("vehicle_color", et_vehicle_color.getText().toString());
                // Trigger Image upload
                triggerImageUpload();
            }
        }.execute(null, null, null);
    }

    public void triggerImageUpload() {
        makeHTTPCall();
    }

    public void makeHTTPCall() {
        prgDialog.setMessage("Mengirim data ke server");
        AsyncHttpClient client = new AsyncHttpClient();
        // The request goes to the domain from Website followed by the script path. The response
        // handler below decides which dialog or toast the user sees.
        client.post(new Website().getDomain() + "/klik_driver_register.php",
                params,
                new AsyncHttpResponseHandler() {
                    // When the response returned by REST has Http response code '200'
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        // Starts empty, so a failed decode leaves an empty reply that falls
                        // through to the error dialog.
                        String res = "";
                        try {
                            res = new String(response, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        // Only a body of exactly "1", ignoring case, counts as success. Any other
                        // text, such as a server message, is shown unchanged in the error dialog.
                        if (res.equalsIgnoreCase("1")) {
                            final Dialog alertd = new Dialog(RegisterDetail.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_success);
                            TextView tv_pesan = alertd.findViewById(R.id.tv_pesan);
                            Button btn_ok = alertd.findViewById(R.id.btn_ok);
                            btn_ok.setText("Okey");
                            tv_pesan.setText("Data Anda berhasil disimpan. Untuk selanjutnya, " +
                                    "Cek inbox/spam email anda untuk aktifasi akun driver Anda. ");
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.dismiss();
                                    // Dismissing the dialog, opening the login screen and
                                    // finishing removes this screen from the back stack after a
                                    // successful registration.
                                    Intent i = new Intent(RegisterDetail.this, LoginActivity.class);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            alertd.show();
                        } else {
                            final Dialog alertd = new Dialog(RegisterDetail.this);
                            alertd.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            alertd.setContentView(R.layout.dialog_error);
                            TextView tv_pesan_error = alertd.findViewById(R.id.tv_pesan_error);
                            Button btn_ok = alertd.findViewById(R.id.btn_ok);
                            tv_pesan_error.setText(""+res);
                            btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    alertd.hide();
                                }
                            });
                            alertd.show();
                        }
                    }

                    // When the response returned by REST has Http response code other than '200'
                    @Override
                    public void onFailure(
                            int statusCode,
                            Header[] headers,
                            byte[] errorResponse,
                            Throwable e) {
                        // Hide Progress Dialog
                        prgDialog.hide();
                        // When Http response code is '404'
                        if (statusCode == 404) {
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
                                    "Error Occured \n Most Common Error: \n1. Device not connected to "
                                            + "Internet\n2. Web App is not deployed in App server\n3. App "
                                            + "server is not running\n HTTP Status code : "
                                            + statusCode, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Dismiss the progress bar when application is closed
        super.onDestroy();
        // prgDialog is created in onCreate, so the null check only matters for a destroy before
        // that point. Dismissing here keeps a dialog that is still showing from outliving the
        // activity's window.
        if (prgDialog != null) {
            prgDialog.dismiss();
        }
    }

    /*
    * custom variable
    * */
    private int RESIZE_PHOTO_PIXELS_PERCENTAGE = 50;
}
