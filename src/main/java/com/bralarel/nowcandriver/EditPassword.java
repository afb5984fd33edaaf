/*
 * Lets a signed-in user change their password. onCreate reads the stored user id, setLayout binds
 * the views, and setKlik wires the buttons. The save button checks that all three fields are
 * filled and that the new password equals its repeat, then calls saveNewPassword, which posts the
 * old password, the new password and the user id to the server. The click handler stores the field
 * texts in instance fields, and the request's getParams reads those fields when the body is built,
 * so the values sent are the ones captured on the last save tap. Every failure, local or remote,
 * ends in showAlert.
 */
package com.bralarel.nowcandriver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bralarel.nowcandriver.db.DBUser;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class EditPassword extends Activity {

    private Toolbar toolbar;
    /**
     * Stays 0 when no stored user is found, because onCreate assigns it only when the user table
     * is not empty; in that case it is posted as "0".
     */
    private int user_id;
    private Button btn_simpan;

    private String password_baru;
    private String ulangi_password_baru;
    private String password_lama;

    private EditText et_password_baru;
    private EditText et_ulangi_password_baru;
    private EditText et_password_lama;
    private ImageButton btn_eye;

    /**
     * Starts false. Each tap on the eye button flips it and applies the same masking to all three
     * password fields together.
     */
    private boolean is_show_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_password);

        DBUser dbUser = new DBUser(EditPassword.this);
        if (!dbUser.isNull()) {
            user_id = dbUser.findUser().getUserId();
        }

        // setLayout must run first because setKlik attaches listeners to the views it looks up.
        setLayout();
        setKlik();
    }

    public void setLayout() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.mipmap.ic_back_white);
        et_password_baru = findViewById(R.id.et_password_baru);
        et_ulangi_password_baru = findViewById(R.id.et_ulangi_password_baru);
        et_password_lama = findViewById(R.id.et_password_lama);
        btn_simpan = findViewById(R.id.btn_simpan);
        btn_eye = findViewById(R.id.btn_eye);
    }

    public void setKlik() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_simpan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                password_baru = et_password_baru.getText().toString();
                password_lama = et_password_lama.getText().toString();
                ulangi_password_baru = et_ulangi_password_baru.getText().toString();
                // Emptiness is tested before the match, so a blank field reports missing data even
                // when both new entries are blank and therefore equal.
                if (password_baru.length() == 0 || password_lama.length() == 0 || ulangi_password_baru.length() == 0) {
                    showAlert("Mohon untuk mengisi semua data.");
                } else {
                    // The comparison is exact and case-sensitive, so "abc" and "abC" are rejected
                    // here and no request is sent.
                    if (!password_baru.equals(ulangi_password_baru)) {
                        showAlert("Password dan Ulangi Password Tidak Cocok");
                    } else {
                        saveNewPassword();
                    }
                }
            }
        });

        btn_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Selections are saved first because replacing a transformation method resets the
                // cursor in an EditText. They are restored unchanged at the end of the handler.
                int start_password_baru = et_password_baru.getSelectionStart();
                int end_password_baru = et_password_baru.getSelectionEnd();
                int start_ulangi_password_baru = et_ulangi_password_baru.getSelectionStart();
                int end_ulangi_password_baru = et_ulangi_password_baru.getSelectionEnd();
                int start_password_lama = et_password_lama.getSelectionStart();
                int end_password_lama = et_password_lama.getSelectionEnd();
                if (is_show_password) {
                    is_show_password = false;
                    et_password_baru.setTransformationMethod(new PasswordTransformationMethod());
                    et_ulangi_password_baru.setTransformationMethod(new PasswordTransformationMethod());
                    et_password_lama.setTransformationMethod(new PasswordTransformationMethod());
                } else {
                    is_show_password = true;
                    // A null transformation shows the raw text, and a new
                    // PasswordTransformationMethod masks it again.
                    et_password_baru.setTransformationMethod(null);
                    et_ulangi_password_baru.setTransformationMethod(null);
                    et_password_lama.setTransformationMethod(null);
                }
                et_password_baru.setSelection(start_password_baru, end_password_baru);
                et_ulangi_password_baru.setSelection(start_ulangi_password_baru, end_ulangi_password_baru);
                et_password_lama.setSelection(start_password_lama, end_password_lama);
            }
        });
    }

    public void saveNewPassword() {

        final ProgressDialog loading = new ProgressDialog(EditPassword.this);
        loading.setMessage("Mohon tunggu...");
        loading.show();
        // The dialog is not cancelable, so the user cannot dismiss the spinner and tap save again
        // while a request is in flight. Only the response or error listener closes it.
        loading.setCancelable(false);

        //mendapatkan domain server
        Website website = new Website();
        String url = website.getDomain() + "/klik_user_update_password.php";

        // The app's one queue, shared by every submit.
        RequestQueue mRequestQueue = VolleySingleton.getInstance().getRequestQueue();

        // Volley delivers both listeners on the main thread, so they can update dialogs and finish
        // the activity directly.
        StringRequest mStringRequest = new StringRequest(com.android.volley.Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed on both the success and error paths so the spinner never stays up after a
                // reply.
                loading.dismiss();
                // The chain below sets message whenever error is true, so the empty default
                // survives only on the "1" path, where no alert is shown.
                String message = "";
                boolean error = false;
                // The server answers with a plain code: "0" means the old password did not match,
                // "2" means the update failed, "1" means success. Any other body is shown as a
                // failed update.
                if (response.equalsIgnoreCase("0")) {
                    error = true;
                    message = "Password lama Anda salah, silakan coba lagi.";
                } else if (response.equalsIgnoreCase("2")) {
                    error = true;
                    message = "Gagal melakukan perubahan, silakan coba lagi.";
                } else if (response.equalsIgnoreCase("1")) {
                    error = false;
                } else {
                    error = true;
                    message = "Gagal melakukan perubahan, silakan coba lagi.";
                }

                if (error) {
                    showAlert(message);
                } else {
                    // Success gets its own dialog, whose close button finishes the activity and
                    // returns to the previous screen.
                    final Dialog dialog = new Dialog(EditPassword.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_success);
                    TextView tv_pesan = dialog.findViewById(R.id.tv_pesan);
                    tv_pesan.setText("Perubahan Telah Berhasil Dilakukan. Anda mungkin perlu login ulang untuk melihat perubahan.");
                    Button btn_tutup = dialog.findViewById(R.id.btn_tutup);
                    btn_tutup.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                    dialog.show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts land here rather than in onResponse. With the 20
                // second timeout, one retry and a backoff multiplier of 1 set below, the retry
                // waits 20 + 20 × 1 = 40 seconds, so a silent server can hold the spinner about 60
                // seconds before this runs.
                loading.dismiss();
                showAlert("Gagal menghubungi server, pastikan Anda terhubung ke Internet. Error: " + error.getMessage());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Sent as a form body. user_id is turned into text by concatenation, so 42 becomes
                // "42".
                Map<String, String> params = new HashMap<String, String>();
                params.put("password_baru", password_baru);
                params.put("user_id", user_id + "");
                params.put("password_lama", password_lama);

                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                // Matches the form encoding Volley uses for getParams, so the server can read the
                // fields as ordinary POST parameters.
                params.put("Content-Type", "application/x-www-form-urlencoded");
                return params;
            }
        };

        //menambahkan durasi timeout
        mStringRequest.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(20),
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        //menambahkan request ke antrian
        mRequestQueue.add(mStringRequest);
    }

    /**
     * Shared by the input checks, the server's error codes and network failures. Each call builds
     * and shows a fresh dialog from dialog_error with the given text.
     */
    public void showAlert(String message) {
        final Dialog dialog = new Dialog(EditPassword.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_error);
        TextView tv_pesan_error = dialog.findViewById(R.id.tv_pesan_error);
        tv_pesan_error.setText(message);
        dialog.show();
    }
}
